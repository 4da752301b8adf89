/*
 * Drives an OpenGL ES 1.x render loop for a GLSurfaceView. It sets up GL state when the surface is
 * created, draws the current Scene through the Camera each frame, and forwards pause, resume and
 * dispose to registered lifecycle objects. Services each run on their own thread, tracked in a map
 * by thread id. stop() makes onDrawFrame return at once, while sleep() holds the render thread in
 * 25 ms sleeps until wakeUp() clears the volatile freeze flag. A resolution change sets
 * matrixChanged so the next frame reloads the camera matrix on the GL thread.
 */
package engine;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.lifecycle.E3Service;
import com.e3roid.opengl.Camera;
import com.e3roid.opengl.GLHelper;
import com.e3roid.opengl.RenderSurfaceView;
import com.e3roid.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public class Engine implements E3LifeCycle, GLSurfaceView.Renderer {
	public final static boolean useVBO = true;
	private Scene scene;
	/**
	 * Static and created only once, in the first onMeasure; later measurements do not replace it.
	 */
	public static Viewport viewport;
	public boolean captureScreen = false;

	public static String getCaptureScreenPath() {
		// The file name is fixed, so each capture overwrites the previous one.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CIG-screen.jpg";
	}

	@SuppressLint("UseSparseArrays")
	protected HashMap<Long, Thread> services = new HashMap<Long, Thread>();
	private ArrayList<E3LifeCycle> lifeCycles = new ArrayList<E3LifeCycle>();
	private Camera camera = new Camera();
	private final GameActivity context;
	private final DisplayMetrics displayMetrics;
	private String openGLDetails = "";
	protected volatile boolean freeze = false;

	private boolean matrixChanged = false;
	private boolean stopped = false;
	private boolean preserveGLContext = false;

	private int width = 0;
	private int height = 0;

	public Engine(GameActivity context, int w, int h) {
		this.context = context;
		this.displayMetrics = context.getDisplayMetrics();
		updateResolution(w, h);
	}

	/**
	 * Duplicates are detected with equals, so each lifecycle object gets every callback at most
	 * once.
	 */
	public boolean addLifeCycle(E3LifeCycle cycle) {
		if (lifeCycles.contains(cycle))
			return false;
		else
			return lifeCycles.add(cycle);
	}
	
	public void enablePerspective(boolean perspective) {
		enablePerspective(perspective, true);
	}

	/**
	 * Nothing happens when the requested mode equals the current one, so defaultLook is applied
	 * only on an actual switch.
	 */
	public void enablePerspective(boolean perspective, boolean setDefaultLook) {
		if (isPerspective() != perspective) {
			camera.enablePerspective(perspective);
			if (setDefaultLook) {
				camera.defaultLook();
			}
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public GameActivity getContext() {
		return context;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * @return the openGLDetails
	 */
	public String getOpenGLDetails() {
		return openGLDetails;
	}

	public Scene getScene() {
		return scene;
	}
	
	public int getWidth() {
		return width;
	}

	public boolean isPerspective() {
		return camera.isPerspective();
	}

	public void onDispose() {
		for (E3LifeCycle cycle : lifeCycles) {
			cycle.onDispose();
		}
	}

	public void onDrawFrame(GL10 gl) {
		// Returns before any GL call when there is no scene, the scene is paused, or the engine is
		// stopped.
		if (scene == null || scene.isPaused() || stopped)
			return;
		// The reload happens here because updateResolution can run outside the render callbacks
		// (from the constructor or setSize), while a GL handle is only available on this thread.
		if (matrixChanged) {
			camera.reloadMatrix(gl);
			matrixChanged = false;
		}
		// Blocks the render thread; interrupts are swallowed, so only wakeUp() ends the wait.
		while (freeze) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {}
		}
		camera.look(gl);
		scene.onDraw(gl);
	}

	public void onLoadScene(Scene scene) {
		this.scene = scene;
		// Registers the scene once; a previously loaded scene stays in lifeCycles because nothing
		// here removes it.
		if (!lifeCycles.contains(scene))
			lifeCycles.add(scene);
	}

	public void onMeasure(RenderSurfaceView view, int widthMeasureSpec, int heightMeasureSpec) {
		int mw = View.MeasureSpec.getSize(widthMeasureSpec);
		int mh = View.MeasureSpec.getSize(heightMeasureSpec);
		view.updateMeasuredDimension(mw, mh);
		
		if (viewport == null) {
			// Built from both the measured view size and the engine's own width and height, which
			// need not match.
			viewport = new Viewport(mw, mh, this.width, this.height); 
		}
	}

	public void onPause() {
		for (E3LifeCycle cycle : lifeCycles) {
			cycle.onPause();
		}
	}

	public void onResume() {
		for (E3LifeCycle cycle : lifeCycles) {
			cycle.onResume();
		}
	}

	int surface_w;
	int surface_h;

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The surface size is kept apart from width and height, which hold the engine's
		// resolution; glViewport always spans the whole surface.
		this.surface_w = width;
		this.surface_h = height;
		gl.glViewport(0, 0, width, height);
		updateResolution(this.width, this.height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLHelper.reset(gl);
		GLHelper.hintPerspectiveCorrectionAndFastest(gl);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		GLHelper.enableTextures(gl, true);
		GLHelper.enableTexCoordArray(gl, true);
		GLHelper.enableVertexArray(gl, true);
		GLHelper.enableLighting(gl, false);
		GLHelper.enableDither(gl, false);
		GLHelper.enableColorArray(gl, false);
		GLHelper.enableMultiSample(gl, false);
		GLHelper.enableBlend(gl, true);
		// With source factor GL_ONE this blend gives correct results for textures whose colors are
		// premultiplied by alpha.
		GLHelper.blendMode(gl, GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Back faces are culled and counter-clockwise winding is the front, so geometry wound
		// clockwise as seen by the camera is not drawn.
		GLHelper.enableCulling(gl, true);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_BACK);

		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		String version = gl.glGetString(GL10.GL_VERSION);
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		// A substring test on the extension list; the result only feeds the openGLDetails text and
		// does not change useVBO.
		boolean vertex_buffer_object = extensions.contains("vertex_buffer_object");

		openGLDetails = "vbo support: " + (vertex_buffer_object ? "true" : "false") + ", \nversion: " + version + ", \nrenderer: " + renderer;

		// only preserve the GL context on API level 11 and above
		preserveGLContext = (Build.VERSION.SDK_INT > 10);
	}

	public boolean preserveGLContext() {
		return preserveGLContext;
	}

	/**
	 * Returns the existing id without starting anything if a live thread is already registered
	 * under it; otherwise starts a thread, renames the service to the thread's id and swaps the
	 * map entry, e.g. id 0 with thread id 42 leaves services as {42: thread} and service.getId()
	 * as 42.
	 */
	public long registerService(E3Service service) {
		long id = service.getId();
		if (services.containsKey(id)) {
			Thread t = services.get(id);
			if (t != null && t.isAlive()) {
				Debug.d(String.format("Requested service is already started: id=%d", service.getId()));
				return service.getId();
			}
		}

		Thread thread = new Thread(service);
		thread.start();
		long newId = thread.getId();
		service.setId(newId);

		services.remove(id);
		services.put(newId, thread);
		// Added with the duplicate check used in addLifeCycle.
		addLifeCycle(service);

		return newId;
	}

	public boolean removeLifeCycle(E3LifeCycle cycle) {
		return lifeCycles.remove(cycle);
	}

	public void setSize(int width, int height) {
		updateResolution(width, height);
	}

	public void sleep() {
		freeze = true;
	}

	public void start() {
		stopped = false;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Unknown ids return false without disposing the service; interrupt only asks the thread to
	 * stop and does not wait for it.
	 */
	public boolean unregisterService(E3Service service) {
		long id = service.getId();
		if (services.containsKey(id)) {
			Thread t = services.get(id);
			if (t.isAlive()) {
				t.interrupt();
			}
			services.remove(id);
			service.onDispose();
			if (lifeCycles.contains(service)) {
				lifeCycles.remove(service);
			}
			return true;
		}
		return false;
	}

	protected void updateResolution(int width, int height) {
		// An unchanged size is a no-op, so matrixChanged is set only on a real change; since width
		// and height start at 0, a 0x0 request at construction changes nothing.
		if (width == this.width && height == this.height)
			return;
		this.width = width;
		this.height = height;
		
		
		camera.setView(this.width, this.height);
		// The game may not exist yet during startup, so its viewport is reset only once it does.
		if (GameActivity.game != null) {
			GameActivity.game.resetViewport();
		}
		
		matrixChanged = true;
	}

	public void wakeUp() {
		freeze = false;
	}

}
