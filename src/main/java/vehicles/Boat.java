/*
 * Animates a fishing boat as a pure function of time since its last sail() call: it sails out
 * diagonally from a tile next to its port, waits while fishing, sails back, and then rests at the
 * start point. getX, getY and onSceneUpdate each recompute the current phase from the shared
 * clock, so every call also updates state and the sprite direction. The fishing icon is shown only
 * during the fishing phase, and each sail() rebuilds it. A missing or demolished port hides the
 * boat.
 */
package vehicles;

import common.Constants;
import common.F;

import drawables.Image;

import engine.SSActivity;
import engine.Scene;
import engine.Tile;

import game.Game;

import objects.Port;
import objects.SpriteHolder;
import objects.StaticUnit;

public class Boat extends SpriteHolder {
	public static enum State {IN_PORT, SAILING_OUT, SAILING_IN, FISHING};
	
	/**
	 * Milliseconds per 100 px of horizontal travel, which works out to 1800; vertical travel runs
	 * at half that rate, so 7000 ms of sailing out puts the boat 388 px right of and 194 px above
	 * its start.
	 */
	private static int SPEED = ((1500 / 5) * 6);
	
	private Port port;
	/**
	 * Zero means no trip has started yet; onSceneUpdate checks for that to start the first one.
	 */
	private long startTimeMillis = 0;
	private long fishDurationMillis = 0;
	private long sailDurationMillis = 0;
	private Constants.Direction direction = Constants.Direction.NORTH;
	private int startX, startY;
	private int locationX, locationY;
	private SpriteHolder icon;
	private State state;

	/**
	 * If the port is unusable now, the trip starts on the first onSceneUpdate after the port
	 * becomes usable.
	 */
	public Boat(Port port) {
		this.port = port;
		Tile t = Game.grid.getTile(port.getGridX() + 2, port.getGridY() + 1);
		this.startX = t.getCenterPixelX() - (getWidth() / 2);
		this.startY = t.getCenterPixelY() - (getHeight() / 2);
		this.locationX = startX;
		this.locationY = startY;
		this.icon = new SpriteHolder();
		setIcon("images/icon_fishing.png");
		getIcon().setVisible(false); // Will be made visible when the boat is fishing
		setDirection(Constants.Direction.SOUTH);
		state = State.IN_PORT;
		setZindex(port.getZindex() + 1000);
		
		if(port.mayBeUsed()) {
			sail();
		}
	}
	
	public Constants.Direction getDirection() {
		return direction;
	}
	
	public SpriteHolder getIcon() {
		return icon;
	}
	
	public State getState() {
		return state;
	}
	
	/**
	 * A demolished or missing port only hides the boat here; the position is still computed and
	 * returned.
	 */
	@Override
	public int getX() {
		if(port == null || port.getState() == StaticUnit.STATE_DEMOLISHING) {
			setVisible(false);
		}
		
		float currentTime = SSActivity.getTimePassedMillis() - startTimeMillis;
		// Phases run back to back with inclusive bounds: with sail 8000 and fish 6000, fishing
		// covers 8001–14000 ms, the return ends at 22000 ms, and any later time means IN_PORT.
		if(currentTime <= sailDurationMillis) {
			setDirection(Constants.Direction.NORTH);
			state = State.SAILING_OUT;
			locationX = (int) startX + (int)((currentTime / (float)SPEED) * 100);
		} else if(currentTime <= sailDurationMillis + fishDurationMillis) {
			setDirection(Constants.Direction.EAST);
			state = State.FISHING;
			locationX = (int) startX + (int)((sailDurationMillis / (float)SPEED) * 100);
		} else if(currentTime <= ((long)sailDurationMillis * 2) + fishDurationMillis) {
			setDirection(Constants.Direction.SOUTH);
			state = State.SAILING_IN;
			locationX = (int) startX + (int)((sailDurationMillis / (float)SPEED) * 100) - (int)(((currentTime - sailDurationMillis - fishDurationMillis) / (float)SPEED) * 100);
		} else {
			setDirection(Constants.Direction.SOUTH);
			state = State.IN_PORT;
			locationX = (int) startX;
		}
		
		if(locationX < startX) {
			locationX = startX;
		}
		
		return locationX - (getWidth() / 2) + 20;
	}
	
	/**
	 * Mirrors getX vertically: y decreases outward at half the horizontal rate and is never
	 * allowed to exceed startY.
	 */
	@Override
	public int getY() {
		if(port == null || port.getState() == StaticUnit.STATE_DEMOLISHING) {
			setVisible(false);
		}
		
		float currentTime = SSActivity.getTimePassedMillis() - startTimeMillis;
		if(currentTime <= sailDurationMillis) {
			setDirection(Constants.Direction.NORTH);
			state = State.SAILING_OUT;
			locationY = (int) startY - (int)(((currentTime / (float)SPEED) * 100) / 2);
		} else if(currentTime <= sailDurationMillis + fishDurationMillis) {
			setDirection(Constants.Direction.EAST);
			state = State.FISHING;
			locationY = (int) startY - (int)(((sailDurationMillis / (float)SPEED) * 100) / 2);
		} else if(currentTime <= ((long)sailDurationMillis * 2) + fishDurationMillis) {
			setDirection(Constants.Direction.SOUTH);
			state = State.SAILING_IN;
			locationY = (int) startY - (int)(((sailDurationMillis / (float)SPEED) * 100) / 2) + (int)((((currentTime - sailDurationMillis - fishDurationMillis) / (float)SPEED) * 100) / 2);
		} else {
			setDirection(Constants.Direction.SOUTH);
			state = State.IN_PORT;
			locationY = (int) startY;
		}
		
		if(locationY > startY) {
			locationY = startY;
		}	
		
		return locationY - (getHeight() / 2) + 20;
	}

	@Override
	public void onSceneUpdate() {
		if(port == null || port.getState() == StaticUnit.STATE_DEMOLISHING) {
			setVisible(false);
			if(icon != null) {
				icon.setVisible(false);
			}
			return;
		}
		
		// Do nothing while the port may not be used
		if(port == null || !port.mayBeUsed()) {
			return;
		}
		
		if(startTimeMillis == 0) {
			sail();
		}

		float currentTime = SSActivity.getTimePassedMillis() - startTimeMillis;
		if(currentTime <= sailDurationMillis) {
			// Sail out
			getIcon().setVisible(false);
			setDirection(Constants.Direction.NORTH);
			state = State.SAILING_OUT;
			locationX = (int) startX + (int)((currentTime / (float)SPEED) * 100);
			locationY = (int) startY - (int)(((currentTime / (float)SPEED) * 100) / 2);
		} else if(currentTime <= sailDurationMillis + fishDurationMillis) {
			// Fish
			SpriteHolder icon = getIcon();
			// Centers the icon over the boat and raises it by half its height plus 20 px; getX and
			// getY recompute the phase themselves.
			icon.setLocation(getX() + ((getWidth() - icon.getWidth()) / 2), getY() - (icon.getHeight() / 2) - 20);
			icon.setVisible(true);
			setDirection(Constants.Direction.EAST);
			state = State.FISHING;
			locationX = (int) startX + (int)((sailDurationMillis / (float)SPEED) * 100);
			locationY = (int) startY - (int)(((sailDurationMillis / (float)SPEED) * 100) / 2);
		} else if(currentTime <= ((long)sailDurationMillis * 2) + fishDurationMillis) {
			// Sail in
			getIcon().setVisible(false);
			setDirection(Constants.Direction.SOUTH);
			state = State.SAILING_IN;
			locationX = (int) startX + (int)((sailDurationMillis / (float)SPEED) * 100) - (int)(((currentTime - sailDurationMillis - fishDurationMillis) / (float)SPEED) * 100);
			locationY = (int) startY - (int)(((sailDurationMillis / (float)SPEED) * 100) / 2) + (int)((((currentTime - sailDurationMillis - fishDurationMillis) / (float)SPEED) * 100) / 2);
		} else {
			// Back in port
			if(icon != null) {
				Scene.remove(icon);
				icon.setVisible(false);
				icon = null;
			}
			setDirection(Constants.Direction.SOUTH);
			state = State.IN_PORT;
			locationX = (int) startX;
			locationY = (int) startY;
		}
		if(locationX < startX) {
			locationX = startX;
		}
		if(locationY > startY) {
			locationY = startY;
		}
	}
	
	/**
	 * Restarts the clock and draws new durations, F.getRandom(5, 10) seconds of fishing and
	 * F.getRandom(7, 12) seconds per leg, so one trip lasts twice the leg time plus the fishing
	 * time.
	 */
	public void sail() {
		
		startTimeMillis = SSActivity.getTimePassedMillis();
		
		fishDurationMillis = F.getRandom(5, 10) * 1000;
		sailDurationMillis = F.getRandom(7, 12) * 1000;
		
		if(icon != null) {
			Scene.remove(icon);
			icon.setVisible(false);
		}
		icon = new SpriteHolder();
		// setIcon always leaves the icon visible, so it is hidden again right after.
		setIcon("images/icon_fishing.png");
		getIcon().setVisible(false); // Will be made visible when the boat is fishing
	}
	
	/**
	 * Acts only when the port is usable and the last computed state is IN_PORT; passing false
	 * changes nothing.
	 */
	public void setAllowToSail(boolean isAllowedToSail) {
		if(port.mayBeUsed()) {
			if(isAllowedToSail && state == State.IN_PORT) {
				sail();
			}
		}
	}
	
	protected void setDirection(Constants.Direction d) {
		this.direction = d;
		
		if(d == Constants.Direction.WEST) {
			setSprite(Image.fromCache("images/vehicles/fishingboat_w.png"));
		} else if(d == Constants.Direction.NORTH) {	
			setSprite(Image.fromCache("images/vehicles/fishingboat_n.png"));
        } else if(d == Constants.Direction.SOUTH) {	
            setSprite(Image.fromCache("images/vehicles/fishingboat_s.png"));
		} else if(d == Constants.Direction.EAST) {	
            setSprite(Image.fromCache("images/vehicles/fishingboat_e.png"));
		}
	}
	
	/**
	 * Requires a non-null icon; the sprite is reloaded only when the asset path changes, and any
	 * non-null path makes the icon visible.
	 */
	public void setIcon(String assetPath) {
		if(assetPath != null) {
			Image sprite = (Image) getIcon().getSprite();
			if(sprite == null || sprite.getAssetPath() == null || !sprite.getAssetPath().equals(assetPath)) {
				getIcon().setSprite(Image.fromCache(assetPath));
			}
			getIcon().setVisible(true);
		} else {
			getIcon().setSprite(null);
			getIcon().setVisible(false);
		}
	}
}
