// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (Play services
// analytics): the install referrer is not tracked.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer, and ignores it.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
