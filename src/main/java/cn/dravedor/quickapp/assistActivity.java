/*
 * Shows recently used apps in a grid with a memory-usage bar, and offers a one-tap cleanup.
 * onCreate reads the current memory percentage, fills recentApps through getRecentTasks and binds
 * GvAdapter, which reads that same list for every row. Tapping a grid item launches that app's
 * main activity and closes the screen. Tapping the cleanup button kills processes through
 * SwitchUtil and then starts memeryRunnable, which animates the bar down to zero and back up to
 * the new reading while mHandler refreshes the text on the main thread.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kuguo.ad.KuguoAdsManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用助手。
 * 显示最近激活的应用程序，提供一键清理应用程序的功能。
 * 
 */
public class assistActivity extends Activity implements OnClickListener {
	/**
	 * GvAdapter reads this field directly on every getCount and getView call.
	 */
	private List<LauncherItem> recentApps; // 存放应用程序信息的列表
	private GvAdapter gvAdapter = null;
	private GridView gv; // Gridview显示应用程序列表
	private Button back_btn, onekey_btn; // 返回和一键清理按钮
	private ProgressBar memerypbar; // 内存使用进度条
	private TextView memery_tv; // 内存使用百分比文本
	/**
	 * Percentage currently shown, 0 to 100; written by onCreate and the animation thread, read by
	 * mHandler for the text.
	 */
	private int pencent; // 百分比数
	private int youhua_pencent;// 清理后的内存百分比
	/**
	 * Counts pencent down to 0 and then up to the post-cleanup reading, one point per 10 ms,
	 * setting the bar and posting message 1 at each step. Example: 60% before and 40% after gives
	 * 60 steps down and 40 up, about one second in all. An interrupt only logs, and the loop
	 * carries on.
	 */
	private Runnable memeryRunnable = new Runnable() {
		// 动态改变内存使用率百分比
		// synchronized: a thread started by another tap waits until this one has finished.
		public synchronized void run() {
			while (pencent > 0) {
				try {
					memerypbar.setProgress(pencent);
					mHandler.sendMessage(mHandler.obtainMessage(1));
					pencent--;
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// 清理应用程序后，再获取现在的内存使用量的百分比
			youhua_pencent = SwitchUtil.getPecent(assistActivity.this);
			while (pencent < youhua_pencent) {
				try {
					memerypbar.setProgress(pencent);
					mHandler.sendMessage(mHandler.obtainMessage(1));
					pencent++;
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Created on the main thread with the activity, so handleMessage runs there. It reads pencent
	 * when the message is handled, so the text may already show a later step than the one that
	 * posted it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 设置内存使用百分比文本内容
				memery_tv.setText("已用内存：" + pencent + "%");
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.assist_layout);
		gv = (GridView) findViewById(R.id.gv_apps);
		back_btn = (Button) findViewById(R.id.back);
		onekey_btn = (Button) findViewById(R.id.oneKey);
		memerypbar = (ProgressBar) findViewById(R.id.memeryProgressbar);
		memery_tv = (TextView) findViewById(R.id.memerytext);
		pencent = SwitchUtil.getPecent(this);
		memery_tv.setText("已用内存：" + pencent + "%");
		// With a max of 100, the percentage is used as the progress value directly.
		memerypbar.setMax(100);
		memerypbar.setProgress(pencent);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				/* 运行被选中应用程序 */
				try {
					try {
						// Looks up the chosen item's package, asks for its activities that handle
						// ACTION_MAIN, and launches the first one by explicit component.
						PackageInfo pi = getPackageManager().getPackageInfo(
								recentApps.get(pos).component
										.getPackageName(), 0);
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN,
								null);
						resolveIntent.setPackage(pi.packageName);
						List<ResolveInfo> apps = getPackageManager()
								.queryIntentActivities(resolveIntent, 0);
						// An empty result throws here; the outer catch swallows it, so nothing
						// launches but finish still runs.
						ResolveInfo ri = apps.iterator().next();
						if (ri != null) {
							String packageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;
							Intent intent = new Intent(Intent.ACTION_MAIN);
							ComponentName cn = new ComponentName(packageName,
									className);
							intent.setComponent(cn);
							startActivity(intent);
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {

				}
				// Runs after every tap, whether or not a launch happened.
				finish();
			}
		});
		// Must exist before getRecentTasks, which clears and refills it in place.
		recentApps = new ArrayList<LauncherItem>();
		getRecentTasks();// 读取最近激活的应用程序信息
		gvAdapter = new GvAdapter(recentApps, assistActivity.this); // 构造自定义的BaseAdapter
		gv.setAdapter(gvAdapter);
		back_btn.setOnClickListener(this); // 返回按钮响应监听
		onekey_btn.setOnClickListener(this); // 一键清理按钮响应监听

		MobclickAgent.updateOnlineConfig(this);
		// The ad sprite is shown only when this online config parameter equals "on"; onDestroy
		// checks the same key before recycling it.
		String state = MobclickAgent.getConfigParams(this, "1.4.5kuzai_hiapk");
		if (state.equals("on")) {
			KuguoAdsManager.getInstance().showKuguoSprite(this, 0);

		}
	}

	/**
	 * Reads up to 20 recent tasks, excluded ones included, and resolves each base intent to an
	 * activity. For each, it adds a LauncherItem with its icon, label and component, then returns
	 * the same list object it filled.
	 */
	public List<LauncherItem> getRecentTasks() {
		recentApps.clear();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
				.getRecentTasks(20, ActivityManager.RECENT_WITH_EXCLUDED);
		PackageManager pm = getPackageManager();
		for (ActivityManager.RecentTaskInfo task : recentTasks) {
			Intent intent = task.baseIntent;
			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
			// Keeps only tasks that resolve to an activity, belong to a uid above the first app uid
			// (10000), and do not come from a package whose name contains this app's package name.
			if (resolveInfo != null
					&& resolveInfo.activityInfo.applicationInfo.uid > Process.FIRST_APPLICATION_UID
					&& !(resolveInfo.activityInfo.applicationInfo.packageName
							.contains("cn.dravedor.quickapp"))) {
				Drawable icon = resolveInfo.loadIcon(pm);
				String label = resolveInfo.loadLabel(pm).toString();
				// Pairs the app's package with the resolved activity name; onItemClick later uses
				// only the package part.
				ComponentName c = new ComponentName(
						resolveInfo.activityInfo.applicationInfo.packageName,
						resolveInfo.activityInfo.name);
				LauncherItem launcherItem = new LauncherItem(icon, label, c);
				recentApps.add(launcherItem);

			}
		}

		return recentApps;
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		}
		if (v == onekey_btn) {
			// Cleanup runs on the main thread before the animation thread starts, so the later
			// getPecent reading reflects it. Each tap starts another thread; they run one after
			// another on pencent.
			SwitchUtil.killProcess(assistActivity.this);// 一键清理应用程序
			// 开始动态显示内存百分比改变的线程
			new Thread(memeryRunnable).start();
		}
	}

	/**
	 * Back finishes the activity and still passes the key on to the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重写GridView的adapter内部类
	 * 
	 */
	public class GvAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public GvAdapter(List<LauncherItem> recentApps, Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return recentApps.size();
		}

		@Override
		public Object getItem(int position) {
			return recentApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				// Passing parent with false gives the row the grid's layout params without
				// attaching it; the grid attaches it itself.
				convertView = inflater.inflate(R.layout.lastgv_item, parent,
						false);
				holder = new ViewHolder();
				holder.imgage = (ImageView) convertView
						.findViewById(R.id.gv_item_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.gv_item_appname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LauncherItem pr = recentApps.get(position);
			holder.imgage.setImageDrawable(pr.getIcon());
			holder.text.setText(pr.getName());
			return convertView;
		}

	}

	/**
	 * 定义文本和图片按钮，包装控件类
	 * 
	 */
	static class ViewHolder {
		ImageView imgage;
		TextView text;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
		protected void onDestroy() {
			super.onDestroy();
			String state = MobclickAgent.getConfigParams(this, "1.4.5kuzai_hiapk");
			if (state.equals("on")) {
				KuguoAdsManager.getInstance().recycle(this);
			}
		}

}
