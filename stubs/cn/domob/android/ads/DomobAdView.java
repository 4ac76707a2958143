/*
 * Stand-in for the ad SDK's banner view: a plain empty view that shows no ad; the setters only
 * take what the app gives them.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
	}

	public void setKeyword(String keyword) {
	}

	public void setUserGender(String gender) {
	}

	public void setUserBirthdayStr(String birthday) {
	}

	public void setUserPostcode(String postcode) {
	}
}
