/*
 * Binds one shared Engine to the GL surface view and runs two background loops. The scene loop
 * calls Scene.update about every 25 ms while the activity has focus and the engine is not frozen.
 * The objects loop ticks every 300 ms; once loading has started and no finger is down, it runs the
 * game's threaded task, posts the score on a timer and offers an interstitial. resume() builds the
 * scene once, retires old loops, resumes engine and view, then starts the scene loop before
 * super.resume() and the objects loop after it. pause() undoes this and may kill the app.
 */
package engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.e3roid.event.SceneEventListener;
import com.e3roid.event.SceneOnKeyListener;
import com.e3roid.opengl.GLHelper;
import com.e3roid.opengl.RenderSurfaceView;
import com.soldarix.isoengine.R;

import common.Alert;
import common.F;

import managers.AdManager;

import objects.MovingUnit;

public abstract class GameActivity extends SSActivity implements SceneEventListener {

	/**
	 * Static, so a recreated activity reuses the same engine; initContentView only builds one when
	 * this is still null.
	 */
	public static Engine mEngine;

	public static RenderSurfaceView mSurfaceView;
	/**
	 * Guards the one-time scene creation in resume(); dispose() and onDestroy() reset it so the
	 * next resume builds a fresh scene.
	 */
	private static boolean mLoaded = false;
	/**
	 * Set by startLoading() only after game.startUp() returns, so the objects loop does no game
	 * work before startup has finished.
	 */
	private static boolean mHasStarted = false;

	/**
	 * Static, so a listener registered by one instance keeps receiving keys in later instances
	 * until replaced.
	 */
	private static SceneOnKeyListener sceneOnKeyListener;

	private SimpleThread objectsUpdateThread;
	private SimpleThread sceneUpdateThread;

	/**
	 * Pauses the view and reports its surface destroyed before dropping the static reference; when
	 * the view is already null only the assignment runs.
	 */
	private void destroyGLView() {

		if (mSurfaceView != null) {
			mSurfaceView.onPause();
			mSurfaceView.surfaceDestroyed(this.getView().getHolder());
		}
		mSurfaceView = null;

	}

	/**
	 * Reuses the current loop while it runs and otherwise builds a new one; the caller must start
	 * it.
	 */
	private SimpleThread getObjectsUpdateThread() {

		if (objectsUpdateThread == null || !objectsUpdateThread.isRunning()) {
			objectsUpdateThread = new SimpleThread() {

				private Alert scoreAlert;

				@Override
				public void run() {
					// The first score post waits 10 seconds, later ones 5; the alert is only
					// checked while a tick passes the focus and finger checks, so posts can come
					// later than that.
					scoreAlert = Alert.setRelativeExpirationSeconds(10);
					while (!mPaused && !isPaused()) {
						try {

							if (mHasStarted && hasFocus()) {

								if (LoadingScreenProgress.isReady())
									loadingComplete();

								if (!mIsFingerDown) {

									game.runThreadedTask();

									if (scoreAlert.isExpired()) {
										scoreAlert = Alert.setRelativeExpirationSeconds(5);
										game.postScoreToGameLeaderboard();
									}

									AdManager.showInterstitial(AdManager.InterstitialType.INGAME);

								}
							}

							Thread.sleep(300);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			};
		}

		return objectsUpdateThread;

	}

	/**
	 * Same reuse rule as the objects loop; the caller starts it.
	 */
	private SimpleThread getSceneUpdateThread() {

		if (sceneUpdateThread == null || !sceneUpdateThread.isRunning()) {
			sceneUpdateThread = new SimpleThread() {

				@Override
				public void run() {
					while (!isPaused())
						try {
							if (hasFocus() && !mEngine.freeze) {
								Scene.update();
								// A 25 ms sleep caps updates near 40 per second; when unfocused or
								// frozen it polls every 100 ms instead.
								Thread.sleep(25);
							} else {
								Thread.sleep(100);
							}
						}
						catch (Exception e) {}
				}

			};
		}

		return sceneUpdateThread;

	}

	@Override
	protected void dispose() {

		// Cleared before the engine is disposed, so even if disposal throws the next resume
		// reloads the scene; super.dispose() runs either way.
		mLoaded = false;

		try {

			mEngine.onDispose();

			destroyGLView();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		super.dispose();

	}

	public Engine getEngine() {
		return mEngine;
	}

	public int getHeight() {
		return mEngine.getHeight();
	}

	@Override
	public String getOpenGLDetails() {
		// Returns an empty string when there is no engine or it reports no details, so callers
		// never get null.
		return mEngine != null && mEngine.getOpenGLDetails() != null ? mEngine.getOpenGLDetails() : "";
	}

	@Override
	public Bitmap getScreenshot() {

		// The bitmap is sized to the current view and drawn through a Canvas; this needs the view
		// to exist.
		final Bitmap mScreenshot = F.createTransparentImage(this.getView().getWidth(), this.getView().getHeight());

		Canvas mCanvas = new Canvas(mScreenshot);
		this.getView().draw(mCanvas);

		return mScreenshot;
	}

	public int getTouchEventX(Scene scene, MotionEvent event) {
		return getTouchEventX(scene, event, 0);
	}

	/**
	 * Converts through the scene using the surface view's current screen offset and measured
	 * width; mViewLocation is overwritten on each call.
	 */
	public int getTouchEventX(Scene scene, MotionEvent event, int pointer) {
		mSurfaceView.getLocationOnScreen(mViewLocation);
		return scene.getEventX(event, mViewLocation[0], mSurfaceView.getMeasuredWidth(), pointer);
	}

	public int getTouchEventY(Scene scene, MotionEvent event) {
		return getTouchEventY(scene, event, 0);
	}

	public int getTouchEventY(Scene scene, MotionEvent event, int pointer) {
		mSurfaceView.getLocationOnScreen(mViewLocation);
		return scene.getEventY(event, mViewLocation[1], mSurfaceView.getMeasuredHeight(), pointer);
	}

	public RenderSurfaceView getView() {
		return mSurfaceView;
	}

	public int getWidth() {
		return mEngine.getWidth();
	}

	@Override
	public void initContentView() {

		super.initContentView();

		// The engine is built once with the background size read from config; the view is looked
		// up and given the renderer on every call.
		if (mEngine == null) {
			mEngine = new Engine(this, integer("BACKGROUND_WIDTH"), integer("BACKGROUND_HEIGHT"));

		}

		mSurfaceView = (RenderSurfaceView) findViewById(R.id.glsurfaceview);
		mSurfaceView.setRenderer(mEngine);
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

	}

	@Override
	public void killApp() {
		// Clears the scene and the GL view before the superclass shuts the app down.
		Scene.clear();
		destroyGLView();
		super.killApp();
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		GLHelper.logGLError(false);

	}

	@Override
	public void onDestroy() {
		mLoaded = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		// A registered listener sees the key first; it only stops the scene overload from running
		// when it handled the key and mOverrideOnKeyEvent is set.
		if (sceneOnKeyListener != null) {
			b = sceneOnKeyListener.onKeyDown(getEngine().getScene(), keyCode, event);

			if (mOverrideOnKeyEvent && b)
				return b;
		}

		b = onKeyDown(getEngine().getScene(), keyCode, event);

		return b;

	}

	/**
	 * Default scene-aware handler; subclasses override it and fall back to the activity's normal
	 * key handling.
	 */
	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean b = false;

		if (sceneOnKeyListener != null) {
			b = sceneOnKeyListener.onKeyUp(getEngine().getScene(), keyCode, event);

			// Unlike key-down, any key-up the listener handles ends here, whatever
			// mOverrideOnKeyEvent says.
			if (b)
				return b;
		}

		b = onKeyUp(getEngine().getScene(), keyCode, event);

		return b;

	}

	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent) {

		return super.onTouchEvent(motionEvent);

	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		return onTrackballEvent(getEngine().getScene(), motionEvent);
	}

	public boolean onTrackballEvent(Scene scene, MotionEvent motionEvent) {
		return super.onTrackballEvent(motionEvent);
	}

	@Override
	@SuppressLint("NewApi")
	public void pause() {

		// Read before super.pause() so a second pause call returns after it without tearing things
		// down twice.
		boolean wasPaused = isPaused();

		super.pause();

		if (wasPaused)
			return;

		// On API 11 and later, an engine that preserves its GL context asks the view to keep the
		// EGL context while paused.
		if (Build.VERSION.SDK_INT >= 11 && mEngine != null && mEngine.preserveGLContext() && mSurfaceView != null)
			mSurfaceView.setPreserveEGLContextOnPause(true);

		MovingUnit.clearAllObjects();

		// With mKeepAlive set the surface view is left running.
		if (!mKeepAlive && mSurfaceView != null)
			mSurfaceView.onPause();

		mEngine.onPause();

		// When the engine does not preserve its GL context, the whole app is killed instead of
		// staying paused.
		if (mEngine != null && !mEngine.preserveGLContext())
			killApp();

	}

	@Override
	public void resume() {

		// Only a resume that follows a pause rebuilds threads; otherwise just the superclass runs.
		boolean wasPaused = isPaused();

		if (wasPaused) {

			if (!mLoaded) {
				// The engine loads the new scene before the scene takes the engine, and mLoaded
				// keeps this to the first resume.
				Scene mScene = new Scene();

				if (mEngine != null)
					mEngine.onLoadScene(mScene);

				mScene.onLoadEngine(mEngine);

				mLoaded = true;
			}

			// The old loops swallow interrupts: both are paused so that they end, even when
			// mPaused is false again before the objects loop looks.
			if (sceneUpdateThread != null)
				sceneUpdateThread.pause();

			sceneUpdateThread = null;

			if (objectsUpdateThread != null)
				objectsUpdateThread.pause();

			objectsUpdateThread = null;

			if (mEngine != null)
				mEngine.onResume();

			if (!mKeepAlive && mSurfaceView != null)
				mSurfaceView.onResume();

			// The scene loop starts before super.resume() and the objects loop after it, so the
			// objects loop begins once the superclass has resumed.
			getSceneUpdateThread().start();

		}

		super.resume();

		if (wasPaused)
			getObjectsUpdateThread().start();

	}

	/**
	 * Sets the override flag used by onKeyDown and replaces any earlier static listener; passing
	 * null stops listener dispatch.
	 */
	public void setOnKeyListener(SceneOnKeyListener sceneOnKeyListener, boolean overrideOnKeyEvent) {
		mOverrideOnKeyEvent = overrideOnKeyEvent;
		GameActivity.sceneOnKeyListener = sceneOnKeyListener;
	}

	@Override
	public void sleep() {
		super.sleep();
		mEngine.sleep();
	}

	@Override
	public void startGame() {

		// Forces one scene update before the superclass starts the game.
		Scene.update(true);

		super.startGame();
	}

	@Override
	public void startLoading() {
		super.startLoading();
		game.startUp();
		mHasStarted = true;
	}

	@Override
	public void wakeUp() {
		super.wakeUp();
		mEngine.wakeUp();
	}

}
