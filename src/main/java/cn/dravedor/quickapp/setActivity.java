/*
 * Settings screen where radio buttons choose a size from 0 to 3 and four checkboxes toggle boot
 * start, the top view, a fixed switch and always-on-top. onResume loads the stored values into the
 * controls, and onClick writes each change straight to PreferenceService. The back key starts or
 * stops TopViewService to match the top-view box and then ends the process. preferenceService is
 * created in onResume, so onClick and onKeyDown rely on it having run.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdView;

public class setActivity extends Activity implements OnClickListener {
	private RadioButton rb1, rb2, rb3, rb4;
	private CheckBox showtop_chk, boot_chk, fixSwitch_chk, awaysshowtop_chk;
	private PreferenceService preferenceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.set_layout);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb4 = (RadioButton) findViewById(R.id.rb4);
		showtop_chk = (CheckBox) findViewById(R.id.showtop_chk);
		boot_chk = (CheckBox) findViewById(R.id.boot_chk);
		fixSwitch_chk = (CheckBox) findViewById(R.id.switch_chk);
		awaysshowtop_chk = (CheckBox) findViewById(R.id.awaysshowtop_chk);

		showtop_chk.setOnClickListener(this);
		boot_chk.setOnClickListener(this);
		fixSwitch_chk.setOnClickListener(this);
		awaysshowtop_chk.setOnClickListener(this);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);

		LinearLayout mAdContainer;

		mAdContainer = (LinearLayout) findViewById(R.id.adlayout);
		// A 320x50 banner ad is built, given fixed targeting values and added to the adlayout
		// container.
		DomobAdView mAdview320x50 = new DomobAdView(this,
				"YOUR_DOMOB_PUBLISHER_ID", "320x50");
mAdview320x50.setKeyword("game");
mAdview320x50.setUserGender("male");
mAdview320x50.setUserBirthdayStr("2000-08-08");
mAdview320x50.setUserPostcode("123456");
mAdContainer.addView(mAdview320x50);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on each resume, so the controls are loaded from freshly read preferences.
		preferenceService = new PreferenceService(this);
		// Stored sizes 0–3 check rb1–rb4; any other value leaves all four as the layout set them.
		switch (preferenceService.getSize()) {
		case 0:
			rb1.setChecked(true);
			break;
		case 1:
			rb2.setChecked(true);
			break;
		case 2:
			rb3.setChecked(true);
			break;
		case 3:
			rb4.setChecked(true);
			break;
		default:
			break;
		}
		// This box shows the inverse of the stored flag, so stored true leaves it unchecked;
		// onClick saves the inverse back in the same way.
		if (preferenceService.getShowTop()) {
			showtop_chk.setChecked(false);
		} else
			showtop_chk.setChecked(true);
		if (preferenceService.getBoot())
			boot_chk.setChecked(true);
		else
			boot_chk.setChecked(false);
		if (preferenceService.getShowSwitchAways())
			fixSwitch_chk.setChecked(true);
		else
			fixSwitch_chk.setChecked(false);
		if (preferenceService.getAwaysShowTop())
			awaysshowtop_chk.setChecked(true);
		else
			awaysshowtop_chk.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		if (v == boot_chk) {
			if (boot_chk.isChecked())
				preferenceService.saveBoot(true);
			else
				preferenceService.saveBoot(false);
		}
		if (v == showtop_chk) {
			if (showtop_chk.isChecked()) {
				preferenceService.saveShowTop(false);
			} else
				preferenceService.saveShowTop(true);
		}
		if (v == fixSwitch_chk) {
			if (fixSwitch_chk.isChecked())
				preferenceService.saveShowSwitchAways(true);
			else
				preferenceService.saveShowSwitchAways(false);
		}
		if (v == awaysshowtop_chk) {
			if (awaysshowtop_chk.isChecked()) {
				preferenceService.saveAwaysShowTop(true);
			} else
				preferenceService.saveAwaysShowTop(false);
		}
		// Each radio button saves its own index, matching the switch in onResume.
		if (v == rb1) {
			preferenceService.saveSize(0);
		}
		if (v == rb2) {
			preferenceService.saveSize(1);
		}
		if (v == rb3) {
			preferenceService.saveSize(2);
		}
		if (v == rb4) {
			preferenceService.saveSize(3);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs only while the tips flag is still set: it clears the flag so helpActivity skips
			// the guide next time, then brings up the home screen.
			if (preferenceService.getisShowtips()) {
				Toast.makeText(this, "请稍候，安卓魔术师初始化中……",
						Toast.LENGTH_LONG).show();
				preferenceService.saveisShowtips(false);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			// 按下开关，启动或者停止后台服务
			if (showtop_chk.isChecked())
				stopService(new Intent(setActivity.this, TopViewService.class));
			else
				startService(new Intent(setActivity.this, TopViewService.class));
			// System.exit ends the whole process right after finishing; returning true keeps the
			// key from reaching the default handler.
			finish();
			System.exit(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
