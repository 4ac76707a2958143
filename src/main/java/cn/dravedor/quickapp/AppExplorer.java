/*
 * Shows the device's launcher activities in a grid and lets the user mark each one into a saved
 * list, open it or uninstall it from a popup. onCreate shows a progress dialog and starts a
 * background thread (run) that queries the activities into ra and builds the adapter. That thread
 * then posts SEARCH_APP to mHandler so the grid gets its adapter and the dialog closes on the UI
 * thread, with DISMISS_PROGRESS as a later fallback. Each popup action clears selpostion and
 * refreshes the grid, and the marked list lives in PreferenceService as activity class names.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdView;

import com.kuguo.ad.KuguoAdsManager;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class AppExplorer extends Activity implements
		AdapterView.OnItemClickListener, View.OnTouchListener,
		View.OnClickListener, Runnable {

	/**
	 * Message codes for mHandler: SEARCH_APP attaches the adapter and closes the dialog, while
	 * DISMISS_PROGRESS only closes it.
	 */
	private static final int SEARCH_APP = 0; // 扫描成功之后
	private static final int DISMISS_PROGRESS = 1;

	GridView gv;
	PackageManager pkgMgt;
	/**
	 * Launcher activities from the last query; the adapter and item clicks index into it by grid
	 * position, so it must be replaced before notifyDataSetChanged is called.
	 */
	private List<ResolveInfo> ra;

	private LayoutInflater inflater;
	private GridViewAdapter adapter;

	private PopupWindow pop;
	private View poplayout;
	/**
	 * -1 means no cell is highlighted; getView compares each position against this value.
	 */
	private int selpostion = -1;// 用于item的点击状态

	private ProgressDialog pd;// 加载进度条
	private PreferenceService preferenceService;

	/**
	 * Snapshot of the stored names, read again at each item click; null when nothing is stored.
	 */
	private String packnames[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题模式
		setContentView(R.layout.appexplorer_grid);
		preferenceService = new PreferenceService(this);
		findView();
		initSettings();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		poplayout = inflater.inflate(R.layout.popwindown, null);
		pop = new PopupWindow(poplayout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Screen size is stored so that other components, such as GalleryAdapter through getWith,
		// can size their items.
		preferenceService.saveWith(getResources().getDisplayMetrics().widthPixels);
		preferenceService.saveHeight(getResources().getDisplayMetrics().heightPixels);

		// A 320x50 banner is added to the adlayout container, then the ad manager is set up for
		// push messages and its sprite and released again in onDestroy.
		LinearLayout mAdContainer = (LinearLayout) findViewById(R.id.adlayout);

		final DomobAdView mAdview320x50 = new DomobAdView(this,
				"YOUR_DOMOB_PUBLISHER_ID", "320x50");

		// 添加测试数据
		mAdview320x50.setKeyword("game");
		mAdview320x50.setUserGender("male");
		mAdview320x50.setUserBirthdayStr("2000-08-08");
		mAdview320x50.setUserPostcode("123456");
		 mAdContainer.addView(mAdview320x50);
		KuguoAdsManager.getInstance().setCooId(this,
				"YOUR_KUGUO_COO_ID");
		KuguoAdsManager.getInstance().receivePushMessage(this, true);
		KuguoAdsManager.getInstance().showKuguoSprite(this, 0);

	}

	@Override
	public void onClick(View v) {

	}

	private void findView() {
		gv = (GridView) findViewById(R.id.gv_apps);
		String title = getResources().getString(R.string.wait);
		String message = getResources().getString(R.string.serch);
		// The last two arguments make the dialog indeterminate and not cancelable, so only the
		// handler messages close it.
		pd = ProgressDialog.show(this, title, message, true, false);
	}

	private void initSettings() {

		// run() executes on this thread so the package query and its sleeps do not block the UI;
		// the grid listeners are attached right away.
		Thread t = new Thread(this);
		t.start();
		gv.setOnItemClickListener(this);
		gv.setOnTouchListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		KuguoAdsManager.getInstance().recycle(this);
		
	}

	/**
	 * Created on the UI thread, so both branches run there; views may only be changed on that
	 * thread, which is why run() posts messages instead of touching gv.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SEARCH_APP) {
				gv.setAdapter(adapter);
				pd.dismiss();

			} else if (msg.what == DISMISS_PROGRESS) {
				pd.dismiss();
			}
		}
	};

	@Override
	public void run() {
		// Asks for activities declaring MAIN plus LAUNCHER, the same set a home screen lists.
		pkgMgt = getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		ra = pkgMgt.queryIntentActivities(it, 0);
		adapter = new GridViewAdapter(this);

		try {
			// The adapter is posted about 2 s after the thread starts, and DISMISS_PROGRESS about
			// 7 s after.
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessage(SEARCH_APP);
		try {
			Thread.sleep(5 * 1000);
			mHandler.sendEmptyMessage(DISMISS_PROGRESS);// 超时后关闭进度条
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Whether the clicked item's activity name is already stored; set by each onItemClick before
	 * the popup shows, and read by the add action to choose remove or add.
	 */
	boolean isSel = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Closes any earlier popup, stores the tapped position and refreshes so getView paints the
		// pressed background on that cell.
		pop.dismiss();
		selpostion = position;
		adapter.notifyDataSetChanged();
		packnames = preferenceService.getPackNamesarray();

		final ResolveInfo tempPkInfo = ra.get(position);

		// Linear search of the stored names for the tapped activity's class name: a match switches
		// the popup to the deselect icon and text, and reaching the last element without a match
		// shows the select state. When nothing is stored, the select state is shown.
		if (packnames != null) {
			for (int i = 0; i < packnames.length; i++) {
				if (tempPkInfo.activityInfo.name.equals(packnames[i])) {
					poplayout.findViewById(R.id.add_icon).setBackgroundResource(
							R.drawable.popwindow_unselect);
					((TextView) poplayout.findViewById(R.id.add_text))
							.setText(R.string.deselect);
					isSel = true;
					break;
				} else {
					if (i == packnames.length - 1) {

						poplayout.findViewById(R.id.add_icon)
								.setBackgroundResource(
										R.drawable.popwindow_select);
						((TextView) poplayout.findViewById(R.id.add_text))
								.setText(R.string.select);
						isSel = false;
					}
				}
			}
		} else {
			poplayout.findViewById(R.id.add_icon).setBackgroundResource(
					R.drawable.popwindow_select);
			((TextView) poplayout.findViewById(R.id.add_text))
					.setText(R.string.select);
			isSel = false;

		}
		// x follows the cell's left edge; y sits below the cell plus an offset, unless that passes
		// a fixed limit, in which case the popup goes above the cell. Example on a screen 800 px
		// or taller: a cell bottom of 600 gives 688, which is over 650, so y becomes the cell top
		// minus 25.
		int x = v.getLeft();
		int y;

		if (getResources().getDisplayMetrics().heightPixels >= 800) {
			y = v.getBottom() + 88;
			if (y > 650) {
				y = v.getTop() - 25;
			}

		} else {
			y = v.getBottom() + 58;
			if (y > 400) {
				y = v.getTop() - 16;
			}
		}

		pop.showAtLocation((View) findViewById(R.id.gv_apps),
				Gravity.LEFT | Gravity.TOP, x, y);

		// Listeners on the shared popup layout are replaced on every click, so each one captures
		// the current tempPkInfo.
		poplayout.findViewById(R.id.add_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// isSel, as computed for this item, picks remove or add; afterwards the
						// highlight is cleared and the grid redraws its marker icons.
						if (isSel) {

							preferenceService
									.removepackname(tempPkInfo.activityInfo.name);

						} else {

							preferenceService
									.addPackname(tempPkInfo.activityInfo.name);

						}
						selpostion = -1;
						pop.dismiss();
						adapter.notifyDataSetChanged();
					}

				});

		poplayout.findViewById(R.id.open_layout).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {

						// Launches the exact activity by package and class name instead of
						// resolving an intent again.
						String pkg = tempPkInfo.activityInfo.applicationInfo.packageName;

						ActivityInfo activity = tempPkInfo.activityInfo;
						if (activity == null) {
							Toast.makeText(AppExplorer.this, "NO ACTIVITY",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String cls = activity.name;

						Intent intent = new Intent();

						// 设置程序名和要启动的activity
						intent.setComponent(new ComponentName(pkg, cls));

						// 启动一个新的activity
						startActivity(intent);
						pop.dismiss();
						selpostion = -1;
						adapter.notifyDataSetChanged();
					}
				});
		poplayout.findViewById(R.id.uninstall_layout).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// ACTION_DELETE with a package: URI asks the system to uninstall that app;
						// returning from it leads to onActivityResult.
						Uri packagUri = Uri.parse("package:"
								+ tempPkInfo.activityInfo.applicationInfo.packageName);
						Intent uninstallIntent = new Intent();
						uninstallIntent.setAction(Intent.ACTION_DELETE);
						uninstallIntent.setData(packagUri);
						startActivityForResult(uninstallIntent, 0);
						pop.dismiss();
						selpostion = -1;
						adapter.notifyDataSetChanged();

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-runs the launcher query whatever the result code, so an uninstalled app leaves ra
		// before the grid refreshes.
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		ra = pkgMgt.queryIntentActivities(it, 0);
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Dragging the grid closes an open popup and consumes that move event; returning false
		// otherwise lets the grid scroll as usual.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				selpostion = -1;
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the outer activity's ra and selpostion directly, so replacing ra and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	class GridViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		PackageManager pkgMgt;

		public GridViewAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pkgMgt = context.getPackageManager();
		}

		@Override
		public int getCount() {
			return ra.size();
		}

		@Override
		public Object getItem(int position) {
			return ra.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up and cached only for newly inflated cells; recycled cells
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gv_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.gv_item_appname);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.gv_item_icon);
				holder.gv_layout = (RelativeLayout) convertView
						.findViewById(R.id.gv_layout);
				holder.sel = (ImageView) convertView.findViewById(R.id.sel_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置背景
			holder.gv_layout.setBackgroundDrawable(null);
			if (selpostion == position) {
				holder.gv_layout
						.setBackgroundResource(R.drawable.apppopwin_background_down);
			}
			holder.sel.setVisibility(View.GONE);

			ResolveInfo res = ra.get(position);
			ActivityInfo ai = res.activityInfo;
			// Holds the activity's class name, the same key onItemClick stores and looks up.
			String packname = ai.name;

			Drawable icon = ai.loadIcon(pkgMgt);
			String label = ai.loadLabel(pkgMgt).toString();
			holder.text.setText(label);
			holder.icon.setImageDrawable(icon);

			// The stored list is read and split again for every cell drawn; a match makes the
			// marker icon visible.
			hasSelApps = preferenceService.getPackNamesarray();
			if (hasSelApps == null) {
				return convertView;
			}

			for (int i = 0; i < hasSelApps.length; i++) {
				if (packname.equals(hasSelApps[i])) {
					holder.sel.setVisibility(View.VISIBLE);
					break;
				}
			}
			return convertView;
		}
	}

	/**
	 * Written by getView on each call.
	 */
	String[] hasSelApps;

	static class ViewHolder {

		TextView text;
		ImageView icon;
		ImageView sel;

		RelativeLayout gv_layout;
	}

	/**
	 * Leaving the foreground closes the popup and clears the highlight.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		pop.dismiss();
		selpostion = -1;
		if (adapter != null) // built by the scan thread, which may not have finished
			adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: on first use only (the tips flag defaults to true) it shows a toast, clears
		// the flag and goes to the home screen; it then starts or stops TopViewService per the
		// stored setting, finishes and exits the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (preferenceService.getisShowtips()) {
				Toast.makeText(this, "请稍候，安卓魔术师初始化中……", Toast.LENGTH_LONG).show();
				preferenceService.saveisShowtips(false);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			if (preferenceService.getShowTop()) {
				Intent intent = new Intent(this, TopViewService.class);
				startService(intent);
			} else {
				stopService(new Intent(this, TopViewService.class));
			}
			finish();
			System.exit(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
