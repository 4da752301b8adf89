/*
 * Reports loading progress as a percentage in the loading screen's counter. The value blends
 * sprite painting progress (reported by Scene) with time elapsed since startProgress. update
 * re-runs showProgress every 200 ms until it reaches 100%. At that point the counter is set on the
 * UI thread and SSActivity.loadingComplete is called.
 */
package engine;

import android.os.Handler;
import android.widget.TextView;

import com.soldarix.sslib.R;

public class LoadingScreenProgress {

	/**
	 * Weighted progress on a 0..MAX_PROGRESS scale, recomputed by each showProgress call.
	 */
	private static int progressTotal;
	public static final int MAX_PROGRESS = 10000;
	public static final int MIN_DURATION_MILLIS = 1000;
	/**
	 * Painting progress, clamped to 0..MAX_PROGRESS by setPaintingProgress.
	 */
	private static int progressPaintingObjects;
	/**
	 * Stays 0 until startProgress runs, so elapsed time counts as zero before then.
	 */
	private static long startTime = 0;
	private static TextView progresscounter;
	private static boolean isReady = false;
	
	public static boolean isReady() {
		return isReady;
	}
	
	public static void setPaintingProgress(int percentage) {
		progressPaintingObjects = Math.max(0, Math.min(MAX_PROGRESS, percentage));
	}

	public static void showProgress() {		
		// Elapsed milliseconds since startProgress; 1000 ms maps to the full MAX_PROGRESS. For
		// example, painting 10000 and 500 ms gives 5000 for time, total (900000 + 50000) / 100 =
		// 9500, shown as 95%.
		final int duration = (startTime <= 0 ? 0 : (int) (System.currentTimeMillis() - startTime)); 
		final int durationInRange = (duration <= 0 ? 0 : Math.max(0, Math.min(MAX_PROGRESS, duration * MAX_PROGRESS / MIN_DURATION_MILLIS)));
		// painting progress weighs 90%, elapsed time 10%
		progressTotal = (progressPaintingObjects * 90 + durationInRange * 10) / 100;
		
		if (progresscounter == null) {
			progresscounter = (TextView) SSActivity.mLoadingScreen.findViewById(R.id.progress_counter);
		}
		
		// 100% needs both painting at MAX_PROGRESS and at least MIN_DURATION_MILLIS elapsed, or at
		// least 20000 ms elapsed regardless of painting.
		final int progressPercentage = ((duration >= MIN_DURATION_MILLIS * 20) ? 100 : (int) Math.ceil(progressTotal * 100 / MAX_PROGRESS));
		
		isReady = (progressPercentage >= 100);

		
		SSActivity.executeOnUiThread(new Runnable() {			
			public void run() {
				if (progresscounter != null) {
					progresscounter.setText(progressPercentage + "%");
				}
				
				// Reads the static flag when the runnable runs on the UI thread, not when it was
				// posted.
				if (isReady) {
					SSActivity.loadingComplete();
				}
			}
		});
	}

	public static void startProgress() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Polls through a Handler on the calling thread's Looper and stops rescheduling once isReady
	 * is true.
	 */
	public static void update() {
		showProgress();
		
		if (!isReady) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					update();
				}
			}, 200);
		}
	}
}
