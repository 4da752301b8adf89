/*
 * Renders a text string into a bitmap texture and draws it as one textured rectangle. get builds
 * the default paints and a vertical gradient; the constructor rasterizes the text through
 * getBitmap, sizes the rectangle to the bitmap, centers rotation and scaling, and builds
 * client-side vertex, index and coordinate buffers. onLoadSurface then creates GL buffer names and
 * uploads the vertices, texture and coordinates. setText redraws the bitmap with the same paints
 * and rebuilds the client buffers.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import common.F;

import engine.GameActivity;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import managers.ResourceManager;

@SuppressLint("FloatMath")
public class Label extends BitmapTexture implements Sprite {
	/** Default for the x axis in local space. */
	public static final int AXIS_X = 0;
	/** Default for the y axis in local space. */
	public static final int AXIS_Y = 1;
	/** Default for the z axis in local space. */
	public static final int AXIS_Z = 2;
	protected static final int RECTANGLE_POINTS = 4;
	protected static final short[] RECTANGLE_INDICE = new short[] { 0, 1, 2, 3 };
	/**
	 * Blank pixels kept on each side of the text inside the bitmap.
	 */
	private static final int padding = 3;

	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer coordBuffer;

	/**
	 * GL buffer names: index 0 holds vertex data and index 1 the element indices.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];
	protected boolean removed = false;
	protected boolean visible = true;
	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = new float[] { 1f, 1f, 1f, 1f };

	protected float[] translateParams = new float[] { 0, 0, 0 };
	protected float[] rotateParams = new float[] { 0, 0, 0, 2 };
	protected float[] scaleParams = new float[] { 1, 1, 0, 0 };
	protected float[] rotateCenter = new float[] { 0, 0 };
	protected float[] scaleCenter = new float[] { 0, 0 };

	private Paint textPaint;
	private Paint outlinePaint;
	private Paint backPaint;
	private String identifier;

	public Label(String text, Paint textPaint, Paint outlinePaint, Paint backPaint) {
		super(getBitmap(text, textPaint, outlinePaint, backPaint), Texture.Option.REPEATING_BILINEAR);
		// Derived from the text alone, so two labels with equal text get equal identifiers.
		identifier = "/label_" + text;

		this.textPaint = textPaint;
		this.outlinePaint = outlinePaint;
		this.backPaint = backPaint;

		// The rectangle covers the whole bitmap, padding included.
		setSize(getWidth(), getHeight());
		useDefaultRotationAndScaleCenter();
		createBuffers();
	}

	public static Label get(String text) {
		Paint textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTypeface(ResourceManager.getLabelFont());
		textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		textPaint.setAntiAlias(true);

		Paint outlinePaint = new Paint();
		outlinePaint.setColor(Color.TRANSPARENT);
		outlinePaint.setStyle(Paint.Style.FILL);

		Paint backPaint = new Paint();
		backPaint.setTypeface(ResourceManager.getLabelFont());
		backPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		backPaint.setAntiAlias(true);
		backPaint.setColor(Color.BLACK);
		backPaint.setStrokeJoin(Paint.Join.ROUND);
		backPaint.setStrokeCap(Paint.Cap.ROUND);
		backPaint.setStrokeWidth(4.0f);
		backPaint.setStyle(Paint.Style.STROKE);

		int textHeight = getTextHeight(text, textPaint);
		// Spans the text height from getTextHeight, from top to bottom; CLAMP holds the end colors
		// beyond that range, for example in the padding.
		textPaint.setShader(new LinearGradient(0, 0, 0, textHeight, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40),
				Shader.TileMode.CLAMP));

		// The constructor passes its third paint as getBitmap's third parameter, which fills the
		// background rectangle, and its fourth as getBitmap's fourth, which is drawn under each
		// line; here the transparent fill covers the background and the black round stroke
		// outlines the glyphs.
		return new Label(text, textPaint, outlinePaint, backPaint);
	}

	private static Bitmap getBitmap(String text, Paint textPaint, Paint backPaint, Paint outlinePaint) {
		String[] lines = text.split("\n");
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// The line height is ceil(|ascent| + |descent| + |leading|); ascent -18.5, descent 4.8 and
		// leading 0 give 24.
		int lineHeight = (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent) + Math.abs(metrics.leading));
		int maxWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			int extent = (int) Math.ceil(textPaint.measureText(lines[i]));
			maxWidth = Math.max(maxWidth, extent);
		}
		// Two lines with the widest at 100 pixels and a line height of 24 give a bitmap of 106 by
		// 54.
		Bitmap image = F.createTransparentImage(maxWidth + padding * 2, lines.length * lineHeight + padding * 2);
		Canvas canvas = new Canvas(image);

		int strokeHeight = lines.length * lineHeight + padding * 2;
		int strokeWidth = maxWidth + padding * 2;
		// Fills the whole bitmap with the third paint argument before any text is drawn.
		canvas.drawRect(0, 0, strokeWidth, strokeHeight, backPaint);

		int y = padding;
		for (int i = 0; i < lines.length; i++) {
			if (outlinePaint != null)
				canvas.drawText(lines[i], padding, y + Math.abs(metrics.ascent), outlinePaint);
			canvas.drawText(lines[i], padding, y + Math.abs(metrics.ascent), textPaint);
			y += lineHeight;
		}

		return image;
	}

	public static int getTextHeight(String text, Paint textPaint) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Uses the same line height as getBitmap, times the line count, without padding.
		return text.split("\n").length * (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent) + Math.abs(metrics.leading));
	}

	protected void checkGLError(GL10 gl) {
		int errorID = gl.glGetError();
		if (errorID != 0) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(errorID));
		}
	}

	public Label copy() {
		return copy("");
	}

	public Label copy(String text) {
		// The paint objects are shared by reference with the new label; copy() passes empty text.
		return new Label(text, textPaint, outlinePaint, backPaint);
	}

	protected void createBuffers() {
		vertexBuffer = FastFloatBuffer.createBuffer(new float[] { x, y, z, x, y + height, z, x + width, y + height, z, x + width, y, z });

		indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);

		coordBuffer = FastFloatBuffer.createBuffer(new float[] { getCoordStartX(), getCoordStartY(), getCoordStartX(), getCoordEndY(),
				getCoordEndX(), getCoordEndY(), getCoordEndX(), getCoordStartY() });
	}

	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	public float getCoordEndX() {
		// The whole bitmap width over getGLWidth(); the start X is always 0.
		return (float) width / getGLWidth();
	}

	public float getCoordEndY() {
		// Flipping swaps the Y edges: unflipped they run from 0 to height/getGLHeight(), flipped
		// they run the other way.
		return (float) (isFlipped() ? 0 : height) / getGLHeight();
	}

	public float getCoordStartX() {
		return 0;
	}

	public float getCoordStartY() {
		return (float) (isFlipped() ? height : 0) / getGLHeight();
	}

	public int[] getGeneratedHardwareId() {
		return GENERATED_HARDWAREID;
	}

	public int[] getGeneratedTextureBufferId() {
		return GENERATED_TEXTURE_BUFFER_ID;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	public float[] getLocalCenterCoordinates() {
		return new float[] { getWidth() * 0.5f, getHeight() * 0.5f };
	}

	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public boolean isRemoved() {
		return removed;
	}

	protected void loadTextureBuffer(GL11 gl) {
		loadTextureBuffer(gl, coordBuffer);
	}

	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer coordBuffer) {
		// Uploads into the single texture-buffer name on every call, since labels have no frames.
		GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
		GLHelper.bufferFloatData(gl, coordBuffer.capacity(), coordBuffer, GL11.GL_STATIC_DRAW);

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
			// True only when forced on a loaded label; the old vertex, index and coordinate
			// buffers and the texture are released before new names are generated.
			boolean wasLoaded = force && isLoaded();
			if (wasLoaded) {
				unloadBuffer(gl);
			}
			gl.glGenBuffers(GENERATED_HARDWAREID.length, GENERATED_HARDWAREID, 0);
			loadVertexBuffer(gl);

			if (wasLoaded) {
				unloadTexture(gl);
				if (GENERATED_TEXTURE_BUFFER_ID[0] > 0) {
					GLHelper.deleteBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
				}
			}
			// unloadBuffer clears the loaded flag, so a reload always loads the texture again.
			if (!isLoaded())
				loadTexture(gl);

			gl.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
			loadTextureBuffer(gl, coordBuffer);
		}
	}

	public void onRemove() {
		// Drops only the client buffers; GL names are released elsewhere.
		removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	public void reload() {
		// Nothing to do here.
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

	public void setText(String text) {
		// Changes only client-side data and issues no GL calls itself.
		Bitmap bitmap = getBitmap(text, textPaint, outlinePaint, backPaint);
		setBitmap(bitmap);
		setSize(bitmap.getWidth(), bitmap.getHeight());
		useDefaultRotationAndScaleCenter();
		createBuffers();
	}

	protected void unload(GL10 gl) {
		// A reusable texture stays loaded; the flag is cleared in every case.
		if (!isReusable() && isLoaded()) {
			unloadTexture(gl);
			Debug.d(String.format("%s is unloaded.", describe()));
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

	public void useDefaultRotationAndScaleCenter() {
		float[] points = getLocalCenterCoordinates();
		setRotationAndScaleCenter(points[0], points[1]);
	}
}
