/*
 * Draws a sprite that follows an owner SpriteHolder. Its position comes from the owner's
 * getIconLocationX and getIconLocationY given the icon's own size, its z index comes from the
 * owner with priority 10 higher, and it is hidden in the surfaces view. A multi-frame image is
 * loaded as numbered files and cycled in onSceneUpdate.
 */
package objects;

import common.Timer;

import drawables.Image;
import drawables.Sprite;

import engine.IsometricGame;
import engine.SSActivity;

import java.util.ArrayList;

public class Icon extends SpriteHolder {
	
	private SpriteHolder object;
	private String imagePath;
	private int frames = 1;
	private int currentFrame = 1;
	private ArrayList<Image> frameImages;
	private Timer timer;
	
	public Icon(SpriteHolder object) {
		this.object = object;
		if (object.getIconScale() != 1) {
			this.scale(object.getIconScale(), object.getIconScale());
		}
		timer = new Timer();
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	
	@Override
	public int getX() {		
		return object.getIconLocationX(getWidth());
	}

	
	@Override
	public int getY() {				
		return object.getIconLocationY(getHeight());
	}

	
	@Override
	public int getZindex() {
		return object.getZindex();
	}


	@Override
	public int getZpriority() {
		return object.getZpriority() + 10;
	}
	
	
	public boolean isVisible() {
		return IsometricGame.viewType == SSActivity.ViewType.SURFACES ? false : super.isVisible();
	}
	
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		if (frameImages != null) {
			int frameLength = 800;
			int numFrames = frameImages.size();
			if (timer == null) timer = new Timer();
			// Each frame lasts 800 / numFrames ms, so four frames show 200 ms each; the size check
			// covers a cleared list, and the timer is recreated after remove() has nulled it.
			if (numFrames > 0 && timer.getProgressMillis() > frameLength / numFrames) { 
				currentFrame = ((currentFrame + 1) % numFrames);				
				this.setSprite(frameImages.get(currentFrame));
				timer.start();
			}			
		}
	}
	
	
	
	public void remove() {
		if (frameImages != null) frameImages.clear();
		frameImages = null;
		timer = null;
		this.setSprite(null);
	}
	
	
	public void setImagePath(String imagePath) {
		this.setImagePath(imagePath, 1);
	}
	public void setImagePath(String imagePath, int frames) {
		
		// Clearing a set path shows the transparent image; otherwise images reload only when the
		// path changes, ignoring case, or the frame count changes.
		if (this.imagePath != null && imagePath == null) {
			this.setSprite(Image.fromCache("images/icon_transparent.png"));
			if (frameImages != null) frameImages.clear();
		}
		else if (this.imagePath == null || !this.imagePath.equalsIgnoreCase(imagePath) || frames != this.frames) {
			if (frames > 1) {
				frameImages = new ArrayList<Image>();
				for (int i = 1; i <= frames; i++) {
					// Frame files add _fN before .png, so icon.png with three frames loads
					// icon_f1.png to icon_f3.png.
					frameImages.add(Image.fromCache(imagePath.replace(".png", "_f" + i + ".png")));
				}				
				this.setSprite(frameImages.get(0));
				currentFrame = 0;
			} else {
				this.setSprite(Image.fromCache(imagePath));
				if (frameImages != null) frameImages.clear();
			}
			
		}		
		this.imagePath = imagePath;
		this.frames = frames;
		this.setVisible(true);
	}
	
	
	public void setSprite(Sprite sprite) {
		// Null becomes the transparent image, and a sprite with the same identifier as the current
		// one is not set again.
		if (sprite == null) {
			super.setSprite(Image.fromCache("images/icon_transparent.png"));
		} else if (this.sprite == null || sprite.getIdentifier() == null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {
			super.setSprite(sprite);
		}
	}	
	

	
}
