/*
 * Applies the screen brightness passed in the "brightvalue" extra, then closes itself about 50 ms
 * later.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class shaderActivity1 extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		int value = bundle.getInt("brightvalue");

		SwitchUtil.saveScreenBrightness(this, value);
/* 屏幕亮度调整，采用单独Activity的方式调整 */
		new Thread(finishRunnable).start();
	}

	/* 关闭Activity */
	private Runnable finishRunnable = new Runnable() {

		// Sleeps off the main thread, then posts to messageHandler so finish runs on the main
		// thread.
		public void run() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			messageHandler.sendMessage(messageHandler.obtainMessage());

		}
	};
	/**
	 * Built with the activity on the main thread, so handleMessage runs there; any message
	 * finishes the activity.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
}
