// Stand-in for com.google.ads.conversiontracking.InstallReceiver (AdWords conversion tracking):
// the install referrer is not tracked.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer, and ignores it.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
