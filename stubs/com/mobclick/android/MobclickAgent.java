/*
 * Stand-in for the analytics SDK's MobclickAgent: only the members this app calls. It sends
 * nothing, and no online parameter is ever set, so getConfigParams answers "".
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
