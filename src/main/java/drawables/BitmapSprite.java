/*
 * Draws a textured quad from a bitmap laid out as a horizontal strip of equal-width frames.
 * createBuffers builds vertex, index and texture-coordinate buffers from the position, frame size
 * and current frame. onLoadSurface generates GL11 buffer objects, uploads the buffers, and loads
 * the texture if it is not already loaded. For multi-frame sprites, setFrame swaps in a per-frame
 * coordinate buffer, builds it once and caches it in bufferCache by frame index.
 * GENERATED_TEXTURE_BUFFER_ID[0] then follows the buffer in use, which ties onLoadSurface,
 * setFrame and loadTextureBuffer together.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("UseSparseArrays")
public class BitmapSprite extends BitmapTexture implements Sprite {
	// ------------------------------
	// Const
	// ------------------------------
	/**
	 * 回転や拡大縮小の基準となる軸の定数です。x軸を示します。
	 */
	public static final int AXIS_X = 0;

	/**
	 * 回転や拡大縮小の基準となる軸の定数です。y軸を示します。
	 */
	public static final int AXIS_Y = 1;

	/**
	 * 回転や拡大縮小の基準となる軸の定数です。z軸を示します。
	 */
	public static final int AXIS_Z = 2;

	/**
	 * テクスチャで使用される頂点の数です。<br>
	 * 通常は4頂点です。
	 */
	public static final int RECTANGLE_POINTS = 4;

	/**
	 * Index order matches the four corners written by createBuffers.
	 */
	protected static final short[] RECTANGLE_INDICE = { 0, 1, 2, 3 };

	// ------------------------------
	// Members
	// ------------------------------

	private HashMap<Integer, FastFloatBuffer> bufferCache = new HashMap<Integer, FastFloatBuffer>();
	/**
	 * Slot 0 holds the vertex buffer id and slot 1 the element buffer id. glGenBuffers fills both
	 * in onLoadSurface, and unloadBuffer treats a non-positive id as never allocated.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];
	protected boolean removed = false;
	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected boolean visible = true;
	protected boolean enablerotation = true;
	protected boolean enablescaling = true;
	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected int zIndex = 0;

	protected int frames = 1;

	/**
	 * setFrame overwrites this id with the current frame's cached buffer, so it does not always
	 * hold the id generated in onLoadSurface.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected FastFloatBuffer coordBuffer;
	protected float[] rotateCenter = { 0, 0 };
	protected float[] scaleCenter = { 0, 0 };

	/**
	 * Scratch array that receives the id generated for a new frame buffer in reloadTile.
	 */
	private final int[] GENERATED_TILED_ID = new int[1];

	private int currentFrame = 0;

	private String identifier;

	/**
	 * コンストラクタです。
	 * 
	 * @param bitmap
	 *            テクスチャのビットマップ
	 * @param identifier
	 *            テクスチャの一意の識別子
	 * @param frames
	 *            X軸方向のフレーム数
	 * @param enableRecycling
	 *            使い終わったオブジェクトの再利用を有効にするか
	 */
	public BitmapSprite(Bitmap bitmap, String identifier, int frames,
			boolean enableRecycling) {
		super(bitmap, Texture.Option.REPEATING_BILINEAR);

		recycleBitmap(enableRecycling);
		this.identifier = identifier;
		this.frames = frames;
		// The sprite size is the width of one frame. For example, a 256-pixel-wide bitmap with 4
		// frames gives 64; integer division drops any remainder, and 0 frames would throw
		// ArithmeticException.
		setSize(getWidth() / frames, getHeight());
		useDefaultRotationAndScaleCenter();
		// Runs after setSize, because the buffers are built from width, height and currentFrame.
		createBuffers();

	}

	/**
	 * コンストラクタです。
	 * 
	 * @param bitmap
	 *            テクスチャのビットマップ
	 * @param identifier
	 *            テクスチャの一意の識別子
	 * @param enableRecycling
	 *            使い終わったオブジェクトの再利用を有効にするか
	 */
	public BitmapSprite(Bitmap bitmap, String identifier, boolean enableRecycling) {
		this(bitmap, identifier, 1, enableRecycling);
	}

	protected void checkGLError(GL10 gl) {
		int error;
		// Only the first pending error is read, and it is reported in hex.
		if ((error = gl.glGetError()) != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x"
					+ Integer.toHexString(error));
		}
	}

	protected void createBuffers() {

		// The corners go origin, origin plus height, far corner, origin plus width. coordBuffer
		// lists its texture coordinates in the same corner order.
		vertexBuffer = FastFloatBuffer.createBuffer(new float[] { x, y, z,
				x, y + height, z, x + width, y + height, z, x + width, y, z });
		indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		coordBuffer = FastFloatBuffer.createBuffer(new float[] {
				getCoordStartX(), getCoordStartY(), getCoordStartX(),
				getCoordEndY(), getCoordEndX(), getCoordEndY(), getCoordEndX(),
				getCoordStartY() });
	}

	@Override
	public void finalize() {
		try {
			// Errors from the superclass finalizer are ignored, so the buffers below are still
			// cleared.
			super.finalize();
		} catch (Throwable e) {
		}

		if(bufferCache != null)
			bufferCache.clear();
		if (vertexBuffer != null)
			vertexBuffer.clear();
		if (coordBuffer != null)
			coordBuffer.clear();
		if (indiceBuffer != null)
			indiceBuffer.clear();
		bufferCache = null;
		vertexBuffer = null;
		coordBuffer = null;
		indiceBuffer = null;
	}

	@Override
	protected int generateTextureID(GL10 _gl) {
		return super.generateTextureID(_gl);
	}


	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	public float getCoordEndX() {
		// The frame's slice of the strip is scaled by the GL texture width. For example, width 64,
		// frame 2 and GL width 256 give a range from 0.5 to 0.75.
		return (float) (width * (currentFrame + 1)) / getGLWidth();
	}

	public float getCoordEndY() {
		float h = height;
		// When flipped, h becomes height minus height, which is 0, while the start coordinate
		// becomes height. The start and end Y values swap and the image is drawn upside down.
		h = isFlipped() ? height - h : h;
		float temp = h / getGLHeight();
		return temp;
	}

	public float getCoordStartX() {
		return (float) (width * currentFrame) / getGLWidth();
	}

	public float getCoordStartY() {
		float h = 0;
		h = isFlipped() ? height - h : h;
		float temp = h / getGLHeight();
		return temp;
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

	/**
	 * テクスチャの識別子を返します。
	 * 
	 * @return テクスチャの識別子
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * 頂点バッファのインデックス情報を返します。
	 * 
	 * @return インデックスのバッファ
	 */
	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	/**
	 * テクスチャがロードされた際の初期座標を返します。
	 * 
	 * @return テクスチャの中央座標(長さ2の配列です。インデックス[0]がX軸を、[1]がY軸を示します。)
	 */
	public float[] getLocalCenterCoordinates() {
		// The center is taken from getWidth and getHeight.
		return new float[] { getWidth() * 0.5f, getHeight() * 0.5f };
	}

	public int getTileHeight() {
		return height;
	}

	public int getTileIndexX() {
		return currentFrame;
	}

	/**
	 * 頂点バッファを返します。
	 * 
	 * @return 頂点バッファ
	 */
	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public int getZindex() {
		return zIndex;
	}

	/**
	 * このテスクチャの削除フラグを返します。
	 * 
	 * @return テクスチャの削除フラグ
	 */
	public boolean isRemoved() {
		return removed;
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer coordBuffer) {
		// A multi-frame buffer uploads to its own id only while it is not marked as loaded, so a
		// cached frame is uploaded once. A single-frame sprite re-uploads every time into
		// GENERATED_TEXTURE_BUFFER_ID[0].
		if (frames > 1) {
			if (!coordBuffer.isLoaded()) {
				GLHelper.bindBuffer(gl, coordBuffer.getBufferID());
				GLHelper.bufferFloatData(gl, coordBuffer.capacity(),
						coordBuffer, GL11.GL_STATIC_DRAW);
				coordBuffer.setLoaded(true);
			}
		} else {
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer,
					GL11.GL_STATIC_DRAW);
		}

		// The buffer passed in becomes the sprite's current coordinate buffer.
		this.coordBuffer = coordBuffer;
	}

	protected void loadVertexBuffer(GL11 gl) {

		GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
		GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), vertexBuffer,
				GL11.GL_STATIC_DRAW);

		GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
		GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length,
				indiceBuffer, GL11.GL_STATIC_DRAW);
	}

	public void onLoadSurface(GL10 _gl) {
		onLoadSurface(_gl, false);
	}

	public void onLoadSurface(GL10 _gl, boolean reload) {
		GL11 gl = (GL11) _gl;

		// Without reload, a sprite that is already loaded is left untouched.
		if (!reload && isLoaded()) {
			return;
		}

		// A reload frees the texture, the vertex and element buffers, the coordinate buffer and
		// every cached frame buffer before new ids are generated.
		if (reload && isLoaded()) {
			unloadTexture(gl);
			unloadBuffer(gl);
			GLHelper.deleteBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			for (FastFloatBuffer buffer : bufferCache.values())
				GLHelper.deleteBuffer(gl, buffer.getBufferID());
		}

		gl.glGenBuffers(GENERATED_HARDWAREID.length, GENERATED_HARDWAREID, 0);

		loadVertexBuffer(gl);

		// On reload, unloadBuffer has cleared the loaded flag, so the texture is loaded again
		// here.
		if (!isLoaded()) {
			loadTexture(gl);
		}
		
		// The cache is emptied only after its GL buffers were deleted above.
		if(reload)
			bufferCache.clear();

		gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
		if (frames > 1) {
			// The current coordinate buffer takes the new id and is marked unloaded, so
			// loadTextureBuffer uploads it.
			coordBuffer.setBufferID(GENERATED_TEXTURE_BUFFER_ID[0]);
			coordBuffer.setLoaded(false);
		}

		loadTextureBuffer(gl, coordBuffer);

	}

	public void onRemove() {
		// The buffers are dropped here, and reload() rebuilds them through createBuffers.
		removed = true;
		vertexBuffer = null;
		indiceBuffer = null;
		coordBuffer = null;
	}

	public void reload() {
		// Only the in-memory buffers are rebuilt; nothing is uploaded to GL here.
		createBuffers();
	}

	public FastFloatBuffer reloadTile(GL11 gl) {

		FastFloatBuffer coordBuffer = null;

		// Each frame index maps to one buffer for the life of the cache. A new buffer only gets a
		// GL id here, and uploading is left to loadTextureBuffer.
		if (bufferCache.containsKey(currentFrame)) {
			coordBuffer = bufferCache.get(currentFrame);
		} else {
			coordBuffer = FastFloatBuffer.createBuffer(new float[] {
					getCoordStartX(), getCoordStartY(), getCoordStartX(),
					getCoordEndY(), getCoordEndX(), getCoordEndY(),
					getCoordEndX(), getCoordStartY() });

			gl.glGenBuffers(1, GENERATED_TILED_ID, 0);
			int bufferId = GENERATED_TILED_ID[0];

			coordBuffer.setBufferID(bufferId);

			bufferCache.put(currentFrame, coordBuffer);
		}

		return coordBuffer;
	}

	public void setFrame(GL11 gl, int frame) {

		// Single-frame sprites ignore frame changes.
		if (frames > 1) {

			if (currentFrame != frame) {
				// The outgoing buffer is deleted only when the cache does not own it, such as the
				// one set up in onLoadSurface. Cached frame buffers stay alive for reuse.
				if (coordBuffer != null && !bufferCache.containsValue(coordBuffer))
					GLHelper.deleteBuffer(gl, coordBuffer.getBufferID());
				currentFrame = frame;
				coordBuffer = reloadTile(gl);
				loadTextureBuffer(gl, coordBuffer);
			}

			if (coordBuffer != null)
				GENERATED_TEXTURE_BUFFER_ID[0] = coordBuffer.getBufferID();

		}

	}

	public void setRotationAndScaleCenter(float localX, float localY) {
		setRotationCenter(localX, localY);
		setScaleCenter(localX, localY);
	}

	public void setRotationCenter(float localX, float localY) {
		rotateCenter[0] = localX;
		rotateCenter[1] = localY;
	}

	public void setScaleCenter(float localX, float localY) {
		scaleCenter[0] = localX;
		scaleCenter[1] = localY;
	}

	public void setZindex(int zIndex) {
		this.zIndex = zIndex;
	}

	protected void unload(GL10 gl) {
		// The texture is unloaded only when it is not reusable, but the loaded flag is cleared in
		// every case.
		if (!isReusable() && isLoaded()) {
			unloadTexture(gl);

			Debug.d(String.format("%s is unloaded.", describe()));
		}
		setLoaded(false);
	}

	public void unloadBuffer(GL11 gl) {
		if (GENERATED_HARDWAREID[0] > 0) {
			GLHelper.deleteBuffer(gl, GENERATED_HARDWAREID[0]);
		}

		if (GENERATED_HARDWAREID[1] > 0) {
			GLHelper.deleteElementBuffer(gl, GENERATED_HARDWAREID[1]);
		}

		setLoaded(false);
	}

	public void useDefaultRotationAndScaleCenter() {
		float[] center = getLocalCenterCoordinates();
		setRotationAndScaleCenter(center[0], center[1]);
	}

}
