/*
 * Stand-in for the ad service's client, which cannot be had here. It shows no ads and only logs
 * that the app initialised it.
 */
package net.youmi.android;

import android.content.Context;
import android.util.Log;

public class AdManager {

	public static void init(Context context, String appId, String appSecret,
			int requestInterval, boolean isTestMode) {
		Log.i("AdManager", "init " + appId + ", every " + requestInterval + " s");
	}
}
