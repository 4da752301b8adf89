/*
 * Models a placeable map building that moves through dragging, building, active, upgrading and
 * demolishing states, with an Alert timing each timed phase. The constructor reads fixed
 * properties for its key from the game's object property table, while roads, walkways and rivers
 * get a fixed 1x1, cost-free profile. build, forceBuild, putBack and relocate write the unit into
 * or out of grid tiles. setState then snaps it to its anchor tile, switches the game's drag mode,
 * persists on change and queues a road check. update is polled to create missing timers and to
 * finish phases through the check methods, and updateImage maps level, image index and frame to a
 * cached sprite file.
 */
package objects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import common.Alert;
import common.F;
import common.Point;
import common.Timer;

import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.Constants;
import engine.Engine;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Scene;
import engine.Viewport;

import interfaces.Buildable;
import interfaces.Grid;
import interfaces.Tile;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ResourceManager;
import managers.SoundManager;

public class StaticUnit extends SpriteHolder implements Buildable {
	/**
	 * Lifecycle states held in state; setState, update and the speed-up pricing methods branch on
	 * them.
	 */
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_BUILDING = 2;
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_UPGRADING = 4;
	public static final int STATE_DEMOLISHING = 5;
	
	/**
	 * Upper bound for any z-index; dragged units use it so they draw above everything while being
	 * moved.
	 */
	public static final int MAX_ZINDEX = 99999999;
	
	protected Icon icon;
	
	//Timers
	protected Alert constructionTimer;
	protected Alert upgradeTimer;
	protected Alert demolishTimer;
	protected Timer animationTimer;
	
	/**
	 * Anchor tile remembered by relocate so that putBack can restore the unit and build can
	 * re-place it without charging again.
	 */
	protected Tile oldLocation;
	
	protected Integer id;
	protected String key;
	/**
	 * Any state other than these numbers is not handled by update or the pricing methods.
	 */
	protected boolean active = true;
	protected boolean constructionComplete = false;
	protected boolean markedForDemolishing = false;
	
	/**
	 * Read only by disableOptions, which combines it with the lock check.
	 */
	protected boolean disableOptionsUntilUnlocked = false;
	
	//Gebaude Eigenschaften
	protected int blocksX;
	protected int blocksY;
	protected long constructionXP;
	protected long constructionTime;
	protected long constructionDiamonds;
	protected long constructionGold;
	protected long constructionCash;
	protected int maxFacilities;
	/**
	 * Height, in tiles, at which the icon sits above the sprite, used by getIconLocationY.
	 */
	protected int labelZ;
	protected int unlockLevel;
	protected boolean checkForRoad;
	protected int imageCount = 1;
	/**
	 * When true, the next hasRoad call rescans the neighbouring tiles; hasRoad clears it after the
	 * scan, so the result stays cached until performRoadCheck sets it again.
	 */
	protected boolean performRoadCheck = true;

	//Grafik Eigenschaften
	protected int frameCount = 1;
	protected int frameIndex = 0;
	protected int imageIndex = 0;
	protected int currentUpgradeLevel = 0;
	protected int state = STATE_DRAGGING;
	
	//Position
	protected int gridX = -1;
	protected int gridY = -1;
	
	/**
	 * Cache from the packed level/image/frame key built in updateImage to the sprite file name, so
	 * names are not rebuilt on every frame change.
	 */
	private HashMap<Integer, String> imageFileNames;
	/**
	 * Cached result of the last road scan; it starts true so an unchecked unit does not show the
	 * no-road icon.
	 */
	private boolean hasRoad = true;
	protected Constants.TileType tileType;
	protected boolean isRoad;

	protected boolean isRiver;

	public StaticUnit(Integer id, String key, int state) {
		this(id, key, state, true);
	}

	/**
	 * Every property lookup falls back to a default through F.toInt/F.toLong when the key has no
	 * value. Roads, walkways and rivers skip the lookups entirely.
	 */
	public StaticUnit(Integer id, String key, int state, boolean createIcon) {
		this.id = id;
		this.key = key;
		this.state = state;
		this.isRoad = key.startsWith("road") || key.startsWith("walkway");
		this.isRiver = key.startsWith("river");
		
		//Gebaudeeigenschaften auslesen
		this.blocksX = isRoad || isRiver ? 1 : F.toInt(SSActivity.game.getObjectProperty(key, "blocksX"), 0);
		this.blocksY = isRoad || isRiver ? 1 : F.toInt(SSActivity.game.getObjectProperty(key, "blocksY"), 0);
		this.constructionXP = isRoad || isRiver ? 0 : F.toLong(SSActivity.game.getObjectProperty(key, "constructionXP"), 0);
		this.constructionTime = isRoad || isRiver ? 0 : F.toLong(SSActivity.game.getObjectProperty(key, "constructionTime"), 0);
		this.constructionDiamonds = isRoad || isRiver ? 0 : F.toLong(SSActivity.game.getObjectProperty(key, "constructionDiamonds"), 0);
		this.constructionGold = isRoad || isRiver ? 0 : F.toLong(SSActivity.game.getObjectProperty(key, "constructionGold"), 0);
		this.constructionCash = isRoad || isRiver ? 0 : F.toLong(SSActivity.game.getObjectProperty(key, "constructionCash"), 0);
		// A limit on facility count only applies to units paid for in cash; any gold or diamond
		// cost forces 0, which maximumFacilitiesReached treats as unlimited.
		this.maxFacilities = isRoad || isRiver || (constructionGold > 0 || constructionDiamonds > 0) ? 0 : F.toInt(SSActivity.game.getObjectProperty(key, "maxFacilities"), 0);
		this.unlockLevel = isRoad || isRiver ? 0 : F.toInt(SSActivity.game.getObjectProperty(key, "unlockLevel"), 0);
		// Only a stored value of exactly 1 enables the road requirement; missing or other values
		// disable it.
		this.checkForRoad = isRoad || isRiver ? false : (F.toInt(SSActivity.game.getObjectProperty(key, "checkForRoad"), 0) == 1 ? true : false);
		this.labelZ = isRoad || isRiver ? 0 : F.toInt(SSActivity.game.getObjectProperty(key, "labelZ"), 0);
		
		this.imageCount = isRoad || isRiver ? 1 : F.toInt(SSActivity.game.getObjectProperty(key, "images"), 1);
		
		//Anzahl der Bilder, die wir verwalten mussen
		this.frameCount = isRoad || isRiver ? 1 : F.toInt(SSActivity.game.getObjectProperty(getKeyWithLevel(0), "frames"), 1);
		
		// Surface defaults to land when the property is missing or unrecognised.
		this.tileType = Constants.TileType.LAND;
		if(!isRoad && !isRiver) {
			String surface = SSActivity.game.getObjectProperty(key, "surface");
			if(surface != null) {
				if(surface.equalsIgnoreCase("water")) this.tileType = Constants.TileType.WATER;
				else if(surface.equalsIgnoreCase("beach")) this.tileType = Constants.TileType.BEACH;
				else if(surface.equalsIgnoreCase("shore")) this.tileType = Constants.TileType.SHORE;
				else if(surface.equalsIgnoreCase("city")) this.tileType = Constants.TileType.CITY;
				else if(surface.equalsIgnoreCase("airport")) this.tileType = Constants.TileType.AIRPORT;
			}
			// Water and shore buildings never need an adjacent road, whatever the property says.
			if(this.tileType == Constants.TileType.WATER || this.tileType == Constants.TileType.SHORE) {
				this.checkForRoad = false;
			}
		}

		// The first sprite is loaded before the icon exists. Because gridX is still -1,
		// checkLocation does not move it yet.
		this.updateImage();

		//Icon erstellen
		if(createIcon) {
			icon = new Icon(this);
		}
	}

	/**
	 * Returns the triangular number of gridY + gridX + blocksX, so units further down and right
	 * draw later. Example: gridY 2, gridX 1, blocksX 2: the first loop adds 1+2, the second adds
	 * 3+4+5, giving 15 = 5*6/2.
	 */
	public static int getZindex(int gridX, int gridY, int blocksX, int blocksY) {
		int zIndex = 0;
		int offset = 1;

		for(int x = 0; x < gridY; x++) {
			zIndex = zIndex + offset;
			offset++;
		}
		for(int x = 0; x < gridX + blocksX; x++) {
			zIndex = zIndex + offset;
			offset++;
		}
		return zIndex;
	}
	
	public void activateConstructionIcon() {
		icon.setImagePath("images/icon_construction.png");
	}
	
	public void activateDemolishIcon() {
		icon.setImagePath("images/icon_demolish.png");
	}
	
	public void activateNoRoadIcon() {
		icon.setImagePath("images/icon_noroad.png");
	}
	
	public void activateUpdateIcon() {
		icon.setImagePath("images/icon_upgrade.png");
	}

	/**
	 * Subclasses can narrow this; mayUpgrade and mayShowUpgradeLabel both rely on it.
	 */
	public boolean allowUpgrades() {
		return state == STATE_ACTIVE;
	}

	/**
	 * Returns true once the unit is on the grid. A relocated or already completed unit at a valid
	 * spot is simply re-placed with no cost. Otherwise it must be on a valid, unlocked and
	 * affordable spot. It is then charged, tracked and placed, and either starts a timed
	 * construction or becomes active at once.
	 */
	public boolean build() {
		Grid grid = SSActivity.game.getGrid();

		if((oldLocation != null || constructionComplete) && isValidLocation()) {
			setState(STATE_ACTIVE);
			for(int x = gridX; x < gridX + getBlocksSizeX(); x++) {
				for(int y = gridY; y < gridY + getBlocksSizeY(); y++) {
					if(grid.getTile(x, y) != null) grid.getTile(x, y).placeObject(this);
				}
			}
			setZindex();
			return true;
		} else if(!isValidLocation() || isLocked() || !iCanAffordToBuildThis()) {
			return false;
		}

		if(getConstructionXP() > 0) {
			ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
			profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getConstructionXP()));
			createLabels(profitLabels);
			animateProfitLabels();
		}

		// Costs are read through the getters, so a cash facility at its count limit is charged the
		// gold fallback instead of cash.
		SSActivity.game.substractCash(getConstructionCash());
		SSActivity.game.substractGold(getConstructionGold());
		SSActivity.game.substractDiamonds(getConstructionDiamonds());
		SSActivity.game.addXP(getConstructionXP());
		
        icon.setImagePath("images/icon_transparent.png");

        // Only one spend event is tracked, chosen in the order gold, cash, diamonds.
        if(getConstructionGold() > 0) {
			GameActivity.trackGoldEvent(getKey(), getConstructionGold());
        }
        else if(getConstructionCash() > 0) {
			GameActivity.trackCashEvent(getKey(), getConstructionCash());
        }
        else if(getConstructionDiamonds() > 0) {
			GameActivity.trackDiamondsEvent(getKey(), getConstructionDiamonds());
        }
			
		for(int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for(int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				grid.getTile(x, y).placeObject(this);
			}
		}

		// startConstruction runs before the state change so the save inside setState already
		// includes the construction timestamp.
		if(getConstructionTime() > 0) {
			SoundManager.playSfx("build");

			startConstruction();
			setState(STATE_BUILDING);
		} else {
			setState(STATE_ACTIVE);
		}

		setZindex();
		// Saved again after the z-index and tiles are set. When the state did not change, setState
		// does not save, so this call is the one that persists the unit.
		saveToDb();

		return true;
	}

	public void buy() {
		SSActivity.game.addUnit(this);
	}
    
	/**
	 * The viewport coordinates are taken as absolute values, giving the map position at the centre
	 * of the visible area; snapToGrid then aligns the unit to the tile under that point.
	 */
	public void centerOnViewport() {
		Viewport viewport = Engine.viewport;
		if(viewport != null) {
			int x = Math.abs(viewport.getX()) + viewport.getWidth() / 2;
			int y = Math.abs(viewport.getY()) + viewport.getHeight() / 2;
			this.setLocation(x, y);
			this.snapToGrid(x, y);
		}
	}
	
	/**
	 * Wird aufgerufen, wenn das Gebaudeobjekt angeklickt wird
	 * @param x Xpos
	 * @param y YPos
	 */
	public boolean checkClick(int x, int y) {
		//Wenn eine Acion gerade angeboten wird, wird gegen diese die Aktion gecheckt
		if(icon != null && icon.isVisible()) {
			// The hit box is the icon rectangle shifted 5 px right and down, with 10 px added to
			// each size. Example: an icon at x 100 with width 40 accepts x from 106 to 154.
			boolean withinActionBounds = x - icon.getX() - 5 > 0 && x - icon.getX() - 5 < icon.getWidth() + 10 && y - icon.getY() - 5 > 0 && y - icon.getY() - 5 < icon.getHeight() + 10;
			if(withinActionBounds) {
				return click();
			}
		}
		
        // From here coordinates are relative to the sprite's top-left corner.
        x -= this.getX();
        y -= this.getY();
        
        //AA check
        if(x > 0 && x < this.getWidth() && y > 0 && y < this.getHeight()) {
        	Bitmap bmp = getAlphaBitmap();
        	// Only a pixel with a nonzero ARGB value counts as a hit, so transparent areas of the
        	// bounding box fall through to return false.
        	if(bmp != null && !bmp.isRecycled() && x < bmp.getWidth() && y < bmp.getHeight() && bmp.getPixel(x, y) != 0) {
        		bmp.recycle();
        		return click();
        	}
        }
		return false;
	}

	/**
	 * Gesamtfortschritt wird uberpruft
	 * @return true, wenn Konstruktion abgeschlossen ist
	 */
	public boolean checkConstruction() {
		// A unit with no timer keeps whatever completion flag it already has.
		if(constructionTimer != null) {
			if(constructionTimer.getTimeLeftSeconds() <= 0)  {
				this.constructionComplete = true;
				setState(STATE_ACTIVE);
				this.updateImage();
				
				//Roadcheck for other objects
				performRoadCheck();
			}
		}
		// The timer is dropped once construction is complete, and
		// getConstructionExpirationTimeStamp then stops reporting it.
		if(this.constructionComplete) constructionTimer = null;
		
		return this.constructionComplete;
	}
	
	/**
	 * Gesamtfortschritt der Demolierung wird uberpruft
	 */
	public void checkDemolish() {
		// Only demolishes when the timer has run out; until then each call does nothing.
		if(demolishTimer != null) {
			if(demolishTimer.getTimeLeftSeconds() <= 0)  {
				demolish();
				demolishTimer = null;
			}
		}
	}
	
	/**
	 * @return boolean ob Gebaeude eine Strasse benotigt
	 */
	public boolean checkForRoad() {
		return checkForRoad;
	}
	
	/**
	 * Setzt die Position des Gebaudes anhand der Gridkoordinaten
	 */
	public void checkLocation() {
		// Nothing happens until the unit has grid coordinates, for example during construction in
		// the constructor.
		if(!(gridX < 0 || gridY < 0)) {
			Grid grid = SSActivity.game.getGrid();
			Tile tile = grid.getTile(gridX, gridY);
			if(tile != null) {
				int x = tile.getX() + IsometricShape.TILE_WIDTH / 2;
				int y = tile.getY();
				
				// The sprite is shifted left by half a tile per Y block and placed so its bottom
				// edge lies (blocksX + blocksY) half tile heights below the anchor tile's top. The
				// raw sum is used because mirroring swaps the two sizes without changing their
				// total.
				setLocation(x - (getBlocksSizeY() * (IsometricShape.TILE_WIDTH / 2)), y - getHeight() + ((this.blocksX + this.blocksY) * IsometricShape.TILE_HEIGHT / 2));
				this.setZindex();
			}
		}
	}
	
	/**
	 * Gesamtfortschritt wird uberpruft
	 * @return true, wenn Gebaude ein Upgrade durchgefuhrt hat
	 */
	public boolean checkUpgrade() {
		boolean upgradeFinished = false;
		if(upgradeTimer != null) {
			if(upgradeTimer.getTimeLeftSeconds() <= 0) {
				// setCurrentUpgradeLevel caps the level at getUpgradeMaxLevel and reloads frames
				// and image.
				setCurrentUpgradeLevel(currentUpgradeLevel + 1);
				setState(STATE_ACTIVE);
				if(icon != null) this.icon.setImagePath("images/icon_transparent.png");
				this.upgradeTimer = null;	
				updateImage();	
				
				// Persists the new level, since setState only saves when the state changes.
				saveToDb();
				
				upgradeFinished = true;
			}
		}
		return upgradeFinished;
	}
	
	//Gebaude wird von Map entfernt
	public void clear() {
		// Leaves drag mode only if this unit was the one being dragged.
		if(state == StaticUnit.STATE_DRAGGING && SSActivity.mode == SSActivity.Mode.DRAGGING) SSActivity.instance.setMode(SSActivity.Mode.DEFAULT);
		clearProfitLabels();
		setVisible(false);
		if(icon != null) this.icon.remove();
		setSprite(null);
		Scene.remove(this);
		// A frame count of 0 stops onSceneUpdate from animating the removed unit.
		frameCount = 0;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// File names depend on level and image index, so they are dropped along with the parent's
		// cache.
		if(imageFileNames != null) imageFileNames.clear();
	}
	
	//Wenn Objekt angeklickt wird
	public boolean click() {
		return false;
	}
	
	/**
	 * Removes the unit from storage, from the game's unit list and from the scene, in that order.
	 */
	public void demolish() {
		if(state == StaticUnit.STATE_DRAGGING && SSActivity.mode == SSActivity.Mode.DRAGGING) SSActivity.instance.setMode(SSActivity.Mode.DEFAULT);
		removeFromDb();
		SSActivity.game.removeUnit(this);
		clear();
	}
	
	/**
	 * check if the options of this StaticUnit are disabled until it is unlocked
	 * @return boolean whether options are disabled
	 */
	public boolean disableOptions() {
		// Options are disabled only while the unit is locked and the flag is set.
		return disableOptionsUntilUnlocked && isLocked();
	}

	public boolean existsInDatabase() {
		// A unit without an id has never been saved, so it is reported as missing without a
		// lookup.
		return id == null ? false : GameActivity.dcm.objectWithIdExists(id);
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) { }
		
		if(imageFileNames != null) imageFileNames.clear();
		imageFileNames = null;
		
		id = null;
		icon = null;
		key = null;
		this.constructionTimer = null;
		this.upgradeTimer = null;
		this.demolishTimer = null;
		this.animationTimer = null;
		oldLocation = null;
	}
	
	public void findSuitableBuildSpot() {
		centerOnViewport();
	}

	public void focus() {
		focus(true);
	}
	
	/**
	 * Optionally resets zoom to Viewport.MIN_ZOOM before centering the view on the sprite's
	 * middle.
	 */
	public void focus(boolean resetZoom) {
		Viewport viewport = Engine.viewport;
		if(viewport != null) {
			if (resetZoom) {
				viewport.setZoom(Viewport.MIN_ZOOM);
			}
			viewport.setCenter(getX() + getWidth() / 2, getY() + getHeight() / 2);
		}
	}
	
	/*
	 * Forces Build
	 */
	public boolean forceBuild() {
		// Skips validation and payment. Tiles already holding another object are left alone, so
		// the unit only fills empty tiles in its footprint.
		setState(STATE_ACTIVE);

		SSActivity.game.addUnit(this);
		
		Grid grid = SSActivity.game.getGrid();
		
		for(int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for(int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if(grid.getTile(x, y).getObject() == null) grid.getTile(x, y).placeObject(this);
			}
		}

        saveToDb();
		
		return true;
	}
	
	/**
	 * Marks construction done without touching the image; update or later calls refresh the
	 * sprite.
	 */
	public void forceConstruction() {
		this.constructionComplete = true;
		setState(STATE_ACTIVE);
		this.constructionTimer = null;
	}
	
	/**
	 * Demolishes at once regardless of any remaining demolition time.
	 */
	public void forceDemolish() {
		demolish();
		demolishTimer = null;
	}
	
	public void forceUpgrade() {
		setState(STATE_ACTIVE);
		setCurrentUpgradeLevel(currentUpgradeLevel + 1);
		this.upgradeTimer = null;
		updateImage();
		saveToDb();
	}
	
	public Bitmap getAlphaBitmap() {
		// Uses image 1 and frame 1 when the unit has several images or frames, so hit testing
		// always reads the first variant of the current level.
		String imageFileName = getImageFileName(currentUpgradeLevel, (imageCount > 1) ? 1 : null, (frameCount > 1) ? 1 : null);
		Bitmap bmp = ResourceManager.getAlphaBitmapUnscaled(imageFileName);
		if(bmp == null || bmp.isRecycled()) bmp = null;
		else if(isMirrored()) bmp = F.mirrorImage(bmp);
		return bmp;
	}
	
	//Blockgroesse unter Beruecksichtigung der Spiegelung
	public int getBlocksSizeX() {
		return !isMirrored() ? blocksX : blocksY;
	}
	
	public int getBlocksSizeY() {
		return !isMirrored() ? blocksY : blocksX;
	}
	
	/**
	 * Closeable Objects cost differently at maximum count because they might be then gold purchasable
	 */
	public long getConstructionCash() {
		// A cash facility at its count limit costs no cash, because getConstructionGold then
		// charges the gold fallback.
		if(maximumFacilitiesReached())
			return 0;
		return constructionCash;
	}
	
	public long getConstructionDiamonds() {
		return constructionDiamonds;
	}
	
	public Long getConstructionExpirationTimeStamp() {
		return (constructionTimer != null && getState() == STATE_BUILDING) ? constructionTimer.getExpirationTimeStamp() : null;
	}
	
	/**
	 * Closeable Objects cost differently at maximum count because they might be then gold purchasable
	 */
	public long getConstructionGold() {
		if(maximumFacilitiesReached())
			return getGoldCostWhenMaximumReached();
		return constructionGold;
	}

	public long getConstructionTime() {
		return this.constructionTime != 0 ? this.constructionTime : 0;
    }

	public long getConstructionTimeLeftSeconds() {
		// Before a timer exists, the full construction time is reported as remaining.
		return getConstructionTime() > 0 ? (constructionTimer == null ? getConstructionTime() : constructionTimer.getTimeLeftSeconds()) : 0;
	}

	public Alert getConstructionTimer() {
		return constructionTimer;
	}

	public long getConstructionXP() {
		return constructionXP;
	}
	
	public int getCurrentUpgradeLevel() {
		return currentUpgradeLevel;
	}
	
	public Long getDemolishExpirationTimeStamp() {
		return (demolishTimer != null && getState() == STATE_DEMOLISHING) ? demolishTimer.getExpirationTimeStamp() : null;
	}
	
	/**
	 * Default value
	 */
	public long getDemolishTime() {
		// During the tutorial at user level 3 or below demolition is instant, since a time of 0
		// makes startDemolish demolish immediately.
		if(!SSActivity.game.isTutorialFinished() && SSActivity.game.getUserLevel() <= 3) return 0;
		return (int) Math.ceil(getConstructionTime() / 2);
	}
	
	public long getDemolishTimeLeftSeconds() {
		return getDemolishTime() > 0 ? (demolishTimer == null ? getDemolishTime() : demolishTimer.getTimeLeftSeconds()) :  0;
	}

	public Alert getDemolishTimer() {
		return demolishTimer;
	}
	
	public long getGoldCostWhenMaximumReached() {
		// Example: unlock level 10 costs 10*4+35 = 75 gold; levels 0 and 1 both cost 39.
		return Math.max(1, unlockLevel) * 4 + 35;
	}

	public int getGridX() {
		// Unplaced units report tile 0 so callers can index the grid safely.
		return gridX >= 0 ? gridX : 0;
	}
	
	public int getGridY() {
		return gridY >= 0 ? gridY : 0;
	}

	public Icon getIcon() { 
		return icon;
	}

	public int getIconLocationY(int iconHeight) {
		// The icon is centered vertically on the sprite's top edge and then offset by labelZ tile
		// heights.
		return getY() - (iconHeight / 2) + getLabelZ() * IsometricShape.TILE_HEIGHT;
	}
	
	public Integer getId() {
		return id;
	}

	public String getImageFileName(Integer level, Integer image, Integer frame) {
		return getImageFileName(level, image, frame, false, false);
	}
	
	public String getImageFileName(Integer level, Integer image, Integer frame, boolean preview) {
		return getImageFileName(level, image, frame, preview, false);
	}
	
	/**
	 * Builds images/, then small/ for previews or / otherwise, then key, then optional _lvl, _i
	 * and _f parts, then _gray. Example: key house, level 1, preview gives
	 * images/small/house_lvl1.png. Image 0 or null and frame null leave their parts out.
	 */
	public String getImageFileName(Integer level, Integer image, Integer frame, boolean preview, boolean gray) {
		//Vorschaubilder haben weder Bildindex noch Frames
		if(preview) {
			image = null;
			frame = null;
		}
		return F.toString(
				"images/",
				preview ? "small/" : "/",
				key,
				level == null ? "" : F.toString("_lvl", String.valueOf(level)),
				(image == null || image == 0) ? "" : F.toString("_i", String.valueOf(image)),
				frame == null ? "" : F.toString("_f", String.valueOf(frame)),
				gray ? "_gray" : "",
				".png"
				);
	}

	public String getKey() {
		return key;
	}

	public String getKeyWithCurrentLevel() {
		return getKeyWithLevel(getCurrentUpgradeLevel());
	}

	/**
	 * Level 0 gives the bare key; level 2 of house gives house_lvl2.
	 */
	public String getKeyWithLevel(int level) {
		return String.valueOf(key)
				+ (level == 0 ? "" : F.toString("_lvl", String.valueOf(level)));
	}

	public String getKeyWithNextLevel() {
		return getKeyWithLevel(getCurrentUpgradeLevel() + 1);
	}

	public int getLabelZ() {
		return labelZ;
	}
	
	public int getMaxFacilities() {
		return maxFacilities;
	}
	
	public String getName() {
        return SSActivity.game.getObjectProperty(key, "name");
	}
	
	/**
	 * Builds the map passed to saveObject. Each timestamp is written only when its timer exists
	 * and the unit is in the matching state, so a finished timer is not stored again.
	 */
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> objectProperties = new HashMap<String, String>();
		objectProperties.put("state", getState() + "");
		objectProperties.put("currentLevel", currentUpgradeLevel + "");
		objectProperties.put("mirrored", isMirrored() ? "1" : "0");
		
		if(getId() != null) objectProperties.put("id", getId() + "");
		if(getKey() != null) objectProperties.put("key", getKey());
		if(getConstructionExpirationTimeStamp() != null) objectProperties.put("constructionTimeStamp", getConstructionExpirationTimeStamp() + "");
		if(getUpgradeExpirationTimeStamp() != null) objectProperties.put("upgradeTimeStamp", getUpgradeExpirationTimeStamp() + "");
		if(getDemolishExpirationTimeStamp() != null) objectProperties.put("demolishTimeStamp", getDemolishExpirationTimeStamp() + "");
		objectProperties.put("gridX", getGridX() + "");
		objectProperties.put("gridY", getGridY() + "");
		return objectProperties;
	}
	
	public Tile getOldLocation() {
		return oldLocation;
	}

	public long getSpeedUpCostCash() {
		long percentage = 100;
		// Percentage is the share of the phase still remaining, plus one second. Example: 1799 s
		// left of 3600 gives 1800*100/3600 = 50.
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) percentage = (constructionTimer.getTimeLeftSeconds() + 1) * 100 / getConstructionTime();
		else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) percentage = (upgradeTimer.getTimeLeftSeconds() + 1) * 100 / getUpgradeTime();
		else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) percentage = (demolishTimer.getTimeLeftSeconds() + 1) * 100 / getDemolishTime();
		
		// percentage/10 is integer division, so the value drops to a multiple of 10: 57 becomes
		// 50. It is also capped at 100.
		percentage = Math.min(100, ((int)Math.ceil(percentage/10)) * 10);

        long value = 0;
        long goldValue = 0;
        
        // A phase whose timer has already run out costs nothing to speed up.
        if(state == STATE_BUILDING && constructionTimer != null) { 
        	if(constructionTimer.getTimeLeftSeconds() <= 0) return 0;
        	value = constructionCash;
        	goldValue = constructionGold;
        } else if(state == STATE_UPGRADING && upgradeTimer != null) {
        	if(upgradeTimer.getTimeLeftSeconds() <= 0) return 0;
        	value = getUpgradeCostCash();
        } else if(state == STATE_DEMOLISHING && demolishTimer != null) {
        	if(demolishTimer.getTimeLeftSeconds() <= 0) return 0;
        	value = constructionCash;
        	goldValue = constructionGold;
        }
        
        // Gold-priced buildings convert at 30000 per gold. Example: 2 gold at 50% gives 30000.
        if(goldValue > 0) return Math.max(1, goldValue) * 30000 * percentage / 100;

        // Cash price never drops below 500. Example: 10000 cash at 50% gives 5000.
        return Math.max(500, value * percentage / 100);
	}

	public long getSpeedUpCostGold() {
		long percentage = 100;
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) percentage = (constructionTimer.getTimeLeftSeconds() + 1) * 100 / getConstructionTime();
		else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) percentage = (upgradeTimer.getTimeLeftSeconds() + 1) * 100 / getUpgradeTime();
		else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) percentage = (demolishTimer.getTimeLeftSeconds() + 1) * 100 / getDemolishTime();
		
		percentage = Math.min(100, ((int)Math.ceil(percentage/10)) * 10);
		
		// Floor of one gold per 200000 of the cash speed-up price, and at least 1.
		long minimum = Math.max(1, getSpeedUpCostCash() / 200000);
		
		//Gesamtkosten berechnen
		long priceHours = 0;
		
		//Preis in Stunden
		//Wenn um Minuten beschleunigt wird, muss trotzdem der Preis fur mindestens 1 Stunde bezahlt werden.
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0)  {
			// Priced on the phase's full duration, not on the time left; the time left only enters
			// through percentage.
			priceHours = getConstructionTime();
		} else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0)  {
			priceHours = getUpgradeTime();
		} else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0)  {
			priceHours = getDemolishTime();
		} 
		
        if(priceHours <= 0) return 0;
        
		//mindestens 1 Stunde
		priceHours = Math.max(1, priceHours / 60 / 60);
		
		//Preis pro Stunde
		double priceNormal = 1.65;
		
		return Math.max(minimum, (int)Math.ceil(priceHours * priceNormal) * percentage / 100);
	}

	public long getSpeedUpProfitXP() {
		long xp = 0;
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			xp = getConstructionXP() / 3;
		} else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			xp = getUpgradeXP() / 2;
		} else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			xp = 0;
		}
		
		return Math.max(0, xp);
	}
	
	/**
	 * Adds one second to the time left, matching the +1 used in the price percentages, so a
	 * speed-up by this amount always reaches zero.
	 */
	public long getSpeedUpSeconds() {
		long seconds = 0;
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			seconds = constructionTimer.getTimeLeftSeconds() + 1;
		} else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			seconds = upgradeTimer.getTimeLeftSeconds() + 1;
		} else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			seconds = demolishTimer.getTimeLeftSeconds() + 1;
		}
		return seconds;
	}

	public int getState() {
		return state;
	}

    public String getSummary() {
		return "";
	}
	
	public Constants.TileType getTileType() {
		return tileType;
	}
	
	public int getUnlockLevel() {
		return unlockLevel;
	}
	
	public long getUpgradeCostCash() {
		// Uses the cash price, or the gold price at 30000 per gold when cash is 0 or 1.
		long total = constructionCash > 1 ? constructionCash : constructionGold * 30000;

		// Each level adds 25% of that base: level 0 costs 25%, level 3 costs 100%, and higher
		// levels cost 125%. Example: 8000 cash at level 1 costs 4000.
		if(getCurrentUpgradeLevel() == 0) return Math.round(total * 25 / 100);
		else if(getCurrentUpgradeLevel() == 1) return Math.round(total * 50 / 100);
		else if(getCurrentUpgradeLevel() == 2) return Math.round(total * 75 / 100);
		else if(getCurrentUpgradeLevel() == 3) return Math.round(total * 100 / 100);
		return Math.round(total * 125 / 100);
	}
	
	public long getUpgradeCostDiamonds() {
		return 0;
	}

	public long getUpgradeCostGold() {
		return 0;
	}
	
	public Long getUpgradeExpirationTimeStamp() {
		return (upgradeTimer != null && getState() == STATE_UPGRADING) ? upgradeTimer.getExpirationTimeStamp() : null;
	}
	
	/**
	 * Maximales Upgrade Level
	 */
	public int getUpgradeMaxLevel() {
		return 6;
	}
	
	/**
	 * default value
	 * @return Sekunden
	 */
	public long getUpgradeTime() {
		// During the early tutorial every upgrade takes 5 seconds.
		if(!SSActivity.game.isTutorialFinished() && SSActivity.game.getUserLevel() <= 3) return 5;
		
		// Levels 0 to 3 scale construction time by 75, 95, 125 and 155 percent, with at least 5
		// minutes. Example: 600 s at level 0 gives max(300, 450) = 450.
		if(getCurrentUpgradeLevel() == 0) return Math.max(5 * 60, Math.round(getConstructionTime() * 75 / 100));
		else if(getCurrentUpgradeLevel() == 1) return Math.max(5 * 60, Math.round(getConstructionTime() * 95 / 100));
		else if(getCurrentUpgradeLevel() == 2) return Math.max(5 * 60, Math.round(getConstructionTime() * 125 / 100));
		else if(getCurrentUpgradeLevel() == 3) return Math.max(5 * 60, Math.round(getConstructionTime() * 155 / 100));
		return Math.max(5 * 6, Math.round(getConstructionTime() * 200 / 100));
	}
	
	public long getUpgradeTimeLeftSeconds() {
		return getUpgradeTime() > 0 ? (upgradeTimer == null ? getUpgradeTime() : upgradeTimer.getTimeLeftSeconds()) : 0;
	}

	public Alert getUpgradeTimer() {
		return upgradeTimer;
	}
	
	public long getUpgradeXP() {
		return Math.max(0, Math.round(getConstructionXP() / 6));
	}
	
	/**
	 * Units that need no road always report true. Otherwise the tiles are scanned only when a
	 * check is pending and loading has finished; in all other calls the cached result is returned.
	 */
	public boolean hasRoad() {
		if(!checkForRoad()) hasRoad = true;
		else if(performRoadCheck && GameActivity.isLoadingCompleted()) {
			performRoadCheck = false;
			
			Grid grid = SSActivity.game.getGrid();
			int blocksSizeX = getBlocksSizeX();
			int blocksSizeY = getBlocksSizeY();

			// Scans a one-tile ring around the footprint, skipping its four diagonal corners, so
			// only tiles sharing an edge with the building count.
			for(int x = gridX - 1; x <= gridX + blocksSizeX; x++) {
				for(int y = gridY - 1; y <= gridY + blocksSizeY; y++) {
					if(x == gridX - 1 && y == gridY - 1) continue;
					if(x == gridX - 1 && y == gridY + blocksSizeY) continue;
					if(x == gridX + blocksSizeX && y == gridY - 1) continue;
					if(x == gridX + blocksSizeX && y == gridY + blocksSizeY) continue;
					
					Tile tile = grid.getTile(x, y);
					if(tile != null) {
						Buildable b = tile.getObject();
						// Walkways and rivers count as road access as well as roads.
						if(b != null && (b instanceof Road || b instanceof Walkway || b instanceof River)) {
							hasRoad = true;
							return true;
						}
					}
				}
			}
			hasRoad = false;
		}
		return hasRoad;
	}
	
	public boolean iCanAffordToBuildThis() {
		// A cost of zero or less never blocks; each positive cost must not exceed the player's
		// balance.
		return (getConstructionDiamonds() <= 0 || getConstructionDiamonds() <= SSActivity.game.getAmountDiamonds())
		&& (getConstructionCash() <= 0 || getConstructionCash() <= SSActivity.game.getAmountCash())
		&& (getConstructionGold() <= 0 || getConstructionGold() <= SSActivity.game.getAmountGold());
	}

	public boolean isConstructionCompleted() {
		return constructionComplete;
	}

	public boolean isLocked() {
		// A unit is locked while the user's level is below its unlock level.
		return unlockLevel > SSActivity.game.getUserLevel();
	}
	
	public boolean isMarkedForDemolishing() {
		return markedForDemolishing;
	}
	
	public boolean isRiver() {
		return isRiver;
	}

	public boolean isRoad() {
		return isRoad;
	}

	/**
	 * Check if our own coordinates are valid
	 * @return boolean whether location is valid
	 */
	public boolean isValidLocation() {
		return isValidLocation(gridX, gridY);
	}
	
	/**
	 * 
	 * @param xCoordOnGrid coordinate
	 * @param yCoordOnGrid coordinate
	 * @return boolean whether location is valid
	 */
	public boolean isValidLocation(int xCoordOnGrid, int yCoordOnGrid) {
		Grid grid = SSActivity.game.getGrid();
		if(grid.getTile(xCoordOnGrid, yCoordOnGrid) == null) return false;

		int correctTiles = 0;
		int landTiles = 0;
		for(int x = xCoordOnGrid; x < getBlocksSizeX() + xCoordOnGrid; x++) {
			for(int y = yCoordOnGrid; y < getBlocksSizeY() + yCoordOnGrid; y++) {

				if(!grid.isWithinBounds(x, y, id == null && mayBuildOnLockedExpansion()) || grid.isOccupied(x,y) || grid.isUnavailable(x, y)) return false;
				
				if(grid.getTile(x,y).getType() == tileType) correctTiles++;
				//Land Objekte duerfen auch auf Stadt- und Flughafenkacheln stehen
				else if(tileType == Constants.TileType.LAND && (grid.getTile(x,y).getType() == Constants.TileType.CITY || grid.getTile(x,y).getType() == Constants.TileType.AIRPORT)) correctTiles++;
			
				//Land- und Strandkacheln zaehlen
				if(grid.getTile(x,y).getType() == Constants.TileType.BEACH || grid.getTile(x,y).getType() == Constants.TileType.LAND) landTiles++;
			}
		}
		
		//Kachel mussen alle gleich sein
		if(tileType == Constants.TileType.SHORE) return correctTiles >= Math.max(2, Math.max(getBlocksSizeX(), getBlocksSizeY()) - 2) && landTiles == 0;
		// All other surfaces require every footprint tile to match.
		return correctTiles == getBlocksSizeX() * getBlocksSizeY();
	}

	@Override
	public boolean isVisible() {
		// The surfaces view hides everything except roads and rivers.
		if(!isRoad && !isRiver && SSActivity.viewType == SSActivity.ViewType.SURFACES) return false;
		return super.isVisible();
	}

	public void makeGray() {
		super.makeGray();
	}

	public void makeGreen() {
		// The green placement tint is the parent's semi-transparent rendering.
		super.makeSemiTransparent();
	}

	public void makeRed() {
		super.makeRed();
	}
	
	public boolean maximumFacilitiesReached() {
		// True only for cash-only units with a nonzero limit once the game counts at least that
		// many units with this key.
		return constructionDiamonds <= 0 && constructionGold <= 0 && maxFacilities != 0 && SSActivity.game.countFacilities(key) >= maxFacilities;
	}
	
	public boolean mayBuildOnLockedExpansion() {
		return false;
	}

	/**
	 * check if this StaticUnit may be demolished
	 * @return boolean whether instance may be demolished or not
	 */
	public boolean mayDemolish() {
		return true;
	}
	
	/**
	 * check if this StaticUnit may be moved
	 * @return boolean whether instance may be moved or not
	 */
	public boolean mayRelocate() {
		return true;
	}
	
	/**
	 * Upgrade Label
	 */
	public boolean mayShowUpgradeLabel() {
		return !isRoad() && getState() == STATE_ACTIVE && (allowUpgrades() || getCurrentUpgradeLevel() > 0);
	}
	
	public boolean mayUpgrade() {
		// The upgrade cost must be strictly below the player's cash; equal cash is not enough.
		return allowUpgrades() && state == STATE_ACTIVE && currentUpgradeLevel < getUpgradeMaxLevel() && getUpgradeCostCash() < SSActivity.game.getAmountCash();
	}

	@Override
	public void onRemoveFromScene() {
		if(icon != null) {
			// The icon is detached along with the unit so it does not stay in the scene.
			icon.setSprite(null);
			icon.setVisible(false);
		}
		this.setSprite(null);
		super.onRemoveFromScene();
	}
	
	@Override
	public void onSceneUpdate() {
		//Alle Gebaude, die gerade nicht aktiv sind, bleiben in diesem Zustand
		if(state != STATE_ACTIVE || isMarkedForDemolishing()) return;
		
		//Dragging hat keine Animation
		if(state == STATE_DRAGGING) {
			this.setFrame(0);
		} else if(frameCount > 1) {
			//Erstelle Timer, wenn nicht vorhanden
			if(animationTimer == null) animationTimer = new Timer();
			
			// Frames advance every 250 ms, or every 200 ms for the fountain key. Example: 8 frames
			// after 2100 ms give 8 % 8 = frame 0.
			this.setFrame((int) (( animationTimer.getProgressMillis() / (key.equals("fountain") ? 200 : 250)) % frameCount));
		}
	}
	
	/**
	 * performs an asynchronous road check
	 */
	public void performRoadCheck() {
		// The flag forces the next hasRoad call to rescan. The scan runs as a task queued on the
		// game, not in the caller's thread of control.
		performRoadCheck = true;
		
		SSActivity.game.addTask(new Runnable() {
			@Override
			public void run() {
				StaticUnit.this.hasRoad();
			}
		});
	}
    
	/**
	 * Put StaticUnit back to old location
	 */
	public void putBack() {
		// Does nothing unless relocate recorded a previous tile.
		if(oldLocation == null || SSActivity.game == null) return;
		Grid grid = SSActivity.game.getGrid();
		
		// Restores grid coordinates first so the footprint loop below covers the original tiles.
		snapToTile(oldLocation);
		
		for(int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for(int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if(grid.getTile(x, y) != null) {
					grid.getTile(x, y).placeObject(this);
				}
			}
		}
		
		oldLocation.placeObject(this);
		setState(STATE_ACTIVE);
	}
	

	public boolean relocate() {
		if(state == STATE_ACTIVE) {
			Grid grid = SSActivity.game.getGrid();
			// Only the anchor tile is stored; the footprint is rebuilt from it and the block
			// sizes.
			oldLocation = grid.getTile(gridX, gridY);
			for(int x = gridX; x < gridX + getBlocksSizeX(); x++) {
				for(int y = gridY; y < gridY + getBlocksSizeY(); y++) {
					if(grid.getTile(x, y) != null) {
						// Tiles are emptied before dragging so isValidLocation does not count the
						// unit's own old footprint as occupied.
						grid.getTile(x, y).removeObject();
					}
				}
			}
			setState(STATE_DRAGGING);
			// setState already derives the z-index from the state, but this sets the drag maximum
			// explicitly right after.
			setZindex(MAX_ZINDEX);
			
			GameActivity.hud.hideActionIcons();
			GameActivity.hud.showConfirmIcons(true);
			return true;
		} else {
			return false;
		}
	}

	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}
	
	public void saveToDb() {
		// Units get a fresh id on first save, including after an id of 0.
		if(id == null || id == 0) id = GameActivity.dcm.getNewIdForNewObject();
		GameActivity.dcm.saveObject(this, getObjectProperties());
	}
	
	public void setConstructionTimeStamp(Long timestamp) {
	    // A null timestamp leaves any existing timer unchanged.
	    if(timestamp != null) this.constructionTimer = new Alert(timestamp);
	}

	public void setConstructionTimer(Alert timer) {
		this.constructionTimer = timer;
	}

	public void setCoordinates(int gridX, int gridY) {
		Grid grid = SSActivity.game.getGrid();
		Tile tile = grid.getTile(gridX, gridY);
		snapToTile(tile);
	}

	public void setCurrentUpgradeLevel(int level) {		
		int old = this.currentUpgradeLevel;
		// The level never exceeds getUpgradeMaxLevel.
		this.currentUpgradeLevel = Math.min(level, getUpgradeMaxLevel());

		//Wenn das Upgrade Level gestiegen ist, muss die neue keyWithCurrentLevel gezogen werden, samt dessen frameCounts
		if(this.currentUpgradeLevel != old) {
			// Each level can have its own frame count, read under the level key.
			this.frameCount = isRoad || isRiver ? 1 : F.toInt(SSActivity.game.getObjectProperty(getKeyWithLevel(this.currentUpgradeLevel), "frames"), 1);
		}

		// Always clears the cache and reloads the image, even when the level did not change.
		clearCache();
		updateImage();
	}

	public void setDemolishTimeStamp(Long timestamp) {
	    if(timestamp != null) this.demolishTimer = new Alert(timestamp);
	}
	
	public void setDemolishTimer(Alert timer) {
		this.demolishTimer = timer;
	}
	
	@Override
	public void setFrame(int i) {
		// Only changed frames trigger an image reload, so per-tick calls with the same frame cost
		// nothing.
		if(frameIndex != i) {
			frameIndex = i;
			updateImage();
		}
	}
	
	/**
	 * setzt eindeutige ID, damit Saven funktioniert
	 * @param id Int ID
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public void setImageIndex(int index) {
		// The cache is cleared when the image variant changes.
		if(imageIndex != index) {
			imageIndex = index;
			clearCache();
			updateImage();
		}
	}
	
	public void setMarkForDemolishing(boolean markForDemolish) {
		this.markedForDemolishing = markForDemolish;
		// Unmarking restores the original rendering.
		if(markForDemolish) this.makeRed();
		else this.restoreOriginal();
	}
	
	@Override
	public void setSprite(Sprite sprite) {
		// Null sprites are ignored, so the current sprite stays. Each new sprite is repositioned
		// because its height affects the vertical placement.
		if(sprite != null) {
			super.setSprite(sprite);
			checkLocation();
		}
	}

	//Setzt den Status des Gebaudes
	public void setState(int state) {
		// Saves and road checks below run only when the state actually changes.
		boolean changedState = state != this.state;
		
		//Status
		this.state = state;
		
		// Tells the game which surface the dragged unit needs. The preview is green on entering
		// drag, and later red whenever the spot is invalid.
		if(state == STATE_DRAGGING) {
			SSActivity.game.setTileTypeOfDraggedBuilding(this.tileType);
			SSActivity.instance.setMode(SSActivity.Mode.DRAGGING);
            if(icon != null) icon.setImagePath("images/icon_transparent.png");
            //on state change always green, otherwise red if the location is invalid
            if(changedState || isValidLocation()) this.makeGreen();
			else this.makeRed();
        } else {
			// Any non-drag state ends the game's drag mode and removes tinting.
			if(SSActivity.mode == SSActivity.Mode.DRAGGING) SSActivity.instance.setMode(SSActivity.Mode.DEFAULT);
			restoreOriginal();
		}
		
		//Position neu setzen
		try {
			Grid grid = SSActivity.game.getGrid();
			// Re-snapping recomputes position and z-index for the new state; errors are only
			// logged so the state change still completes.
			snapToTile(grid.getTile(getGridX(), getGridY()));
    	} catch (Exception e) {
			F.debug(e);
    	}
		
		//Objektstatus in Datenbank speichern
		if(changedState) saveToDb();
		
		//When StaticUnit has been placed, perform a road check if needed
		if(changedState && state == STATE_ACTIVE) {
			performRoadCheck();
		}
	}
	
	//Timestamp for UpgradeTimer
	public void setUpgradeTimeStamp(Long timestamp) {
	    if(timestamp != null) this.upgradeTimer = new Alert(timestamp);
	}
	
	public void setUpgradeTimer(Alert timer) {
		this.upgradeTimer = timer;
	}
	
	@Override
	public void setZindex() {
		// Dragged units go on top; placed units use the footprint-based ordering with mirroring
		// applied.
		setZindex(getState() == STATE_DRAGGING ? MAX_ZINDEX : getZindex(getGridX(), getGridY(), getBlocksSizeX(), getBlocksSizeY()));
	}
	
	@Override
	public void setZindex(int zindex) {
		super.setZindex(Math.min(zindex, MAX_ZINDEX));
	}
	
	public void snapToGrid(int x, int y) {
		// Points outside every tile leave the unit where it is.
		Tile inside = SSActivity.game.getGrid().inside(new Point(x, y));
		if(inside != null) snapToTile(inside);
	}

	@Override
	/*
	 * Adjusts Grid coordinates
	 */
	public void snapToTile(Tile tile) {
		// Grid coordinates are updated first. If the footprint would extend past the grid's far
		// edges, the method returns before repositioning, so the sprite stays put while the
		// coordinates already point to the new tile.
		if(tile == null) return;
		
		try{
			Point coordinates = tile.getCoordinates();
			gridX = coordinates.x;
			gridY = coordinates.y;
			Grid grid = SSActivity.game.getGrid();

			//Anderer Check, wenn direkt gesetzt wird
			if(gridX + getBlocksSizeX() > grid.getTileCountX() || gridY + getBlocksSizeY() > grid.getTileCountY()) return;
			
			// Position in Map setzen
			checkLocation();

			if(state == STATE_DRAGGING) {
				//Shapecolor updaten
				if(isRoad || isRiver) {
					return;
				}
	
				if(isValidLocation())	this.makeGreen();
				else					this.makeRed();	
			}
		} catch(Exception e) {
			F.debug(e);
		}
	}

	/**
	 * Returns false when no timed phase is running. Construction and upgrade changes are saved;
	 * the demolition branch is not saved here because checkDemolish may already have removed the
	 * unit from storage.
	 */
	public boolean speedUp(long seconds) {
		boolean success = true;
		
		if(state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			constructionTimer.speedUpSeconds(seconds);
			checkConstruction();
			saveToDb();
		} else if(state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			upgradeTimer.speedUpSeconds(seconds);
			checkUpgrade();
			saveToDb();
		} else if(state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			demolishTimer.speedUpSeconds(seconds);
			checkDemolish();
		} else {
			success = false;
		}
		return success;
	}
	
	public void startConstruction() {
		// A completed construction is never restarted.
		if(!constructionComplete) {
			constructionTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
            
            activateConstructionIcon();
		}
	}
	
	public boolean startDemolish() {
		return startDemolish(true);
	}
	
	/**
	 * Returns true whenever demolition is allowed, both when it is timed and when it happens at
	 * once.
	 */
	public boolean startDemolish(boolean playSound) {
		boolean targetTime = false;
		if(state == STATE_ACTIVE && mayDemolish()) {
			targetTime = true;
			
			if(playSound)	SoundManager.playSfx("demolish");
						
			if(getDemolishTime() > 0) {
                // Clears any demolition mark so the red tint flag does not stay set on a unit
                // being demolished.
                markedForDemolishing = false;
                demolishTimer = Alert.setRelativeExpirationSeconds(getDemolishTime());
                // The timer is created before the state change so the save inside setState
                // includes the demolish timestamp.
                setState(STATE_DEMOLISHING);
                
                if(icon != null) activateDemolishIcon();
                
			} else { 
				demolish();
			}
		}
		
		return targetTime;
	}
	
	public boolean startDemolishQuiet() {
		return startDemolish(false);
	}

	public boolean startUpgrade() {
		if(state == STATE_ACTIVE) {
			// The timer must exist before setState so that the save it triggers records the
			// upgrade timestamp, which is only reported in the upgrading state.
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			setState(STATE_UPGRADING);
			
			if(getUpgradeXP() > 0) {
				ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
				profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getUpgradeXP()));
				createLabels(profitLabels);
				animateProfitLabels();
			}
			
			// Cost and XP are taken after the state change; getUpgradeCostCash still uses the
			// pre-upgrade level because the level rises only in checkUpgrade.
			SSActivity.game.substractCash(getUpgradeCostCash());
			SSActivity.game.addXP(getUpgradeXP());
			
			if(icon != null) {
				activateUpdateIcon();
			}
			
			SoundManager.playSfx("upgrade");
			
			return true;
		}
		return false;
	}

	public String toString() {
		return getKey() + " (id=" + getId() + ") " + super.toString();
	}
	
	public void update() {
		update(false);
	}
	
	/**
	 * @param forced if disable updates is set, call with force set to true
	 */
	public void update(boolean forced) {
		// Skipped while loading unless forced. Active units are also skipped in the upgrades view.
		if((!GameActivity.isLoadingCompleted() && !forced)
				|| (SSActivity.viewType == SSActivity.ViewType.UPGRADES && state == STATE_ACTIVE)) return;

		if(state == STATE_BUILDING && !constructionComplete && getConstructionTime() > 0) { //Baut gerade
			if(icon != null) activateConstructionIcon();
			
			// Missing timers, for example when no timestamp was restored, are started with the
			// full phase length.
			if(constructionTimer == null) {
				constructionTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
			}
			
			checkConstruction();	
		} else if(state == STATE_UPGRADING) { //Upgraded gerade
			if(icon != null) activateUpdateIcon();
			
			if(upgradeTimer == null) {
				upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			}
			checkUpgrade();
		} else if(state == STATE_DEMOLISHING) { //Demoliert gerade
			if(icon != null) activateDemolishIcon();
			
			if(demolishTimer == null) {
				demolishTimer = Alert.setRelativeExpirationSeconds(getDemolishTime());
			}
			checkDemolish();
		} else if(state != STATE_DRAGGING && checkForRoad() && !isRoad && !isRiver && icon != null) {
			// Shows the no-road icon while the scan finds no road, and clears it only if the
			// no-road icon is currently shown, so other icons stay.
			if(!hasRoad()) {
				activateNoRoadIcon();
			} else if(hasRoad() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_noroad.png")) {
				icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	@SuppressLint("UseSparseArrays")
	protected void updateImage() {
		if(imageFileNames == null) imageFileNames = new HashMap<Integer, String>();
				
		int baseValue = (int) Integer.valueOf((currentUpgradeLevel * 10000));
		// Packs level, image and frame into one key. Example: level 2, image index 0 of 3 and
		// frame index 4 of 8 give 20000 + 100 + 5 = 20105. Keys stay distinct while images and
		// frames stay below 99.
		int imageHash = baseValue + (imageCount > 1 ? imageIndex + 1 : 0) * 100 + (frameCount > 1 ? frameIndex + 1 : 0);
		if(!imageFileNames.containsKey(imageHash)) imageFileNames.put(imageHash, getImageFileName(currentUpgradeLevel, imageCount > 1 ? imageIndex + 1 : null, frameCount > 1 ? frameIndex + 1 : null));
		
		setSprite(Image.fromCache(imageFileNames.get(imageHash)));
		
		// Repositions because the new image may have a different height.
		checkLocation();
	}
	
	/**
	 * @param t Sekunden
	 */
	public long warpSeconds(long t) {
		// Returns the time that was left before warping for construction and upgrades; demolition
		// is advanced but not counted, so a warp that only touches demolition does not save.
		long seconds = 0;
		
		if(state == STATE_BUILDING) {
			if(constructionTimer != null) {
				seconds += constructionTimer.getTimeLeftSeconds();
				constructionTimer.speedUpSeconds(t);
			}
		} else if(state == STATE_UPGRADING) {
			if(upgradeTimer != null) {
				seconds += upgradeTimer.getTimeLeftSeconds();
				upgradeTimer.speedUpSeconds(t);
			}
		} else if(state == STATE_DEMOLISHING) {
			if(demolishTimer != null) {
				demolishTimer.speedUpSeconds(t);
			}
		}
		
		if(seconds > 0) saveToDb();
		return seconds;
	}
}
