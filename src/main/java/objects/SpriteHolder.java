/*
 * Wraps a drawable sprite with a position, scale, mirroring, visibility and z-ordering, plus an
 * optional MoveModifier that supplies the position instead of the stored coordinates while it is
 * set. Giving a holder with no layer a sprite that has an identifier registers the holder with the
 * Scene and records the layer Scene picks for it. Colour variants are made lazily by filtering the
 * current Image and are cached beside the first image seen, so restoreOriginal can switch back.
 * The inner ProfitLabels class draws a vertical stack of label bitmaps into one sprite. A second,
 * initially hidden holder carries that sprite, rises 50 in y when animated and clears itself once
 * the motion finishes.
 */
package objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e3roid.drawable.texture.AssetTexture;

import common.F;
import common.Rectangle;

import drawables.BitmapSprite;
import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import java.util.ArrayList;

public class SpriteHolder {
	
	/**
	 * Should be assigned through setSprite so that width, height and layer stay in step with it.
	 */
	public Sprite sprite;
	public MoveModifier moveModifier;
	public boolean visible = true;
	public boolean mirror = false;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	protected Image imageRed;
	protected Image imageGray;
	protected Image imageGreen;
	protected Image imageBlue;
	protected Image imageSemiTrans;
	protected Image imageOriginal;
	
	private boolean isPreloadingRequired = false;
	private boolean paintWhenOutsideViewport = false;
	/**
	 * Cached result of the last full viewport test, returned while nothing has moved.
	 */
	private boolean isWithinViewport = true;
	/**
	 * Set by setLocation when the coordinates really change, and cleared by isWithinViewport after
	 * it recomputes.
	 */
	private boolean locationChanged = true;
	/**
	 * Becomes true on the first onSceneUpdate that finds a modifier set; nothing here resets it.
	 */
	private boolean hasMoved = false;
	private boolean enableGlTextureDelete = true;
	
	private int currentFrame = 0;
	/**
	 * Starts at -1000 until setLocation is called, and is ignored whenever moveModifier is set.
	 */
	private int x = -1000;
	private int y = -1000;
	/**
	 * Unscaled size of the current sprite; a width of 0 means no sprite, which makes getWidth
	 * return 0 and isWithinViewport return false.
	 */
	private int width = 0;
	private int height = 0;
	private int zIndex = 0;
	private int zPriority = 0;
	
	private ProfitLabels profitLabels;
	/**
	 * Assigned once by setSprite; non-null means the holder was added to the Scene, and the z
	 * setters use it to decide whether a re-sort is needed.
	 */
	private Layer layer;

	public void animateProfitLabels() {
		if (profitLabels != null) {
			profitLabels.animate();
		}
	}
	
	public void checkProfitLabels() {
		if (profitLabels != null) {
			profitLabels.check();
		}
	}
	
	/**
	 * Also drops the recorded original, so the next make call treats whatever sprite is current as
	 * the original.
	 */
	public void clearCache() {
		this.imageRed = null;
		this.imageGray = null;
		this.imageGreen = null;
		this.imageBlue = null;
		this.imageSemiTrans = null;
		this.imageOriginal = null;
	}
	
	public void clearProfitLabels() {
		if (this.profitLabels != null) {
			this.profitLabels.clear();
		}
		this.profitLabels = null;
	}

	
	/**
	 * The old labels are cleared first so their floating holder leaves the Scene before it is
	 * replaced.
	 */
	public void createLabels(ArrayList<ProfitLabel> labels) {
		if (this.profitLabels != null) {
			this.profitLabels.clear();
		}
		this.profitLabels = new ProfitLabels(labels, this);
	}
	
	public void createSprite(String file) {
		this.setSprite(Image.fromCache(file));
	}
	
	public boolean enableGlTextureDelete() {
		return this.enableGlTextureDelete;
	}

	@Override
	public void finalize() {
		// Any Throwable from the Scene removal or the label cleanup is swallowed.
		try {
			Scene.remove(this);
			if (this.profitLabels != null) {
				this.profitLabels.clear();
			}
			this.profitLabels = null;
			this.moveModifier = null;
			this.imageRed = null;
			this.imageGray = null;
			this.imageGreen = null;
			this.imageBlue = null;
			this.imageSemiTrans = null;
			this.imageOriginal = null;
			this.sprite = null;
			super.finalize();
		} catch (Throwable e) {}
	}
	
	public int getCurrentFrame() {
		return this.currentFrame;
	}
	
	public int getHeight() {
		// The stored height is scaled and truncated, e.g. 40 with scaleY 1.5 gives 60; the result
		// is 0 whenever width is 0.
		return this.width == 0 ? 0 : (int) ((float) this.height * this.scaleY);
	}
	
	public int getIconLocationX(int width) {
		// Centres an item of the given width, e.g. x 100, own width 64 and item width 20 give 100
		// + 22 = 122.
		return this.getX() + (this.getWidth() - width) / 2; 
	}
	
	public int getIconLocationY(int height) {
		// The height argument is not used; the result is the vertical middle, e.g. y 50 and height
		// 40 give 70.
		int imgHeight = this.getHeight();
		return this.getY() + ((imgHeight / 2));
	}
	
	public float getIconScale() {
		return 1f;
	}

	public Layer getLayer() {
		return this.layer;
	}
	
	public MoveModifier getMoveModifier() {
		return this.moveModifier;
	}
	
	public Rectangle getNonScaledBounds() {
		return new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
	}
	
	public float getScaleX() {
		return this.scaleX;
	}
	
	public float getScaleY() {
		return this.scaleY;
	}
	
	public Sprite getSprite() {
		return this.sprite;
	}
	
	public int getWidth() {
		return this.width == 0 ? 0 : (int) ((float) this.width * this.scaleX);
	}
	
	public int getX() {
		return this.moveModifier != null ? this.moveModifier.getX() : this.x;
	}
	
	public int getY() {
		return this.moveModifier != null ? this.moveModifier.getY() : this.y;
	}
	
	public int getZindex() {
		return this.zIndex;
	}
	
	public int getZpriority() {
		return this.zPriority;
	}
	
	public boolean hasMoved() {
		return this.hasMoved;
	}
	
	public boolean isMirrored() {
		return this.mirror;
	}
	
	public boolean isPreloadingRequired() {
		return this.isPreloadingRequired;
	}
	
	public boolean isScaled() {
		return this.scaleX != 1.0f || this.scaleY != 1.0f;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public boolean isWithinViewport(boolean enforce, int viewportX, int viewportY, int viewportScaledWidth, int viewportScaledHeight) {
		
		// Sprite may not exist.
		if (this.width == 0 || this.height == 0) {
			// A zero size occurs after setSprite(null) or before any sprite is set.
			return false;
		}
		
		// Is allowed to paint outside of the scene?
		if (this.paintWhenOutsideViewport) {
			return true;
		}
		
		// Check if something has moved or if viewport has moved.
		if (!enforce && !this.locationChanged) {
			return this.isWithinViewport;
		}
		
		// Bounds enlarged by a quarter of the size on each side.
		int x = this.moveModifier != null ? this.moveModifier.getX() : this.getX();
		int y = this.moveModifier != null ? this.moveModifier.getY() : this.getY();
		int fx1 = x - (this.width / 4);
		int fx2 = fx1 + (this.width + (this.width / 2));
		int fy1 = y - (this.height / 4);
		int fy2 = fy1 + (this.height + (this.height / 2));
		
		// Negative viewport offsets are flipped to positive, then width and height become far-edge
		// coordinates, e.g. viewportX -200 with width 800 gives left 200 and right 1000.
		if (viewportX <= 0) {
			viewportX = 0 - viewportX;
		}
		
		if ((viewportX + viewportScaledWidth) <= 0) {
			viewportScaledWidth = 0 - (viewportX + viewportScaledWidth);
		} else {
			viewportScaledWidth = viewportX + viewportScaledWidth;
		}

		if (viewportY <= 0) {
			viewportY = 0 - viewportY;
		}
		
		if ((viewportY + viewportScaledHeight) <= 0) {
			viewportScaledHeight = 0 - (viewportY + viewportScaledHeight);
		} else {
			viewportScaledHeight = viewportY + viewportScaledHeight;
		}

		// True when fx1 lies in the horizontal span, when fx2 and fy1 both lie inside, when fy2
		// lies in the vertical span, or when the box covers the whole span on either axis.
		this.isWithinViewport = ((fx1 >= viewportX && fx1 <= viewportScaledWidth) || 
				(fx2 >= viewportX &&
				fx2 <= viewportScaledWidth &&
				fy1 >= viewportY &&
				fy1 <= viewportScaledHeight) || 
				(fy2 >= viewportY && fy2 <= viewportScaledHeight) || 
				(fx1 <= viewportX && fx2 >= viewportScaledWidth) || 
				(fy1 <= viewportY && fy2 >= viewportScaledHeight));
		
		// Lets later calls with enforce false reuse the result until setLocation reports a change.
		this.locationChanged = false;
		
		return this.isWithinViewport;
	}
	
	/**
	 * The first variant call records the current Image as the original; the filter is applied to
	 * the current sprite, which may already be another variant; other sprite types are ignored.
	 */
	public void makeBlue() {
		if (this.sprite instanceof Image) {
			Image image = (Image) this.sprite;
			if (this.imageOriginal == null) {
				this.imageOriginal = image;
			}
			if (this.imageBlue == null) {
				this.imageBlue = image.applyFilter(AssetTexture.Filter.BLUE);
			}
			if (this.getSprite() != this.imageBlue) {
				this.setSprite(this.imageBlue);
			}
		}
	}
	
	/**
	 * Same caching pattern as makeBlue: each filtered image is built once and reused until
	 * clearCache.
	 */
	public void makeGray() {
		if (this.sprite instanceof Image) {
			Image image = (Image) this.sprite;
			if (this.imageOriginal == null) {
				this.imageOriginal = image;
			}
			if (this.imageGray == null) {
				this.imageGray = image.applyFilter(AssetTexture.Filter.GRAY);
			}
			if (this.getSprite() != this.imageGray) {
				this.setSprite(this.imageGray);
			}
		}
	}
	
	public void makeGreen() {
		if (this.sprite instanceof Image) {
			Image image = (Image) this.sprite;
			if (this.imageOriginal == null) {
				this.imageOriginal = image;
			}
			if (this.imageGreen == null) {
				this.imageGreen = image.applyFilter(AssetTexture.Filter.GREEN);
			}
			if (this.getSprite() != this.imageGreen) {
				this.setSprite(this.imageGreen);
			}
		}
	}
	
	/**
	 * Same caching pattern; setSprite is skipped when the red image is already showing.
	 */
	public void makeRed() {
		if (this.sprite instanceof Image) {
			Image image = (Image) this.sprite;
			if (this.imageOriginal == null) {
				this.imageOriginal = image;
			}
			if (this.imageRed == null) {
				this.imageRed = image.applyFilter(AssetTexture.Filter.RED);
			}
			if (this.getSprite() != this.imageRed) {
				this.setSprite(this.imageRed);
			}
		}
	}
	
	public void makeSemiTransparent() {
		if (this.sprite instanceof Image) {
			Image image = (Image) this.sprite;
			if (this.imageOriginal == null) {
				this.imageOriginal = image;
			}
			if (this.imageSemiTrans == null) {
				this.imageSemiTrans = image.applyFilter(AssetTexture.Filter.SEMI_TRANSPARENT);
			}
			if (this.getSprite() != this.imageSemiTrans) {
				this.setSprite(this.imageSemiTrans);
			}
		}
	}
	
	public void mirror() {
		this.mirror = !this.mirror;
	}
	
	public void onRemoveFromScene() {
		this.clearProfitLabels();
	}
	
	/**
	 * Once a modifier finishes, its afterMoveModifier is installed and started through
	 * setMoveModifier, which chains moves one after another.
	 */
	public void onSceneUpdate() {
		if (!this.hasMoved && this.moveModifier != null) {
			this.hasMoved = true;
		}
		if (this.moveModifier != null && this.moveModifier.isFinished() && 
				this.moveModifier.afterMoveModifier != null) {
			this.setMoveModifier(this.moveModifier.afterMoveModifier);
		}
	}
	
	/**
	 * Does nothing until a make call has recorded an original.
	 */
	public void restoreOriginal() {
		if (this.sprite instanceof Image && this.imageOriginal != null) {
			if (this.getSprite() != this.imageOriginal) {
				this.setSprite(this.imageOriginal);
			}
		}
	}
	
	public void scale(float x, float y) {
		this.scaleX = x;
		this.scaleY = y;
	}

	public void setEnableGlTextureDelete(boolean remove) {
		this.enableGlTextureDelete = remove;
	}

	public void setFrame(int frameNumber) {
		this.currentFrame = frameNumber;
	}

	public void setLocation(int x, int y) {
		// The |= keeps the flag set when an earlier change has not yet been consumed by
		// isWithinViewport.
		this.locationChanged |= (this.x != x || this.y != y);
		this.x = x;
		this.y = y;
	}
	
	public void setMirrored(boolean isMirrored) {
		this.mirror = isMirrored;
	}
	
	public void setMoveModifier(MoveModifier mod) {
		// A null modifier is stored without being started, so getX and getY fall back to the
		// stored coordinates.
		this.setMoveModifier(mod, mod != null);
	}

	public void setMoveModifier(MoveModifier mod, boolean start) {
		this.moveModifier = mod;
		if (start) {
			this.moveModifier.start();
		}
	}

	public void setPaintWhenOutsideViewport(boolean paint) {
		this.paintWhenOutsideViewport = paint;
	}

	public void setPreloadingRequired(boolean isPreloadingRequired) {
		this.isPreloadingRequired = isPreloadingRequired;
	}

	public void setSprite(Sprite sprite) {
		// A null sprite zeroes the size but keeps the previous sprite reference and layer.
		if (sprite == null) {
			this.width = 0;
			this.height = 0;
		} else {
			// When the new sprite's identifier equals the current one, the stored size is kept.
			if (this.sprite == null || sprite.getIdentifier() == null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {
				this.width = sprite.getWidth();
				this.height = sprite.getHeight();
			}
			if (sprite != null && sprite.getIdentifier() != null) {
				// Only the first sprite with an identifier registers the holder; later sprites
				// never add it to the Scene again.
				if (this.layer == null) {
					this.layer = Scene.getLayer(sprite);
					Scene.add(this);
				}
			}
			this.sprite = sprite;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setZindex(int z) {
		this.setZindex(z, true);
	}
	
	/**
	 * A re-sort is requested only when the value changes and the holder has a layer; passing false
	 * lets callers skip it.
	 */
	public void setZindex(int z, boolean sort) {
		int lastZ = this.zIndex;
		this.zIndex = z;
		if (sort && z != lastZ && this.layer != null) {
			Scene.forceSortOnNextDraw();
		}
	}

	public void setZpriority(int z) {
		int lastZ = this.zPriority;
		this.zPriority = z;
		if (z != lastZ && this.layer != null) {
			Scene.forceSortOnNextDraw();
		}
	}
	
	/**
	 * unit is the holder the labels are placed over; holder is the separate floating holder that
	 * carries the combined label sprite.
	 */
	public class ProfitLabels {
		
		private SpriteHolder unit;
		private ArrayList<ProfitLabel> labels;
		private SpriteHolder holder;
		private BitmapSprite sprite;
		
		public ProfitLabels(ArrayList<ProfitLabel> labels, SpriteHolder unit) {
			this.unit = unit;
			this.labels = labels;
			this.createSprites();
		}
		
		/**
		 * Does nothing until createSprites has produced a holder; it shows the holder and starts
		 * its upward move.
		 */
		public void animate() {
			if (this.holder != null && this.holder.moveModifier != null) {
				this.holder.setVisible(true);
				this.holder.moveModifier.start();
			}
		}
		
		/**
		 * Hides and clears the labels once the upward move has finished.
		 */
		public void check() {
			if (this.holder != null && this.holder.getMoveModifier() != null && this.holder.getMoveModifier().isFinished()) {
				this.holder.setVisible(false);
				this.clear();
			}
		}
		
		/**
		 * A second call finds labels and holder null and does nothing; the removed holder's size
		 * is zeroed, so it also fails viewport tests.
		 */
		public void clear() {
			if (this.labels != null) {
				for (ProfitLabel label : this.labels) {
					if (label != null) {
						label.clear();
					}
				}
				if (this.labels != null) {
					this.labels.clear();
				}
			}
			if (this.holder != null) {
				Scene.remove(this.holder);
				this.holder.setSprite(null);
				this.holder.setVisible(false);
			}
			this.labels = null;
			this.holder = null;
		}
		
		public void createSprites() {
			
			// An empty list leaves holder null, so animate and check do nothing.
			if (this.labels.size() <= 0) {
				return;
			}
			
			LinearLayout topLayout = new LinearLayout(GameActivity.instance);
			topLayout.setOrientation(LinearLayout.VERTICAL);
			int addedLabels = 0;
			String identifier = "";
			ImageView icon;
			
			// Labels without a bitmap are skipped; the identifier joins "#" and the identifier of
			// each label that is drawn.
			for (ProfitLabel profitLabel : this.labels) {
				if (profitLabel.getBitmap() != null) {
					identifier += "#" + profitLabel.getIdentifier();
					icon = new ImageView(GameActivity.instance);
					icon.setImageBitmap(profitLabel.getBitmap());
					topLayout.addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					addedLabels++;
				}
			}
			
			if (addedLabels > 0) {
				topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// UNSPECIFIED specs give the natural size of the stack, and layout must run before
				// draw so the children are positioned.
				topLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, 
						View.MeasureSpec.UNSPECIFIED));
				if (topLayout.getMeasuredWidth() > 0 && topLayout.getMeasuredHeight() > 0) {
					Bitmap bitmap = F.createTransparentImage(topLayout.getMeasuredWidth(), topLayout.getMeasuredHeight());
					topLayout.layout(0, 0, topLayout.getMeasuredWidth(), topLayout.getMeasuredHeight());
					if (bitmap != null && !bitmap.isRecycled()) {
						try {
							final Canvas canvas = new Canvas(bitmap);
							topLayout.draw(canvas);
							this.sprite = new BitmapSprite(bitmap, "/label_" + identifier, false);
							final ProfitLabels pl = this;
							// This anonymous holder clears the labels itself once it has moved and
							// its modifier has finished, even if check is never called.
							this.holder = new SpriteHolder() {
								@Override
								public void onSceneUpdate() {
									super.onSceneUpdate();
									if (pl.holder != null && pl.holder.hasMoved && 
											pl.holder.moveModifier != null && pl.holder.moveModifier.isFinished()) {
										pl.clear();
									}
								}
							};
							this.holder.setVisible(false);
							this.holder.setSprite(this.sprite);
							// Centred horizontally over the unit and placed one fifth of the way
							// down it, e.g. unit y 100 and height 50 with label height 20 give 100
							// + 10 - 10 = 100.
							int labelX = this.unit.getX() + (((this.unit.getWidth() - this.holder.getWidth())) / 2);
							int labelY = this.unit.getY() + (this.unit.getHeight() / 5) - (this.holder.getHeight() / 2);
							this.holder.setLocation(labelX, labelY);
							// The move goes from the start point to 50 lower in y with duration
							// 2000, and is not started until animate.
							this.holder.setMoveModifier(new MoveModifier(labelX, labelY, labelX, labelY - 50, 2000), false);
						} catch (Exception e) {
							F.debug(e);
						}
					}
				}
			}

		}
		
		@Override
		public void finalize() {
			// Releases the labels and removes the floating holder from the Scene before the
			// superclass finalizer runs.
			this.clear();
			try {
				super.finalize();
			} catch (Throwable e) {}
		}
	}

}
