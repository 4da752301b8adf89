/*
 * Moves a sprite along a network of Track tiles, with a clickable icon drawn above it. Each unit
 * adds itself to a shared static list in its constructor, and clearAllObjects removes every listed
 * unit from the scene. On each scene update, once the last MoveModifier has finished,
 * onSceneUpdate picks a neighbouring track and turns the sprite to face it. It then starts a move
 * to that track, and a unit left with no neighbour removes itself. The icon is a SpriteHolder
 * whose position is computed from the unit, and isCLicked accepts hits on either one.
 */
package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Scene;
import engine.Tile;

import java.util.ArrayList;
import java.util.Collections;

public class MovingUnit extends SpriteHolder{
	
	/** Instance variables */
	private String imageSouth;
	private String imageEast;
	private String imageNorth;
	private String imageWest;
	/**
	 * Passed as the speed of every MoveModifier the unit creates.
	 */
	private int speed;
	/**
	 * Track subclass given to Track.getRandom whenever the unit has no current track.
	 */
	private Class track;
	/**
	 * Set to the destination as soon as a move starts, so the next update plans from there.
	 */
	private Track currentTrack;
	private Constants.Direction direction = Constants.Direction.NORTH;
	private boolean isValid = false;
	/**
	 * When false, setDirection still records the direction but keeps the current sprite.
	 */
	private boolean updateImageOnChangeOfDirection = true;
	private SpriteHolder icon;
	
	private static ArrayList<MovingUnit> INSTANCES = new ArrayList<MovingUnit>();
	
	/**
	 * An exception stops the removal loop early, but the list is cleared either way.
	 */
	public static void clearAllObjects(){
		if (INSTANCES != null){
			try{
				for (int i = 0; i < INSTANCES.size(); i++){
					MovingUnit unit = INSTANCES.get(i);
					if (unit != null)
						unit.removeFromScene();
				}
			} catch(Exception exception){}
			
			INSTANCES.clear();
		}
	}
	
	public static ArrayList<MovingUnit> getAllObjects(){
		if (INSTANCES == null)
			INSTANCES = new ArrayList<MovingUnit>();
		
		return INSTANCES;
	}
	
	public MovingUnit(String name, int speed, Class track)
	{
		this(name, 1.0f, speed, track);
	}
	
	/**
	 * The unit starts hidden and is shown only when onSceneUpdate starts its first move. With a
	 * null name no image paths are set, so there is no sprite and setDirection never changes one.
	 */
	public MovingUnit(String name, float scale, int speed, Class track)
	{
		if (INSTANCES == null)
			INSTANCES = new ArrayList<MovingUnit>();
		
		INSTANCES.add(this);
		this.speed = speed;
		this.track = track;
		final MovingUnit unit = this;
		// The icon is centred over the unit with its bottom edge a third of the way down the unit,
		// e.g. unit y=100, height 60 and icon height 20 give icon y=100.
		this.icon = new SpriteHolder(){
			@Override
			public int getX() {
				return unit.getX() + unit.getWidth()/2 - icon.getWidth()/2;
			}
			@Override
			public int getY() {
				return unit.getY() + unit.getHeight()/3 - icon.getHeight();
			}
			@Override
			public boolean isVisible() {
				if (SSActivity.viewType != SSActivity.ViewType.DEFAULT)
					return false;
				
				return super.isVisible();
			}
		};
		
		this.icon.setVisible(false);
		this.icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));
		super.setVisible(false);
		
		if (name != null){
			// Suffix _1 is south, _2 east, _3 north and _4 west, and the west image is shown
			// first.
			this.imageSouth = "images/" + name + "_1.png";
			this.imageEast = "images/" + name + "_2.png";
			this.imageNorth = "images/" + name + "_3.png";
			this.imageWest = "images/" + name + "_4.png";
			
			if (scale != 1.0f)
				this.scale(scale, scale);
			
			this.setSprite(Image.fromCache(this.imageWest));
		}
	}
	
	
	private boolean isOppositeDirection(Constants.Direction dir1, Constants.Direction dir2){
		return (dir1 == Constants.Direction.NORTH && dir2 == Constants.Direction.SOUTH 
				|| dir1 == Constants.Direction.SOUTH && dir2 == Constants.Direction.NORTH
				|| dir1 == Constants.Direction.EAST && dir2 == Constants.Direction.WEST
				|| dir1 == Constants.Direction.WEST && dir2 == Constants.Direction.EAST
				);
	}
	
	public void disableImageOnChangeOfDirection(){
		updateImageOnChangeOfDirection = false;
	}
	public void enableImageOnChangeOfDirection(){
		updateImageOnChangeOfDirection = true;
	}



	public Track getCurrentTrack() {
		return this.currentTrack;
	}
	
	public Constants.Direction getDirection() {
		return this.direction;
	}

	public SpriteHolder getIcon() {
		return this.icon;
	}



	/**
	 * A hit counts inside the unit's box, edges included, or inside the padded icon window while
	 * the icon is visible. The surfaces view, dragging mode and any exception while reading
	 * positions all give false.
	 */
	public boolean isCLicked(int scene_x, int scene_y){
		boolean retValue = true;
		
		if (SSActivity.viewType == SSActivity.ViewType.SURFACES || SSActivity.mode == SSActivity.Mode.DRAGGING)
			return false;
		
		try{
			int x = this.getX();
			int y = this.getY();
			int width = this.getWidth();
			int height = this.getHeight();
			
			if (scene_x < x || scene_x > x + width || scene_y < y || scene_y > y + height){
				SpriteHolder icon = this.getIcon();
				if (icon == null || icon.isVisible() == false)
					retValue = false;
				else {
					// Outside the unit's box a click can still hit the icon through a padded
					// window, e.g. icon at x=200, width 20 accepts x 186 to 234.
					int icon_x = scene_x - icon.getX() + 15;
					int icon_y = scene_y - icon.getY() + 15;
					if (icon_x <= 0 || icon_x >= icon.getWidth() + 30 || icon_y <= 0 || icon_y >= icon.getHeight() + 30)
						retValue = false;
				}
			}
			
		} catch(Exception exception){
			retValue = false;
		}
		
		return retValue;
	}

	
	public boolean isDriving(){
		return this.isMoving();
	}

	public boolean isFinishedMoving() {
		return moveModifier != null && moveModifier.isFinished();
	}



	public boolean isMoving() {
		return moveModifier != null && moveModifier.getProgress() < 100;
	}
	
	public boolean isValid() {
		return isValid;
	}

	@Override
	public boolean isVisible(){
		if (SSActivity.viewType == SSActivity.ViewType.SURFACES)
			return false;

		return super.isVisible();
	}
	
	@Override
	public void onRemoveFromScene() {
		if (this.icon != null){
			this.icon.setSprite(null);
			this.icon.setVisible(false);
		}
		
		super.onRemoveFromScene();
	}
	
	
	@Override
	public void onSceneUpdate() {
		// Nothing moves until loading has completed, and the unit waits for its current move to
		// finish before choosing the next track.
		if (GameActivity.isLoadingCompleted() == false)
			return;
		
		if (moveModifier != null && moveModifier.isFinished() == false)
			return;

		if (moveModifier != null){
			if (moveModifier.getDistanceX() > Tile.TILE_WIDTH)
				moveModifier.finish();
			if (moveModifier.getDistanceY() > Tile.TILE_HEIGHT)
				moveModifier.finish();
		}	

		// This is true when the unit already had a track before this update, and false when one
		// was just picked at random. Only the true case tries to avoid reversing.
		boolean isFirstTrack = true;
		
		if (this.currentTrack == null){
			isFirstTrack = false;
			this.currentTrack = Track.getRandom(this.track);
		}
		
		try{
			// No track of the given type exists, so the unit stays in the scene and tries again on
			// the next update.
			if (this.currentTrack == null)
				return;
			
			ArrayList<Track.TrackNeighbour> neighbours = this.currentTrack.getNeighbours();
			if (neighbours.size() > 0){
				Track.TrackNeighbour neighbour = null;
				Collections.shuffle(neighbours);
				// The first shuffled neighbour is taken, then replaced by the next one while the
				// chosen one points opposite to the current direction. E.g. heading NORTH with
				// SOUTH, EAST, NORTH, the loop settles on EAST, and if all are opposite the last
				// is kept.
				for(int i = 0; i < neighbours.size(); i++){
					if (neighbour == null || (isFirstTrack == true && isOppositeDirection(neighbour.getDirection(), this.getDirection())))
						neighbour = neighbours.get(i);
				}
				
				if (neighbour != null){
					Track newTrack = neighbour.getTrack();
					this.setDirection(neighbour.getDirection());
					
					// Both endpoints centre the sprite horizontally on the track and put its
					// bottom at the track's Y plus IsometricShape.TILE_HEIGHT.
					int x1 = currentTrack.getCenterPixelX() - getWidth()/2;
					int y1 = currentTrack.getY() + IsometricShape.TILE_HEIGHT - getHeight();
					int x2 = newTrack.getCenterPixelX() - getWidth()/2;
					int y2 = newTrack.getY() + IsometricShape.TILE_HEIGHT - getHeight();
					
					// Snapping to the start point first means a move always begins exactly on the
					// current track.
					setLocation(x1, y1);
					this.updateZindex();
					
					MoveModifier moveModifier = new MoveModifier(x1, y1, x2, y2, this.speed);
					setMoveModifier(moveModifier);
					
					currentTrack = newTrack;
					
					this.setVisible(true);
					
					return;
					
				}
			} 
		} catch(Exception exception){
			F.debug(exception);
		}
		
		// Reached when the track has no neighbours or an exception occurred.
		this.removeFromScene();
	}


	/**
	 * Besides hiding the icon, this takes the unit out of the Scene and clears its own sprite.
	 */
	public void removeFromScene(){
		Scene.remove(this);
		
		if (this.icon != null){
			this.icon.setVisible(false);
			this.icon.setSprite(null);
		}

		super.setVisible(false);
		super.setSprite(null);
	}
	
	
	/**
	 * The direction is always stored, but the sprite changes only when image swapping is enabled
	 * and the matching path exists.
	 */
	public void setDirection(Constants.Direction dir) {
		this.direction = dir;
		
		if (updateImageOnChangeOfDirection == false)
			return;
		
		if (dir == Constants.Direction.WEST && this.imageWest != null)
			this.setSprite(Image.fromCache(this.imageWest));
		else if (dir == Constants.Direction.NORTH && this.imageNorth != null)
			this.setSprite(Image.fromCache(this.imageNorth));
		else if (dir == Constants.Direction.SOUTH && this.imageSouth != null)
			this.setSprite(Image.fromCache(this.imageSouth));
		else if (dir == Constants.Direction.EAST && this.imageEast != null)
			this.setSprite(Image.fromCache(this.imageEast));
	}
	public void updateZindex(){
	}
}
