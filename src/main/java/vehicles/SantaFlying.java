package vehicles;

import common.F;
import common.Timer;

import drawables.Image;

import engine.GameActivity;

import objects.MoveModifier;
import objects.SpriteHolder;

/**
 * Only the most recently constructed instance is animated, since animate() works on the static
 * reference.
 */
public class SantaFlying extends SpriteHolder {

	private static Image[] frames = new Image[4];
	private static SantaFlying santa;
	private static boolean mirror = false;
	private static Timer animationTimer;

	private static MoveModifier modifier;
	
	public SantaFlying() {
		santa = this;
		
		// Frames are loaded once and shared by all instances.
		if(frames[0] == null) frames[0] = Image.fromCache("images/flyingSanta_f1.png");
		if(frames[1] == null) frames[1] = Image.fromCache("images/flyingSanta_f2.png");
		if(frames[2] == null) frames[2] = Image.fromCache("images/flyingSanta_f3.png");
		if(frames[3] == null) frames[3] = Image.fromCache("images/flyingSanta_f4.png");

		setZindex(-1);
		setSprite(frames[0]);
		animate();
		
		super.setPaintWhenOutsideViewport(true);
	}
	
	public static void animate() {
		if(santa == null) {
			return;
		}
		
		// Only animate if no active move modifier was found
		if(modifier == null || modifier.isFinished()) {
			
			// Set a random scale for the santa sprite
			float scale = (float)F.getRandom(65, 80) / 100f;
			santa.scale(scale, scale);
		
			int startX = -santa.getWidth();
			// With height 1200: startY lies in about -600..200 and endY is 1800 lower, so the
			// flight crosses the map diagonally.
			int startY = F.getRandom(0, (GameActivity.getBackgroundTotalHeight() * 2) / 3) - (GameActivity.getBackgroundTotalHeight() / 2);
		
			int endX = GameActivity.getBackgroundTotalWidth();
			int endY = startY + GameActivity.getBackgroundTotalHeight() * 3/2;
		
			// Set the start x and end x of the santa sprite based on the current mirror value
			if(!mirror) {
				startX = GameActivity.getBackgroundTotalWidth();
				endX = -santa.getWidth();
			}
			
			santa.setMirrored(mirror);
			
			santa.setLocation(startX, startY);	
	
			// Animate the santa sprite
			modifier = new MoveModifier(startX, startY, endX, endY, 25000);
			santa.setMoveModifier(modifier);
	
			// Alter the mirror value for the next animation
			mirror = !mirror;
		}
	}
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		if(animationTimer == null) {
			animationTimer = new Timer();
		}
		// Each frame shows for 200 ms, so the four frames cycle every 800 ms.
		setSprite(frames[ (int)((animationTimer.getProgressMillis() / 200) % frames.length)]);
	}
}
