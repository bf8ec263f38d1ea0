/*
 * Stand-in for the offers wall of the points service, which cannot be had here. It opens no wall
 * and gives no points; it only logs the calls.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public class YoumiOffersManager {

	private static final String TAG = "YoumiOffersManager";

	public static void init(Context context, String appId, String appSecret) {
		Log.i(TAG, "init " + appId);
	}

	public static void showOffers(Context context, int type) {
		Log.i(TAG, "showOffers " + type);
	}
}
