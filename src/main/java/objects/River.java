package objects;

import common.Constants;

import drawables.Image;

import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

/**
 * A track tile that picks its image from which of its four sides have neighbouring tracks.
 */
public class River extends Track {

	/**
	 * River key.
	 */
	public static final String KEY = "river";
	

	/**
	 * Constructor of this River.
	 * 
	 * @param id Id of this River.
	 */
	public River(Integer id) {
		super(id, River.KEY, River.KEY);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean build() {
		
	    // Adjacent objects recheck their road access only after a successful build. demolish does
	    // the same after the parent removes the tile.
	    if (!super.build()) return false;

	
	    // Update the neighbours, and their neighbours.
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		
		if (neighbours != null) {
		
			for (TileNeighbour neighbour: neighbours) {
							
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					
					neighbour.getTile().getObject().performRoadCheck();	
				}
			}
		}	
	
		return true;
	}


	/**
	 * We perform the assignment of the image after the subitems are changed correctly.
	 * 
	 * @param checkNeighbours Whether we want to check tracks neighbours to this track.
	 */
	public synchronized void checkImage(boolean checkNeighbours) {		
		
		// Force determine neighbours.
		checkNeighbours();
		
		
		// If we are marked for demolishing, don't do anything.
		if (isMarkedForDemolishing()) {
		
			// Don't render.
			setVisible(false);
			// A tile marked for demolishing hides its image and shows only the red overlay.
			red.setVisible(true);

			return;
		}

		
		// Render us.
		setVisible(true);
		red.setVisible(false);
		
		
		// Check how many neighbours we have.
		int oldIndex = this.currentIndex;
		int newIndex = 0;
		
		boolean hasNorth = false;
		boolean hasSouth = false;
		boolean hasEast = false;
		boolean hasWest = false;
		
		ArrayList<TrackNeighbour> neighbours = getNeighbours();
				
		int length = neighbours.size();
		
		for (int i = 0; i < length; i++) {
						
			if (neighbours.get(i).getDirection() == Constants.Direction.NORTH) hasNorth = true;
			else if (neighbours.get(i).getDirection() == Constants.Direction.SOUTH) hasSouth = true;
			else if (neighbours.get(i).getDirection() == Constants.Direction.EAST) hasEast = true;
			else if (neighbours.get(i).getDirection() == Constants.Direction.WEST) hasWest = true;
		}

		
		if (neighbours == null || neighbours.size() == 0) {

			// Index 16 is the lone tile. Index 7 is a four-way crossing; 8 to 11 have three sides;
			// 3 to 6 are corners; 1 and 2 are straights; 12 to 15 are dead ends.
			newIndex = 16;
		}
		
		else {		
			
			if (hasNorth && hasEast && hasSouth && hasWest) newIndex = 7;
			
			else if (hasEast && hasSouth && hasWest) newIndex = 8;
			else if (hasNorth && hasEast && hasWest) newIndex = 9;
			else if (hasNorth && hasSouth && hasWest) newIndex = 10;
			else if (hasNorth && hasEast && hasSouth) newIndex = 11;
			
			else if (hasSouth && hasWest) newIndex = 3;
			else if (hasNorth && hasEast) newIndex = 4;
			else if (hasEast && hasSouth) newIndex = 5;
			else if (hasNorth && hasWest) newIndex = 6;
			
			else if (hasNorth && hasSouth) newIndex = 2;
			else if (hasNorth) newIndex = 14;
			else if (hasSouth) newIndex = 12;
			else if (hasWest && hasEast) newIndex = 1;
			else if (hasWest) newIndex = 15;
			else if (hasEast) newIndex = 13;
			else newIndex = 7;
		}	
		

		// Assign the neighbours image.
		if (newIndex != this.currentIndex) {
			// The sprite is reloaded only when the index changes.
			this.setSprite(Image.fromCache("images/" + imageName + newIndex + ".png"));
			this.currentIndex = newIndex;
		}
		
		
		// Update neighbour's image.
		if (checkNeighbours) {
			
			length = neighbours.size();
			
			for (int i = 0; i < length; i++) {
				
				if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
				
					Track neighbour = neighbours.get(i).getTrack();
					
					// Neighbours are redrawn with false, so the refresh stops one tile out instead
					// of recursing across the network.
					neighbour.neighboursChanged = true;					
					
					neighbour.checkImage(false);				
				}
			}		
		}			
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void demolish() {
		
	    super.demolish();

	    
	    // Update the neighbours, and their neighbours.
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		
		if (neighbours != null) {
		
			for (TileNeighbour neighbour: neighbours) {
							
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					
					neighbour.getTile().getObject().performRoadCheck();	
				}
			}
		}				
	}	
}
