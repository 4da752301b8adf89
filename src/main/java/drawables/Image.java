/*
 * Wraps an asset texture as a drawable rectangle that can also act as a horizontal strip of
 * equal-width animation frames. The constructor measures one frame, centers rotation and scaling
 * on it, and builds client-side vertex, index and texture-coordinate buffers. onLoadSurface then
 * takes a GL context to create buffer names and upload the vertices, the texture and the
 * coordinates. For multi-frame images, setFrame swaps in a per-frame coordinate buffer held in
 * bufferCache, and single-frame images are shared through a static cache keyed by asset path.
 */
package drawables;

import android.annotation.SuppressLint;

import com.e3roid.drawable.texture.AssetTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("UseSparseArrays")
public class Image extends AssetTexture implements Sprite {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int RECTANGLE_POINTS = 4;
	/**
	 * Corner order used by both the vertex and the coordinate buffers.
	 */
	protected static final short[] RECTANGLE_INDICE = new short[] { 0, 1, 2, 3 };

	/**
	 * Maps an asset path to the single-frame Image built for it; only the constructor adds
	 * entries, and only clearCache empties it.
	 */
	private static HashMap<String, Image> cache = new HashMap<String, Image>();

	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer coordBuffer;
	/**
	 * Per-frame texture-coordinate buffers keyed by frame index, each with its own GL buffer name;
	 * see reloadTile.
	 */
	private HashMap<Integer, FastFloatBuffer> bufferCache = new HashMap<Integer, FastFloatBuffer>();

	/**
	 * GL buffer names: index 0 holds vertex data and index 1 the element indices.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];
	protected boolean removed = false;
	protected boolean visible = true;
	protected boolean enablerotation = true;
	protected boolean enablescaling = true;
	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected int zIndex = 0;

	protected int frames = 1;
	/**
	 * GL name for texture coordinates; for multi-frame images setFrame keeps it equal to the
	 * active frame buffer's name.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = new float[] { 1f, 1f, 1f, 1f };

	protected float[] translateParams = new float[] { 0, 0, 0 };
	protected float[] rotateParams = new float[] { 0, 0, 0, 2 };
	protected float[] scaleParams = new float[] { 1, 1, 0, 0 };
	protected float[] rotateCenter = new float[] { 0, 0 };
	protected float[] scaleCenter = new float[] { 0, 0 };

	private final int[] GENERATED_TILED_ID = new int[1];
	private int currentFrame = 0;
	private String assetPath;

	public static void clearCache() {
		cache.clear();
	}

	public static Image fromCache(String assetPath) {
		return fromCache(assetPath, 1);
	}

	/**
	 * A cached entry is returned whatever frames is passed; otherwise a new image is built, and
	 * the constructor caches it only when frames is 1.
	 */
	public static Image fromCache(String assetPath, int frames) {
		Image image;
		if (cache.containsKey(assetPath)) {
			image = cache.get(assetPath);
		} else {
			image = new Image(assetPath, frames);
		}
		return image;
	}

	private Image(String assetPath) {
		this(assetPath, 1);
	}

	private Image(String assetPath, int frames) {
		super(assetPath, Texture.Option.REPEATING_BILINEAR);
		this.assetPath = assetPath;
		this.frames = frames;

		// Width is split evenly among frames: a 256-pixel strip with 4 frames gives 64, and
		// integer division drops any remainder.
		setSize(getWidth() / frames, getHeight());
		useDefaultRotationAndScaleCenter();
		// The buffers depend on the frame size and currentFrame, so they are built after setSize.
		createBuffers();

		if (frames == 1 && cache.containsKey(assetPath) == false) {
			cache.put(assetPath, this);
		}
	}

	public Image applyFilter(Filter filter) {
		// Loads the same asset and frame count; its identifier gets a suffix from the filter's
		// hash so it differs from the unfiltered texture.
		Image image = new Image(assetPath, frames) {
			private String id = null;

			@Override
			public String getIdentifier() {
				// Built on first call and then kept, so it reflects the filter assigned after
				// construction.
				if (id == null) {
					id = super.getIdentifier() + "_filter" + this.filter.hashCode();
				}
				return id;
			}
		};
		// Only the index is copied; the copy's coordinate buffer was built for frame 0 and changes
		// only through createBuffers or setFrame.
		image.currentFrame = currentFrame;
		image.filter = filter;
		return image;
	}

	protected void checkGLError(GL10 gl) {
		int errorID = gl.glGetError();
		if (errorID != 0) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(errorID));
		}
	}

	protected void createBuffers() {
		// Corners are (x,y), (x,y+height), (x+width,y+height), (x+width,y); the coordinates below
		// follow the same corner order.
		vertexBuffer = FastFloatBuffer.createBuffer(new float[] { x, y, z, x, y + height, z, x + width, y + height, z, x + width, y,
				z });
		indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);
		coordBuffer = FastFloatBuffer.createBuffer(new float[] { getCoordStartX(), getCoordStartY(), getCoordStartX(), getCoordEndY(),
				getCoordEndX(), getCoordEndY(), getCoordEndX(), getCoordStartY() });
	}

	/**
	 * Ignores anything the superclass finalizer throws, so the local buffers are still cleared.
	 */
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		if (this.bufferCache != null)
			this.bufferCache.clear();
		if (this.vertexBuffer != null)
			vertexBuffer.clear();
		if (this.coordBuffer != null)
			coordBuffer.clear();
		if (this.indiceBuffer != null)
			indiceBuffer.clear();

		this.bufferCache = null;
		this.vertexBuffer = null;
		this.coordBuffer = null;
		this.indiceBuffer = null;
	}

	@Override
	protected int generateTextureID(GL10 gl10) {
		return super.generateTextureID(gl10);
	}

	public String getAssetPath() {
		return assetPath;
	}

	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	public float getCoordEndX() {
		// Right edge of the current frame: with width 64, frame 2 and getGLWidth() 256, this is
		// 192/256 = 0.75.
		return (float) (width * (currentFrame + 1)) / getGLWidth();
	}

	public float getCoordEndY() {
		// Unflipped, this is height/getGLHeight(); flipped, it becomes 0, which swaps it with
		// getCoordStartY.
		float endY = height;
		if (isFlipped()) {
			endY = height - endY;
		}

		return endY / getGLHeight();
	}

	public float getCoordStartX() {
		// Left edge of the current frame: frame 2 of 64-pixel frames in a 256-wide texture starts
		// at 128/256 = 0.5.
		return (float) (width * currentFrame) / getGLWidth();
	}

	public float getCoordStartY() {
		float endY = 0;
		if (isFlipped()) {
			endY = height - endY;
		}

		return endY / getGLHeight();
	}

	public int getFrameWidth() {
		return width;
	}

	public int getFramesAmount() {
		return frames;
	}

	public int[] getGeneratedHardwareId() {
		return GENERATED_HARDWAREID;
	}

	public int[] getGeneratedTextureBufferId() {
		return GENERATED_TEXTURE_BUFFER_ID;
	}

	public String getIdentifier() {
		return assetPath;
	}

	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	public float[] getLocalCenterCoordinates() {
		// Half of getWidth() and getHeight(); for a 64 by 32 size, this gives (32, 16).
		return new float[] { getWidth() * 0.5f, getHeight() * 0.5f };
	}

	public int getTileHeight() {
		return height;
	}

	public int getTileIndexX() {
		return currentFrame;
	}

	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public int getZindex() {
		return zIndex;
	}

	public boolean isRemoved() {
		return removed;
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer coordBuffer) {
		// A multi-frame buffer has its own GL name and is uploaded once, guarded by its loaded
		// flag; a single-frame buffer is re-uploaded into GENERATED_TEXTURE_BUFFER_ID on every
		// call.
		if (frames > 1) {
			if (coordBuffer.isLoaded() == false) {
				GLHelper.bindBuffer(gl, coordBuffer.getBufferID());
				GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
				coordBuffer.setLoaded(true);
			}
		} else {
			// pass on texture buffer ID as currently no more frames are used.
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);
		}
		// The uploaded buffer becomes current, and setFrame checks it later when it decides
		// whether to delete its name.
		this.coordBuffer = coordBuffer;
	}

	protected void loadVertexBuffer(GL11 gl) {
		GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
		GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);
		GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
		GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, indiceBuffer, GL11.GL_STATIC_DRAW);
	}

	public void onLoadSurface(GL10 gl10) {
		onLoadSurface(gl10, false);
	}

	public void onLoadSurface(GL10 gl10, boolean force) {
		GL11 gl = (GL11) gl10;
		if (force || !isLoaded()) {
			// True only when forced on an already loaded image; the old GL buffers and texture are
			// then released before new names are made.
			boolean reload = force && isLoaded();
			if (reload) {
				unloadBuffer(gl);
			}
			gl.glGenBuffers(GENERATED_HARDWAREID.length, GENERATED_HARDWAREID, 0);
			loadVertexBuffer(gl);

			if (reload) {
				unloadTexture(gl);
			}
			// unloadBuffer clears the loaded flag, so a reload always loads the texture again.
			if (!isLoaded())
				loadTexture(gl);

			// A forced pass empties the per-frame cache, but it deletes those GL names only when
			// the image had been loaded.
			if (force) {
				if (reload) {
					GLHelper.deleteBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
					for (FastFloatBuffer buffer : bufferCache.values())
						GLHelper.deleteBuffer(gl, buffer.getBufferID());
				}
				bufferCache.clear();
			}

			gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
			// The coordinate buffer takes the new name and is marked unloaded, so
			// loadTextureBuffer uploads it once.
			if (frames > 1) {
				coordBuffer.setBufferID(GENERATED_TEXTURE_BUFFER_ID[0]);
				coordBuffer.setLoaded(false);
			}
			loadTextureBuffer(gl, coordBuffer);
		}
	}

	public void onRemove() {
		// Drops only the client buffers; GL names are released through remove and unloadBuffer.
		removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	public void reload() {
		createBuffers();
	}

	public FastFloatBuffer reloadTile(GL11 gl) {
		FastFloatBuffer buffer = null;

		// Each frame index seen for the first time allocates one buffer name.
		if (bufferCache.containsKey(currentFrame)) {
			buffer = bufferCache.get(currentFrame);
		} else {
			// Coordinates come from currentFrame, so the frame must be set first, as setFrame
			// does.
			buffer = FastFloatBuffer.createBuffer(new float[] { getCoordStartX(), getCoordStartY(), getCoordStartX(), getCoordEndY(),
					getCoordEndX(), getCoordEndY(), getCoordEndX(), getCoordStartY() });

			gl.glGenBuffers(1, GENERATED_TILED_ID, 0);
			buffer.setBufferID(GENERATED_TILED_ID[0]);
			bufferCache.put(currentFrame, buffer);
		}

		return buffer;
	}

	public void remove(GL10 gl) {
		super.remove(gl);
	}

	public void setFrame(GL11 gl, int frame) {
		if (this.frames > 1) {
			if (this.currentFrame != frame) {
				// The outgoing buffer's GL name is deleted unless the buffer is one of the cached
				// per-frame buffers, which are kept for reuse.
				if (coordBuffer != null && !bufferCache.containsValue(coordBuffer))
					GLHelper.deleteBuffer(gl, coordBuffer.getBufferID());
				this.currentFrame = frame;
				loadTextureBuffer(gl, reloadTile(gl));
			}

			if (coordBuffer != null) {
				// Keeps the texture-buffer name in step with the active frame buffer, even when
				// the frame did not change.
				GENERATED_TEXTURE_BUFFER_ID[0] = coordBuffer.getBufferID();
			}
		}
	}

	public void setRotationAndScaleCenter(float localPointX, float localPointY) {
		setRotationCenter(localPointX, localPointY);
		setScaleCenter(localPointX, localPointY);
	}

	public void setRotationCenter(float localPointX, float localPointY) {
		rotateCenter[0] = localPointX;
		rotateCenter[1] = localPointY;
	}

	public void setScaleCenter(float localPointX, float localPointY) {
		scaleCenter[0] = localPointX;
		scaleCenter[1] = localPointY;
	}

	public void setZindex(int zIndex) {
		this.zIndex = zIndex;
	}

	protected void unload(GL10 gl) {
		// A reusable texture stays in GL memory; the loaded flag is cleared in every case.
		if (!isReusable() && isLoaded()) {
			unloadTexture(gl);
		}
		setLoaded(false);
	}

	public void unloadBuffer(GL11 gl) {
		// A name of 0 was never generated, so it is skipped.
		if (GENERATED_HARDWAREID[0] > 0) {
			GLHelper.deleteBuffer(gl, GENERATED_HARDWAREID[0]);
		}
		if (GENERATED_HARDWAREID[1] > 0) {
			GLHelper.deleteElementBuffer(gl, GENERATED_HARDWAREID[1]);
		}

		setLoaded(false);
	}

	public void unloadTexture(GL10 gl) {
		super.unloadTexture(gl);
	}

	public void useDefaultRotationAndScaleCenter() {
		float[] points = getLocalCenterCoordinates();
		setRotationAndScaleCenter(points[0], points[1]);
	}
}
