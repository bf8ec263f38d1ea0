/*
 * Stand-in for the points account of the points service, which cannot be had here. The account
 * is kept in a preferences file of its own and starts at 0 points: nothing in the app adds
 * points, only a test's own call to awardPoints.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class YoumiPointsManager {

	private static final String POINTS = "points";

	private static SharedPreferences account(Context context) {
		return context.getSharedPreferences("youmi_points", Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context context) {
		return account(context).getInt(POINTS, 0);
	}

	/** Takes the points only when the account holds enough of them. */
	public static boolean spendPoints(Context context, int points) {
		int held = queryPoints(context);
		if (points < 0 || held < points) {
			return false;
		}
		return account(context).edit().putInt(POINTS, held - points).commit();
	}

	public static void awardPoints(Context context, int points) {
		account(context).edit().putInt(POINTS, queryPoints(context) + points).commit();
	}
}
