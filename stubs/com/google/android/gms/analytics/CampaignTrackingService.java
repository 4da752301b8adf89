// Stand-in for com.google.android.gms.analytics.CampaignTrackingService (Play services
// analytics): the install referrer is not tracked.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer, and ignores it.
 */
public class CampaignTrackingService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
