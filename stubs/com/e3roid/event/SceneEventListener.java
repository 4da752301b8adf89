// Stand-in for com.e3roid.event.SceneEventListener of the project's modified e3roid engine
// (it takes the project's own engine.Scene).
package com.e3roid.event;

import android.view.MotionEvent;

import engine.Scene;

/**
 * Touch callback of a scene. The stand-in never calls it: touches reach the game through the
 * activity's own onTouchEvent.
 */
public interface SceneEventListener {

	public boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent);
}
