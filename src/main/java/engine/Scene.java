/*
 * Draws all registered sprite holders each frame through OpenGL ES 1.1, using only static state.
 * Adds and removes are queued and applied at the start of each unpaused onDraw. After that, the
 * list is re-sorted by layer, z-index, z-priority and sprite identifier. The first unpaused draw
 * is a preload pass: it paints every sprite at the origin and reports progress to
 * LoadingScreenProgress. Later frames draw only visible holders, offset by the viewport scaled by
 * their layer's move speed, and periodically unload unused textures. onPause and onResume toggle
 * drawing, and setLayers must run before getLayer or sorting by layer.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.drawable.texture.Texture;
import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.opengl.GLHelper;

import common.Alert;
import common.F;

import drawables.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import objects.Icon;
import objects.SpriteHolder;

public class Scene implements E3LifeCycle {

	/**
	 * The array position of each layer becomes its index, which sets the draw order between
	 * layers.
	 */
	private static Layer[] layers;
	/**
	 * The last layer in the array that reports isDefault. It stands in for holders with no layer
	 * and for unmatched sprites.
	 */
	private static Layer defaultLayer;

	/**
	 * Timer for texture unloading: the first expiry is 10 s after the loading screen is hidden,
	 * then every 5 s.
	 */
	private static Alert textureAlert;
	
	/**
	 * Loads the sprite's surface and binds its texture, then resets the current matrix to
	 * identity. Any exception is dropped.
	 */
	@SuppressLint("WrongCall")
	private void bindSprite(GL11 gl, Sprite sprite) {
		try {
			sprite.onLoadSurface(gl, false);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTextureID());
			gl.glLoadIdentity();

			// bind the sprite's vertex, texture coordinate and index buffers
			GLHelper.bindBuffer(gl, sprite.getGeneratedHardwareId()[0]);
			GLHelper.vertexZeroPointer(gl);
			GLHelper.bindBuffer(gl, sprite.getGeneratedTextureBufferId()[0]);
			GLHelper.texCoordZeroPointer(gl);
			// Index 1 of the hardware ids holds the element (index) buffer, while index 0 holds
			// the vertices.
			GLHelper.bindElementBuffer(gl, sprite.getGeneratedHardwareId()[1]);
		} catch (Exception e) {
		}
	}

	/**
	 * The GL handle from the latest onDraw, which clear and texture unloading reuse.
	 */
	public static GL11 gl;
	/**
	 * Starts true, so nothing is painted until onResume or setPaused(false).
	 */
	private static boolean paused = true;
	private static boolean viewportChanged = true;
	private static boolean forceSortOnNextDraw = true;

	/**
	 * Frames counted since time was set; fps is recalculated once more than a second has passed.
	 */
	private static long draws = 0;
	private static long time = 0;
	public static long fps = 0;
	public static boolean measureFPS = false;

	/**
	 * Set after the first completed drawing pass and not reset here.
	 */
	public static boolean fullPaintJobDone = false;
	
	private static int prev_viewport_x;
	private static int prev_viewport_y;
	private static int prev_viewport_width;
	private static int prev_viewport_height;

	private static int viewport_x;
	private static int viewport_y;
	private static int viewport_width;
	private static int viewport_height;

	/**
	 * Viewport offset scaled by layer move speed, for example viewport_x 200 with speed 0.5 gives
	 * 100.
	 */
	private static int scene_x;
	private static int scene_y;

	/**
	 * The sorted draw list, changed only inside onDraw. add and remove fill the two queues below.
	 */
	private static ArrayList<SpriteHolder> holders = new ArrayList<SpriteHolder>();
	private static ArrayList<SpriteHolder> remove = new ArrayList<SpriteHolder>();
	private static ArrayList<SpriteHolder> add = new ArrayList<SpriteHolder>();

	private static Comparator<SpriteHolder> comparator = new Comparator<SpriteHolder>() {

		private int layerIndex(SpriteHolder holder) {
			Layer layer = (holder.getLayer() != null ? holder.getLayer() : defaultLayer);
			return (layer == null ? -1 : layer.index);
		}

		@Override
		public int compare(SpriteHolder o1, SpriteHolder o2) {
			// A holder without a layer is ordered as the default layer (or below all layers if
			// there is none); equal layers fall through to z-index.
			int layer1 = layerIndex(o1), layer2 = layerIndex(o2);
			if (layer1 < layer2 || layer1 > layer2) {
				return (layer1 < layer2 ? -1 : 1);
			} else if (o1.getZindex() < o2.getZindex() || o1.getZindex() > o2.getZindex()) {
				return (o1.getZindex() < o2.getZindex() ? -1 : 1);
			} else if (o1.getZpriority() < o2.getZpriority() || o1.getZpriority() > o2.getZpriority()) {
				return (o1.getZpriority() < o2.getZpriority() ? -1 : 1);
			} else if (o1.sprite.getIdentifier().compareTo(o2.sprite.getIdentifier()) < 0 || o1.sprite.getIdentifier().compareTo(o2.sprite.getIdentifier()) > 0) {
				return (o1.sprite.getIdentifier().compareTo(o2.sprite.getIdentifier()) < 0 ? -1 : 1);
			}
			return 0;
		}
	};

	/**
	 * Queued; the holder appears on the next onDraw, which also re-sorts.
	 */
	public static void add(SpriteHolder holder) {
		if (holder != null) {
			Scene.add.add(holder);
		}
	}

	/**
	 * Frees the buffers of every holder's sprite but leaves the holders in the list. Errors are
	 * ignored.
	 */
	public static void clear() {
		try {
			if (Scene.gl != null) {
				for (SpriteHolder holder : holders) {
					if (holder != null && holder.sprite != null) {
						holder.sprite.unloadBuffer(Scene.gl);
					}
				}
			}
		} catch (Exception e) {}
	}

	private boolean drawSprite(SpriteHolder holder) {
		// Icons are drawn unconditionally unless the view type is SURFACES. Other holders must be
		// visible and inside the current viewport.
		return (holder instanceof Icon && SSActivity.viewType != SSActivity.ViewType.SURFACES ? true : (!holder.isVisible() ? false : holder.isWithinViewport(viewportChanged, viewport_x, viewport_y, viewport_width, viewport_height)));
	}

	/**
	 * onDraw re-sorts only when holders were added, so a change to an existing holder's layer or
	 * z-order needs this.
	 */
	public static void forceSortOnNextDraw() {
		Scene.forceSortOnNextDraw = true;
	}

	public static ArrayList<SpriteHolder> getHolders() {
		return holders;
	}

	/**
	 * Matches by plain substring, not by regular expression, skipping default layers, so a sprite
	 * "bg_tree" matches a layer with assetRegExp "bg_".
	 */
	public static Layer getLayer(Sprite sprite) {
		for (int i = 0; i < layers.length; i++) {
			if (sprite.getIdentifier().contains(layers[i].assetRegExp) && !layers[i].isDefault()) {
				return layers[i];
			}
		}
		return defaultLayer;
	}

	/**
	 * Scaling is applied around the point (1,1) after translating to x,y. Mirroring flips x,
	 * shifts by the sprite width, and culls front faces because the flip reverses winding.
	 */
	private void paintSprite(GL11 gl, Sprite sprite, int x, int y, float scaleX, float scaleY, boolean mirror) {
		try {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			if (scaleX != 1 || scaleY != 1) {
				gl.glTranslatef(1, 1, 0);
				gl.glScalef(scaleX, scaleY, 1);
				gl.glTranslatef(-1, -1, 0);
			}

			if (mirror) {
				gl.glScalef(-1f, 1f, 1f);
				gl.glTranslatef(-sprite.getWidth(), 0, 0);
				gl.glCullFace(GL10.GL_FRONT);
			}

			// Draws the quad as a four-index triangle fan from the bound element buffer.
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, 0);
			gl.glPopMatrix();
			if (mirror) {
				gl.glTranslatef(sprite.getWidth(), 0, 0);
				// Restores back-face culling for the next sprite.
				gl.glCullFace(GL10.GL_BACK);
				gl.glScalef(-1f, 1f, 1f);
			}
			GLHelper.checkError(gl);
		} catch (Exception e) {
		}
	}

	public static void remove(SpriteHolder holder) {
		if (holder != null) {
			Scene.remove.add(holder);
			// Also cancels a pending add, so adding then removing before the next draw leaves the
			// holder out.
			Scene.add.remove(holder);
		}
	}

	/**
	 * Assigns each layer its array position as index; if several are default, the last one wins.
	 */
	public static void setLayers(Layer[] layers) {
		Scene.layers = layers;
		for (int i = 0; i < Scene.layers.length; i++) {
			Layer layer = Scene.layers[i];
			layer.index = i;
			if (layer.isDefault()) {
				defaultLayer = layer;
			}
		}
	}

	public static void setPaused(boolean paused) {
		Scene.paused = paused;
	}

	private void unbindSprite(GL11 gl) {
		GLHelper.bindBuffer(gl, 0);
		GLHelper.bindElementBuffer(gl, 0);
	}

	
	public static void update()	{
		update(false);
	}

	/**
	 * Skipped while the loading screen shows or loading is incomplete, unless force is true.
	 */
	public static void update(boolean force) {
		if (force || (holders != null && !GameActivity.isLoadingscreenVisible() && GameActivity.isLoadingCompleted())) {
			try {					
				for (int i = 0; i< holders.size(); i++) {
					// Re-checks the size in case the list shrinks between the loop test and get.
					if (i < holders.size()) {
						SpriteHolder holder = holders.get(i);
						if (holder != null) holder.onSceneUpdate();
					}
				}
			} catch(Exception e) {
				F.debug(e);
			}
		}
	}

	@Override
	public void finalize() {
		try {
			clear();
			super.finalize();
		} catch (Throwable e) {}
	}

	public int getEventX(MotionEvent me, int view_x, float viewportWidth) {
		return getEventX(me, view_x, viewportWidth, 0);
	}

	public int getEventX(MotionEvent me, int view_x, float viewportWidth, int pointerIndex) {
		float dx = me.getX(pointerIndex) - view_x;
		// Converts a touch x to engine units, for example x 300, view_x 100, engine width 800,
		// viewportWidth 400 gives 200 * 2 = 400.
		return (int) (engine.getWidth() / viewportWidth * dx);
	}

	public int getEventY(MotionEvent me, int view_y, float viewportHeight) {
		return getEventY(me, view_y, viewportHeight, 0);
	}

	public int getEventY(MotionEvent me, int view_y, float viewportHeight, int pointerIndex) {
		float dy = me.getY(pointerIndex) - view_y;
		return (int) (engine.getHeight() / viewportHeight * dy);
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	public void onDispose() {
		clear();
	}

	/**
	 * True until the first unpaused draw finishes its pass.
	 */
	private static boolean preloadingNeeded = true;

	public void onDraw(GL10 _gl) {
		gl = (GL11) _gl;

		GameActivity.updateTimePassedMillis();
		
		// After preloading, nothing is drawn while the loading screen is visible.
		if (preloadingNeeded || !GameActivity.isLoadingscreenVisible()) {
			
			if (!GameActivity.isLoadingscreenVisible()) {
				if (textureAlert == null) {
					textureAlert = Alert.setRelativeExpirationSeconds(10);
				}
				if (textureAlert.isExpired()) {
					Texture.unloadUnusedTextures(Scene.gl);
					textureAlert = Alert.setRelativeExpirationSeconds(5);
				}
			}

			if (measureFPS) {
				if (time == 0) {
					time = System.currentTimeMillis();
				}
				draws++;
			}

			if (!paused) {

				viewport_x = Engine.viewport.x;
				viewport_y = Engine.viewport.y;
				viewport_width = Engine.viewport.width;
				viewport_height = Engine.viewport.height;

				// Compares against the previous frame so isWithinViewport knows whether the
				// viewport moved.
				if (viewport_x == prev_viewport_x && viewport_y == prev_viewport_y && viewport_width == prev_viewport_width && viewport_height == prev_viewport_height) {
					viewportChanged = false;
				} else {
					viewportChanged = true;
					prev_viewport_x = viewport_x;
					prev_viewport_y = viewport_y;
					prev_viewport_width = viewport_width;
					prev_viewport_height = viewport_height;
				}

				Scene.gl.glClearColor(0, 0, 0, 1);
				Scene.gl.glClear(GL11.GL_COLOR_BUFFER_BIT);

				

				// ModelViewMatrix
				GLHelper.switchToModelViewMatrix(Scene.gl);

				try {
					boolean resort = false;

					// Each queue is copied and cleared before being applied. Removals run before
					// additions, so a holder queued in both ends up in the list.
					if (remove != null && remove.size() > 0) {
						ArrayList<SpriteHolder> copied = new ArrayList<SpriteHolder>();
						copied.addAll(remove);
						remove.clear();
						for (SpriteHolder holder : copied) {
							if (holder != null) {
								holders.remove(holder);
							}
						}
						copied.clear();
					}

					if (Scene.add  != null && Scene.add.size() > 0) {
						ArrayList<SpriteHolder> copied = new ArrayList<SpriteHolder>();
						copied.addAll(Scene.add);
						Scene.add.clear();
						for (SpriteHolder holder : copied) {
							if (holder != null) {
								resort = true;
								holders.add(holder);
							}
						}
						copied.clear();
					}

					if (resort || forceSortOnNextDraw) {
						Collections.sort(holders, comparator);
						forceSortOnNextDraw = false;
					}

					String lastIdentifier = null;
					int size = holders.size();
					for (int i = 0; i < size; i++) {
						SpriteHolder holder = holders.get(i);

						// Every texture-backed sprite is marked alive each frame, including those
						// not drawn.
						if (holder.sprite != null && holder.sprite instanceof Texture) {
							((Texture) holder.sprite).keepAlive();
						}

						// During preload, every holder with a sprite is painted regardless of
						// visibility.
						if (holder.sprite != null && (preloadingNeeded || drawSprite(holder))) {
							scene_x = (int) (viewport_x * (holder.getLayer() == null ? 1 : holder.getLayer().getMoveSpeed()));
							scene_y = (int) (viewport_y * (holder.getLayer() == null ? 1 : holder.getLayer().getMoveSpeed()));

							// rebind only when the texture differs from the previous sprite's
							String identifier = holder.sprite.getIdentifier();
							// Rebinds only when the identifier changes, compared
							// case-insensitively.
							if(lastIdentifier == null || !lastIdentifier.equalsIgnoreCase(identifier)) {
								unbindSprite(gl);
								bindSprite(gl, holder.sprite);
							}

							if (preloadingNeeded) {
								// For example, i 50 of 200 holders reports 50 * 10000 / 200 =
								// 2500.
								LoadingScreenProgress.setPaintingProgress(i * LoadingScreenProgress.MAX_PROGRESS / holders.size());
								paintSprite(gl, holder.sprite, 0, 0, 1f, 1f, false);
							} else {
								paintSprite(gl, holder.sprite, scene_x + holder.getX(), scene_y + holder.getY(), holder.scaleX, holder.scaleY, holder.mirror);
							}
							
							holder.checkProfitLabels();

							// A mirrored sprite clears the identifier so the next sprite rebinds,
							// which also reloads the identity matrix.
							lastIdentifier = (holder.mirror?null:identifier);
						}
					}
					unbindSprite(gl);
					
					fullPaintJobDone = true;
					
					if (preloadingNeeded) {
						// Marks painting complete even if the list was empty.
						LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
						preloadingNeeded = false;
					}

				} catch (Exception e) {
					F.debug(e);
				}
			}
			if (measureFPS && System.currentTimeMillis() - time > 1000) {
				// For example, 120 draws over 2000 ms gives 60.
				fps = (draws * 1000L / (System.currentTimeMillis() - time));
				time = 0;
				draws = 0;
			}
		}
	}

	protected Engine engine;
	public void onLoadEngine(Engine _engine) {
		engine = _engine;
	}

	@Override
	public void onPause() {
		Scene.paused = true;
	}

	@Override
	public void onResume() {
		Scene.paused = false;
	}
}
