/*
 * Hosts two tabs, each running an activity chosen by class name: AppExplorer and setActivity.
 * setTabButton builds each tab's indicator through createTabView, which also keeps the two icon
 * views; onCreate must call setTabButton before it sets backgrounds on appmanegerView and setView.
 * onCreate also starts an updateVersion runnable on a background thread.
 */
package cn.dravedor.quickapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class MainActivity extends TabActivity {

	private TabHost mTabHost;

	/**
	 * Tags and class names are parallel arrays: index i of one pairs with index i of the other and
	 * with case i in createTabView.
	 */
	private final String mTabName[] = new String[] { "appmaneger", "set" };

	private final String mClassName[] = new String[] {
			AppExplorer.class.getName(), setActivity.class.getName() };
	private ImageView appmanegerView;

	private ImageView setView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题模式
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.maintabs);
		setTabButton();
		appmanegerView.setBackgroundResource(R.drawable.bottom_app_normal);
		setView.setBackgroundResource(R.drawable.bottom_manage_normal);

		new Thread(new updateVersion(this)).start();

	}

	protected void setTabButton() {
		mTabHost = getTabHost();

		int count = mTabName.length;
		for (int i = 0; i < count; i++) {
			Intent intent = new Intent();
			// Explicit intent into this app's own package, so the tab content launches exactly the
			// named activity.
			intent.setClassName(getPackageName(), mClassName[i]);
			mTabHost.addTab(mTabHost.newTabSpec(mTabName[i])
					.setIndicator(createTabView(i)).setContent(intent));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Inflates a fresh indicator for tab id; ids other than 0 and 1 get the layout with no icon or
	 * text set.
	 */
	private View createTabView(final int id) {

		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tab, null, true);
		ImageView iconView = (ImageView) view.findViewById(R.id.tab_icon);
		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		switch (id) {
		case 0:
			appmanegerView = iconView;

			iconView.setBackgroundResource(R.drawable.bottom_app_normal);
			textView.setText("应用管理");
			break;
		case 1:

			setView = iconView;
			iconView.setBackgroundResource(R.drawable.bottom_manage_normal);
			textView.setText("设置");
			break;
		}

		return view;

	}

}
