/*
 * Moves a point in a straight line from (fromX, fromY) to (toX, toY) over durationMillis, timed by
 * GameActivity.getTimePassedMillis. Until start() is called, progress is 0 and the point stays at
 * the start. afterMoveModifier chains a follow-on move whose time counts in
 * getTotalTimeLeftMillis.
 */
package objects;

import common.F;

import engine.GameActivity;

public class MoveModifier {
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;
	private float durationMillis;
	private float progressPercentage;
	private long startTime;
	public MoveModifier afterMoveModifier;
	
	public MoveModifier(float fromX, float fromY, float toX, float toY, float durationMillis) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.durationMillis = durationMillis;		
		progressPercentage = 0;
		startTime = 0;
	}
	public MoveModifier(float fromX, float fromY, float toX, float toY, float durationMillis, MoveModifier next) {
		this(fromX, fromY, toX, toY, durationMillis);
		afterMoveModifier = next;
	}
	
	
	public void finish() {
		F.debug("xxx MoveModifier.finish()");
		// Backdates the start by the full duration so that progress reads 100 and isFinished turns
		// true.
		startTime = GameActivity.getTimePassedMillis() - (long)durationMillis;
	}	
	public float getDistanceX() {
		float x = this.getX() - toX;		
		return x < 0 ? x * -1 : x;
	}	
	public float getDistanceY() {
		float y = getY() - toY;
		return y < 0 ? y * -1 : y;
	}	
	public float getProgress() {
		if (startTime == 0) return 0;
		// Progress in percent, capped at 100; a 1000 ms move from x 0 to 100 reads 25 after 250
		// ms, so getX returns 25.
		progressPercentage = (GameActivity.getTimePassedMillis() - startTime) * 100.0F / durationMillis;
		return Math.min(100, progressPercentage);
	}
	public float getTotalTimeLeftMillis() {
		float time = durationMillis - (durationMillis * this.getProgress() / 100);
		if (afterMoveModifier != null) time += afterMoveModifier.getTotalTimeLeftMillis();
		return time;
	}
	public int getX() {
		float progress = getProgress();
		return (int) (progress == 0 ? fromX : fromX + (toX - fromX) * progress / 100);
	}	
	public int getY() {
		float progress = getProgress();
		return (int) (progress == 0 ? fromY : fromY + (toY - fromY) * progress / 100);
	}	
	public boolean isFinished() {
		return getProgress() == 100;
	}
	public boolean isStarted() {
		return startTime > 0;
	}
	public void start() {
		startTime = GameActivity.getTimePassedMillis();
	}
}
