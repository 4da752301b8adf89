// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (AdWords conversion
// tracking): nothing is reported.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

/**
 * Reports conversions; here none is sent.
 */
public class AdWordsConversionReporter {

	public static void registerReferrer(Context context, Uri uri) {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
	}
}
