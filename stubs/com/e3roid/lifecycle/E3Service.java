// Stand-in for com.e3roid.lifecycle.E3Service of the project's modified e3roid engine.
package com.e3roid.lifecycle;

/**
 * A service the engine runs on its own thread; its id is the id of that thread.
 */
public interface E3Service extends E3LifeCycle, Runnable {

	public long getId();

	public void setId(long id);
}
