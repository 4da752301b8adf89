// Stand-in for com.e3roid.lifecycle.E3LifeCycle of the project's modified e3roid engine.
package com.e3roid.lifecycle;

/**
 * Callbacks the engine passes on to every registered scene and service.
 */
public interface E3LifeCycle {

	public void onPause();

	public void onResume();

	public void onDispose();
}
