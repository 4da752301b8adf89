package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.soldarix.cigbasis.R;

import common.Point;

import engine.Engine;
import engine.Viewport;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One finger pans the map with the scene point under it, two spreading fingers zoom in. A
 * wobble under 20 px is no pan, the view stops at the background's edges and at the zoom limit,
 * and the map ignores touches while a window is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPanZoomTest {
	@Test
	public void panAndPinchZoomTheMap() {
		Player.start();
		Player.skipTutorial();
		Viewport v = Engine.viewport;

		int x = v.x, y = v.y;
		drag(320, 200, 335, 200);
		assertEquals(x, v.x);

		Point grabbed = v.getPoint(320, 200);
		drag(320, 200, 220, 150);
		Point under = v.getPoint(220, 150);
		assertEquals(grabbed.x, under.x, 3);
		assertEquals(grabbed.y, under.y, 3);

		double zoom = v.getZoom();
		int width = v.width;
		pinch(100, 150);
		assertEquals(zoom * 100 / 150, v.getZoom(), 0.001);
		assertTrue(v.width < width);
		pinch(20, 600);
		assertEquals(Viewport.MIN_ZOOM, v.getZoom(), 0.001);

		for (int i = 0; i < 15; i++)
			drag(150, 100, 490, 280);
		assertEquals(0, v.x);
		assertEquals(0, v.y);
		for (int i = 0; i < 15; i++)
			drag(490, 280, 150, 100);
		assertEquals(-(Game.getBackgroundTotalWidth() - v.width), v.x);
		assertEquals(-(Game.getBackgroundTotalHeight() - v.height), v.y);

		Player.click(R.id.button_settings);
		assertTrue(WindowManager.isAnyWindowVisible());
		drag(150, 100, 490, 280);
		assertEquals(-(Game.getBackgroundTotalWidth() - v.width), v.x);
	}

	/**
	 * One finger down, moved there in two steps and lifted.
	 */
	private static void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		Player.idle(100);
	}

	/**
	 * Two fingers on a line through the screen's middle, spread from one distance to another.
	 */
	private static void pinch(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, 320 - from / 2, 180);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 320 - from / 2, 180, 320 + from / 2, 180);
		touch(MotionEvent.ACTION_MOVE, 320 - from / 2, 180, 320 + from / 2, 180);
		touch(MotionEvent.ACTION_MOVE, 320 - to / 2, 180, 320 + to / 2, 180);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 320 - to / 2, 180, 320 + to / 2, 180);
		touch(MotionEvent.ACTION_UP, 320 - to / 2, 180);
		Player.idle(100);
	}

	/**
	 * A touch event with one pointer for each x, y pair.
	 */
	private static void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		Player.game.dispatchTouchEvent(e);
		e.recycle();
	}
}
