// Stand-in for com.e3roid.opengl.RenderSurfaceView of the project's modified e3roid engine, the
// GPU surface. There is no GPU here: it drives the project's engine.Engine on a daemon thread of
// its own with an inert GL (glGetString gives "", every other call gives zero or does nothing).
// It starts no EGL or GL thread.
package com.e3roid.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import engine.Engine;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

/**
 * The view the engine renders into. Once the view is measured and while it is resumed, its frame
 * thread, started with the renderer, calls the engine's onSurfaceCreated once, onSurfaceChanged with the measured size, and
 * then onDrawFrame about every 20 ms. Touches are left to the activity.
 */
public class RenderSurfaceView extends SurfaceView {

	private static final long FRAME_MILLIS = 20;

	private static final GL11 GL = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
			new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> type = method.getReturnType();
					if (type == String.class)
						return "";
					if (type == void.class || !type.isPrimitive())
						return null;
					// the zero of the primitive type
					return Array.get(Array.newInstance(type, 1), 0);
				}
			});

	private Engine engine;
	private Thread frames;
	private boolean resumed = false;
	private volatile boolean measured = false;
	private boolean surfaceCreated = false;
	private int surfaceWidth = -1;
	private int surfaceHeight = -1;

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Like a GL surface, it draws from the time it has a renderer; onPause and onResume stop and
	 * restart the frames.
	 */
	public void setRenderer(Engine engine) {
		this.engine = engine;
		onResume();
	}

	/**
	 * Frames are always drawn continuously.
	 */
	public void setRenderMode(int renderMode) {
	}

	public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
	}

	/**
	 * Starts the frames, unless they are running.
	 */
	public synchronized void onResume() {
		resumed = true;
		if (frames == null) {
			frames = new Thread(new Runnable() {
				@Override
				public void run() {
					drawFrames();
				}
			}, "RenderSurfaceView");
			frames.setDaemon(true);
			frames.start();
		}
	}

	/**
	 * Stops the frames after the current one.
	 */
	public synchronized void onPause() {
		resumed = false;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		onPause();
	}

	private synchronized boolean nextFrame() {
		if (!resumed)
			frames = null;
		return resumed;
	}

	private void drawFrames() {
		while (nextFrame()) {
			if (measured) {
				if (!surfaceCreated) {
					engine.onSurfaceCreated(GL, null);
					surfaceCreated = true;
				}
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				if (w != surfaceWidth || h != surfaceHeight) {
					surfaceWidth = w;
					surfaceHeight = h;
					engine.onSurfaceChanged(GL, w, h);
				}
				engine.onDrawFrame(GL);
			}
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (engine == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		engine.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
		measured = true;
	}

	public void updateMeasuredDimension(int width, int height) {
		setMeasuredDimension(width, height);
	}
}
