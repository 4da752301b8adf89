// Stand-in for com.e3roid.util.Debug of the project's modified e3roid engine.
package com.e3roid.util;

import android.util.Log;

/**
 * Debug logging.
 */
public class Debug {

	public static void d(String message) {
		Log.d("e3roid", message);
	}
}
