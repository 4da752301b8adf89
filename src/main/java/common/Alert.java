/*
 * Stores an expiry as a timestamp and, at construction, a snapshot of the seconds remaining plus
 * the System.currentTimeMillis creation time. Later queries subtract the whole seconds elapsed
 * since creation from that snapshot rather than re-reading the timestamp. The static factories
 * turn relative offsets into timestamps through F.
 */
package common;

public class Alert {
	private long initTime       = 0;
	private long expirationTimeStamp = 0;
	private long secondsLeft    = 0;

	public Alert(long expirationStampYYYYMMDDHHSS) {
		// ensure max, absolute duration of 1 year
		expirationTimeStamp = Math.max(expirationStampYYYYMMDDHHSS, F.getYYYYMMDDHHSS());
		secondsLeft = F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationTimeStamp);
		initTime = System.currentTimeMillis();
		// The limit is 31,536,000 seconds, so anything further away collapses to zero seconds
		// left.
		if( secondsLeft > 60 * 60 * 24 * 365 ){
			expirationTimeStamp = F.getYYYYMMDDHHSS();
			secondsLeft = 0;
		}
	}

	static public Alert setRelativeExpirationMillis(int millisFromNow) {
		return new Alert(F.getYYYYMMDDHHSSMillis(millisFromNow));
	}

	static public Alert setRelativeExpirationMillis(long millisFromNow) {
		return new Alert(F.getYYYYMMDDHHSSMillis(millisFromNow));
	}

	static public Alert setRelativeExpirationSeconds(int secondsFromNow) {
		return new Alert(F.getYYYYMMDDHHSS(secondsFromNow));
	}

	static public Alert setRelativeExpirationSeconds(long secondsFromNow) {
		return new Alert(F.getYYYYMMDDHHSS(secondsFromNow));
	}

	public Long getExpirationTimeStamp() {
		return expirationTimeStamp;
	}

	public long getTimeLeftSeconds() {
		long timeLeft = 0;
		if( expirationTimeStamp != 0 ) {
			// Elapsed time is truncated to whole seconds, so with 120 seconds left, 30.9 seconds
			// later this gives 90.
			int actualSecondsPassed = (int) ((System.currentTimeMillis() - initTime) / 1000);
			timeLeft = secondsLeft - actualSecondsPassed;
		}
		return timeLeft;
	}

	public boolean isExpired() {
		return expirationTimeStamp != 0 && getTimeLeftSeconds() <= 0;
	}

	/**
	 * Both the timestamp and the snapshot shift, so the time left drops by the given seconds at
	 * once.
	 */
	public void speedUpSeconds(long seconds) {
		expirationTimeStamp = F.reduceSeconds(expirationTimeStamp, seconds);
		secondsLeft -= seconds;
	}
}
