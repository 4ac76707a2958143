/*
 * Stand-in for the push-ad SDK's KuguoAdsManager: only the calls this app makes, each doing
 * nothing.
 */
package com.kuguo.ad;

import android.content.Context;

public class KuguoAdsManager {
	private static final KuguoAdsManager instance = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return instance;
	}

	public void setCooId(Context context, String cooId) {
	}

	public void receivePushMessage(Context context, boolean receive) {
	}

	public void showKuguoSprite(Context context, int type) {
	}

	public void recycle(Context context) {
	}
}
