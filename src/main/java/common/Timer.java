/*
 * Measures elapsed milliseconds from SSActivity.getTimePassedMillis, minus any paused spans. All
 * methods synchronize on the instance, and zero marks an unset pause or end time.
 */
package common;

import engine.SSActivity;

public class Timer {

	private long startTimeMillis = 0;
	private long endTimeMillis = 0;
	private long pauseTimeMillis = 0;
	private long pauseDuration = 0;

	public Timer(){
		this(SSActivity.getTimePassedMillis());
	}

	public Timer(long startTimeMillis){
		this.startTimeMillis = startTimeMillis;
	}

	public synchronized long getProgressMillis(){
		long end = endTimeMillis > 0 ? endTimeMillis : SSActivity.getTimePassedMillis();
		// Adds both the finished pauses and any pause still open. For example, with a start at
		// 1000, a current time of 9000 and a 2000 ms pause, the result is 6000.
		long pauseTime = pauseDuration + (pauseTimeMillis > 0 ? SSActivity.getTimePassedMillis() - pauseTimeMillis : 0);
		return end - startTimeMillis - pauseTime;
	}

	public synchronized long getProgressSeconds() {
		return getProgressMillis() / 1000;
	}

	public synchronized void pause() {
		this.pauseTimeMillis = SSActivity.getTimePassedMillis();
	}

	public synchronized void resume() {
		// Resuming without a pause adds nothing.
		if( pauseTimeMillis > 0 ){
			pauseDuration += (SSActivity.getTimePassedMillis() - pauseTimeMillis);
		}
		pauseTimeMillis = 0;
	}

	/**
	 * Restarting clears any previous stop and accumulated pauses.
	 */
	public synchronized void start() {
		this.startTimeMillis = SSActivity.getTimePassedMillis();
		this.pauseDuration = 0;
		this.endTimeMillis = 0;
	}

	public synchronized void stop() {
		this.endTimeMillis = SSActivity.getTimePassedMillis();
	}
}
