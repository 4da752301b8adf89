// Stand-in for com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter (AdWords
// conversion tracking): nothing is reported.
package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Reports app usage; here none is sent.
 */
public class AdWordsAutomatedUsageReporter {

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
	}
}
