// Stand-in for com.e3roid.event.SceneOnKeyListener of the project's modified e3roid engine
// (it takes the project's own engine.Scene).
package com.e3roid.event;

import android.view.KeyEvent;

import engine.Scene;

/**
 * Key callbacks of a scene.
 */
public interface SceneOnKeyListener {

	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event);

	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event);
}
