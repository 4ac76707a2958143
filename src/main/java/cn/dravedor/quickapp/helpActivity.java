/*
 * Entry screen that shows the quick guide only while the stored show-tips flag is set, and
 * otherwise forwards straight to MainActivity. Both paths finish this activity, so it does not
 * stay on the back stack.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 提示窗口。显示快捷指南
 *
 */

public class helpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which runs only in the tips
		// branch below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PreferenceService preferenceService = new PreferenceService(
				helpActivity.this);
		/* 判断是否显示提示窗口 */
		if (preferenceService.getisShowtips() == true) {
			setContentView(R.layout.help_layout);
			Button ok = (Button) findViewById(R.id.ok);
			ok.setBackgroundResource(R.drawable.assist_btn_press);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(helpActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			Intent intent = new Intent(helpActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

		}

	}
}
