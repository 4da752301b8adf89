package objects;

import common.F;

import drawables.Image;

import engine.GameActivity;

import game.Game;

/**
 * A snow flake whose vertical position is derived from elapsed game time rather than being stored.
 */
public class SnowFlake extends SpriteHolder {

	/**
	 * Falling duration over the scene height of this snow flake, in milliseconds.
	 */
	private int speed;


	/**
	 * Scene width, affects this snow flake.
	 */
	private int sceneWidth;

	
	/**
	 * Scene height, affects this snow flake.
	 */
	private int sceneHeight;
	
	
	/**
	 * Location of this snow flake.
	 */
	private int startX, startY;
	
	
	/**
	 * Starting time of this snow flake.
	 */
	private long startTime;
		
	
	/**
	 * Constructor of this snow flake.
	 */
	public SnowFlake() {
		
		setSprite(Image.fromCache("images/snow.png"));
			
		sceneWidth = GameActivity.getBackgroundTotalWidth();
		sceneHeight = GameActivity.getBackgroundTotalHeight();
			
		startX = F.getRandom(0, sceneWidth);
		startY = F.getRandom(-100, sceneHeight);
		startTime = Game.getTimePassedMillis();
		
		init();
	}

	
	/**
	 * Initialization of this sprite.
	 */
	private void init() {
				
		// With random from 0 to 100, the scale runs from 0.4 to 1.4, and the fall time from 65000
		// ms down to 15000 ms, so larger flakes fall faster.
		int random = F.getRandom(0,100);
		
		// Randomize size.
		float size = (random + 40) / 100.0f;
		
		
		this.scale(size, size);
		
		
		// Closer items move faster.
		this.speed = 15000 + ((100 - random) * 500);	
	}
	
	
	/**
	 * {@inheritDoc}.
	 */
	public int getX() {
		
		return startX;
	}

	
	/**
	 * {@inheritDoc}.
	 */
	public int getY() {	
			
		// For example, a scene 1000 high, a speed of 20000 and 5000 ms elapsed place the flake 250
		// pixels below startY.
		return (int)(startY + ((Game.getTimePassedMillis() - startTime) * sceneHeight) / speed);
	}		
	
	
	/**
	 * {@inheritDoc}.
	 */
	public void onSceneUpdate() {
		
		if (Game.isLoadingCompleted()) {
		
			// Check if snow flake has left main view.
			if (getY() > sceneHeight) {
				
				// Restart the snow flake at the top.
				startY = -getHeight();
				// Advancing startTime by one full fall with the old speed takes one scene height
				// off the elapsed offset before init picks a new speed.
				startTime += speed;

				init();
			}
			
			super.onSceneUpdate();
		}
	}
}
