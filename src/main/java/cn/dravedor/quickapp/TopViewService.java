/*
 * Keeps a floating app bar and a row of quick-setting toggles on screen as system overlay windows,
 * plus a small icon that stands in for the bar when it is folded away. onCreate builds the views,
 * window parameters, receivers and settings observers, then starts three background threads: a 200
 * ms foreground-task poll, a 5 s percentage refresh and a one-shot 300 ms delayed first layout.
 * The poll sends show or miss broadcasts that MyBroadcastReceiver turns into show() or window
 * removals, while touch, long-click and click handlers drag, fold and restore the windows. The
 * fields isShowTop, isSwitchShow and isabove, shared by all of these, decide which windows show()
 * adds and where the switcher sits relative to the bar.
 */
package cn.dravedor.quickapp;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TopViewService extends Service implements Runnable,
		OnTouchListener, OnItemLongClickListener, OnClickListener {
	/**
	 * Application context, stored first in onCreate because the preference, gallery and switch
	 * helpers below all take it.
	 */
	private Context context;
	private ActivityManager mActivityManager;
	private TextView pecent_tv;
	private ImageButton wifi_btn, youhua_btn, set_btn;
	private ImageButton gprs_btn, light_btn, sound_btn, airplane_btn,
			bluetooth_btn, rotation_btn;
	/**
	 * Package names of every activity that answers the home intent; isHome compares the foreground
	 * package against this list.
	 */
	List<String> homelist;

	private ImageView desktop_img;
	/**
	 * Result of the last getTopActivity query; isHome reads element 0 of it, so it is only valid
	 * right after getTopActivity has run.
	 */
	private List<RunningTaskInfo> rti;
	/**
	 * mWIDTH and mHEIGHT come from preferences and bound the bar's height and drag range;
	 * mSwitchHeight is the switcher row's measured height, used to stack it above or below the
	 * bar.
	 */
	private int mWIDTH, mHEIGHT, mSwitchHeight;
	private View switchlayout;
	/**
	 * Gallery shown in the bar overlay window; clicking an item launches it and long-pressing it
	 * unlocks dragging.
	 */
	private CoverFlow cf;
	List<LauncherItem> launcheritems;

	private Notification notification = null;
	/**
	 * Timestamps of ACTION_DOWN and ACTION_UP on the bar, used to tell a quick swipe (under 1000
	 * ms) from a slow gesture.
	 */
	private long currenttime, lasttime;
	/**
	 * Package plus short class name of the activity last handled by the miss branch, or the marker
	 * "desktop" after a show; the miss branch only acts when the top activity differs from it.
	 */
	private String currentactivity = null;
	/**
	 * Set by a long press on a gallery item and cleared on the next ACTION_UP; only while it is
	 * true does ACTION_MOVE drag the bar.
	 */
	private boolean canMove = false;
	/**
	 * isShowTop picks the bar (true) or the folded icon (false); isSwitchShow records whether the
	 * switcher row should accompany the bar. Both are saved in onDestroy and restored in onCreate.
	 */
	private boolean isShowTop = true, isSwitchShow = true;
	/**
	 * True when the switcher row is stacked above the bar instead of below it; drag clamping
	 * branches on it.
	 */
	private boolean isabove = false;
	/**
	 * Copy of the always-show preference, refreshed in onStartCommand; when true, leaving home
	 * folds the bar into the icon instead of hiding everything.
	 */
	private boolean isawaysshowtop = false;
	/**
	 * Volatile so both polling threads see the change made on the main thread in onDestroy and
	 * leave their loops.
	 */
	private volatile boolean isdestroyed = false;

	private Thread mthread = null;
	WindowManager wm = null;
	// cf
	WindowManager.LayoutParams cf_params;
	// switcher
	WindowManager.LayoutParams switcher_params;
	// desk button
	WindowManager.LayoutParams desktopimg_params;

	/**
	 * starty, dif_y and y hold the bar's start position and the finger-to-window offset for a
	 * drag; the desk_ and dif_x1/dif_y1 fields hold the same for the icon.
	 */
	int starty = 0;
	int desk_startx = 0, desk_starty = 0;
	float desk_x;
	float desk_y;
	float y;
	float dif_y = 0, dif_y1 = 0, dif_x1 = 0;
	private float touchstart_y, touchstart_x;

	private PreferenceService preferenceService;
	private LayoutInflater inflater;
	private String[] packnames;
	/**
	 * One receiver instance is registered for both filters in onCreate and unregistered once in
	 * onDestroy.
	 */
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	private GalleryAdapter galleryAdapter;
	/**
	 * Observers report changes through mHandler, using message codes 1 for rotation and 2 to 6 for
	 * brightness.
	 */
	private RotactionContentObserver rotactionObserver;
	private ScreenBrightContentObserver brightModeObserver, brightValueObserver;

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters below: setupSwitcherView must run before initSwitch, which sets button
		// icons, and desktop_img and mWIDTH must exist before initparams reads them.
		context = getApplicationContext();
		preferenceService = new PreferenceService(context);
		packnames = preferenceService.getPackNamesarray();
		cf = new CoverFlow(context);
		ProgramManager.getInstance(context);
		// launcheritems is built from the package names saved in preferences and shared with the
		// adapter, which is notified whenever the list is rebuilt.
		launcheritems = ProgramManager.getLauncherItems(packnames);
		galleryAdapter = new GalleryAdapter(context, launcheritems);
		cf.setAdapter(galleryAdapter);
		cf.setAnimationDuration(1000);
		cf.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Positions grow far past the list size because the gallery is started deep in its
				// range, so the modulo folds them back onto a real item.
				intent.setComponent(launcheritems.get(
						position % launcheritems.size()).component);
				startActivity(intent);
				// After launching, the bar and switcher are taken down; the icon is added only in
				// always-show mode so the user can reopen the bar over the new app.
				wm.removeView(cf);
				if (switchlayout.isShown())
					wm.removeView(switchlayout);
				if (preferenceService.getAwaysShowTop())
					wm.addView(desktop_img, desktopimg_params);

			}
		});
		cf.setOnItemLongClickListener(this);
		cf.setOnTouchListener(this);
		setupSwitcherView();
		initSwitch();

		desktop_img = new ImageView(getApplicationContext());
		desktop_img.setBackgroundResource(R.drawable.icon);
		desktop_img.setOnClickListener(this);
		desktop_img.setOnTouchListener(this);
		homelist = getHomes();
		mWIDTH = preferenceService.getWith();
		mHEIGHT = preferenceService.getHeight();
		mSwitchHeight = preferenceService.getSwitchHeight();
		isShowTop = preferenceService.getisShowtop();
		isSwitchShow = preferenceService.getisshowSwitch();

		// Custom show/miss actions come from this service's own polling thread; the system actions
		// only refresh switcher icons.
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction("cn.dravedor.quickapp.show");
		stateFilter.addAction("cn.dravedor.quickapp.miss");
		stateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		stateFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		stateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		stateFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		packageFilter.addDataScheme("package");

		registerReceiver(myBroadcastReceiver, stateFilter);
		registerReceiver(myBroadcastReceiver, packageFilter);

		// The observers listen to the system rotation and brightness settings, so icons also
		// change when another app alters them.
		Uri uri = Settings.System
				.getUriFor("accelerometer_rotation");
		getContentResolver().registerContentObserver(uri, false,
				rotactionObserver = new RotactionContentObserver(context, mHandler));
		Uri modeUri = Settings.System
				.getUriFor(SCREEN_BRIGHTNESS_MODE);
		Uri brightnessUri = Settings.System
				.getUriFor(SCREEN_BRIGHTNESS);
		getContentResolver().registerContentObserver(modeUri, false,
				brightModeObserver = new ScreenBrightContentObserver(context, mHandler));// 系统亮度mode改变的监听
		getContentResolver().registerContentObserver(brightnessUri, false,
				brightValueObserver = new ScreenBrightContentObserver(context, mHandler));// 系统亮度值改变的监听
		initparams();
		mthread = new Thread(this);
		mthread.start();
		// The memory thread posts to messageHandler every 5 s; the poll thread runs this class's
		// run().
		new Thread(memoryRunnable).start();

		if (notification == null)
			notification = new Notification();
		// Running in the foreground makes the system far less likely to stop the service while
		// overlays are up.
		startForeground(61673, notification);
		// The delayed first layout lets the switcher be measured before show() places it.
		new Thread(initRunnable).start();

	}

	/**
	 * Builds the three overlay window parameter sets; all use a system alert type with
	 * not-focusable and not-touch-modal flags, so key input and touches outside them still reach
	 * the app underneath.
	 */
	private void initparams() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Service.WINDOW_SERVICE);
		cf_params = new WindowManager.LayoutParams();
		desktopimg_params = new WindowManager.LayoutParams();
		switcher_params = new WindowManager.LayoutParams();
		cf_params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		// The bar spans the full width; its height is set later in show() from the size
		// preference.
		cf_params.width = LayoutParams.MATCH_PARENT;
		cf_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		cf_params.format = PixelFormat.RGBA_8888;
		cf_params.gravity = Gravity.LEFT | Gravity.TOP;

		desktopimg_params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		desktopimg_params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		desktopimg_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		desktopimg_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		desktopimg_params.format = PixelFormat.RGBA_8888;
		desktopimg_params.gravity = Gravity.LEFT | Gravity.TOP;

		switcher_params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		switcher_params.width = WindowManager.LayoutParams.MATCH_PARENT;
		switcher_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		switcher_params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		switcher_params.format = PixelFormat.RGBA_8888;
		switcher_params.gravity = Gravity.LEFT | Gravity.TOP;

		cf_params.x = 0;
		switcher_params.x = 0;
		// Places the icon against the right edge, mWIDTH minus the icon's current width.
		desktopimg_params.x = mWIDTH - desktop_img.getWidth();

	}

	/**
	 * Inflates the switcher row once and routes every toggle, plus the percentage text, to this
	 * service's onClick.
	 */
	public void setupSwitcherView() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		switchlayout = inflater.inflate(R.layout.switch_layout, null);
		wifi_btn = (ImageButton) switchlayout.findViewById(R.id.wifi_btn);
		youhua_btn = (ImageButton) switchlayout.findViewById(R.id.youhua_btn);
		pecent_tv = (TextView) switchlayout.findViewById(R.id.pecent_tv);
		gprs_btn = (ImageButton) switchlayout.findViewById(R.id.gprs_btn);
		light_btn = (ImageButton) switchlayout.findViewById(R.id.bright_btn);
		sound_btn = (ImageButton) switchlayout
				.findViewById(R.id.ringStatus_btn);
		airplane_btn = (ImageButton) switchlayout
				.findViewById(R.id.airplaneStatus_btn);
		bluetooth_btn = (ImageButton) switchlayout
				.findViewById(R.id.BlueToothStatus_btn);
		rotation_btn = (ImageButton) switchlayout
				.findViewById(R.id.RoationStatus_btn);
		set_btn = (ImageButton) switchlayout.findViewById(R.id.set_btn);
		wifi_btn.setOnClickListener(this);
		youhua_btn.setOnClickListener(this);
		pecent_tv.setOnClickListener(this);
		gprs_btn.setOnClickListener(this);
		light_btn.setOnClickListener(this);
		sound_btn.setOnClickListener(this);
		airplane_btn.setOnClickListener(this);
		bluetooth_btn.setOnClickListener(this);
		rotation_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
	}

	/**
	 * Sets every toggle icon from the current system state, so the row is correct before any
	 * change broadcast arrives.
	 */
	public void initSwitch() {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = mAudioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
			sound_btn.setImageResource(R.drawable.assist_switcher_ringtone_on);
		else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
			sound_btn.setImageResource(R.drawable.assist_switcher_vibrate_on);
		else if (ringerMode == AudioManager.RINGER_MODE_SILENT)
			sound_btn.setImageResource(R.drawable.assist_switcher_ringtone_off);

		if (SwitchUtil.getWifiStatus(context))
			wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_on);
		else
			wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_off);

		if (SwitchUtil.getAirplaneStatus(context)) {
			airplane_btn
					.setImageResource(R.drawable.assist_switcher_airplane_mode_on);
		} else {
			airplane_btn
					.setImageResource(R.drawable.assist_switcher_airplane_mode_off);
		}

		if (SwitchUtil.getBlueToothStatus())
			bluetooth_btn.setImageResource(R.drawable.assist_switcher_bluetooth_on);
		else
			bluetooth_btn
					.setImageResource(R.drawable.assist_switcher_bluetooth_off);

		if (SwitchUtil.getGprsStatus(context))
			gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_on);
		else
			gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_off);

		if (SwitchUtil.getRoationStatus(context))
			rotation_btn.setImageResource(R.drawable.assist_switcher_rotation_on);
		else
			rotation_btn.setImageResource(R.drawable.assist_switcher_rotation_off);

		if (SwitchUtil.getScreenMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			light_btn.setImageResource(R.drawable.assist_switcher_light_auto);
		else {
			int brightvalue = SwitchUtil.getScreenBrightness(context);
			System.out.println(brightvalue);
			// Brightness uses the 0 to 255 system scale split into four bands; for example 100
			// falls under 128 and shows the 50 percent icon.
			if (brightvalue < 64) {
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_25percent);
			} else if (brightvalue < 128) {
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_50percent);
			} else if (brightvalue < 192) {
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_75percent);
			} else
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_100percent);
		}
		int pecent = SwitchUtil.getPecent(context);
		// Below 80 the percentage is drawn green, from 80 upward red; for example 79 gives green
		// and 80 red.
		if (pecent < 80)
			pecent_tv.setTextColor(Color.GREEN);
		else
			pecent_tv.setTextColor(Color.RED);
		pecent_tv.setText(pecent + "%");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before anything else so both polling loops stop at their next check.
		isdestroyed = true;
		unregisterReceiver(myBroadcastReceiver);
		getContentResolver().unregisterContentObserver(rotactionObserver);
		getContentResolver().unregisterContentObserver(brightModeObserver);
		getContentResolver().unregisterContentObserver(brightValueObserver);
		if (cf != null) {
			if (cf.isShown())
				wm.removeView(cf);
		}
		if (switchlayout != null) {
			if (switchlayout.isShown())
				wm.removeView(switchlayout);
		}
		// Each window is removed only if it is on screen, since removing a view that was never
		// added throws.
		if (desktop_img.isShown())
			wm.removeView(desktop_img);
		// Saves the fold and switcher state so the next onCreate restores the same layout.
		preferenceService.saveisShowtop(isShowTop);
		preferenceService.saveisshowSwitch(isSwitchShow);
		// When the show-top preference is on, the service starts itself again as soon as it is
		// destroyed.
		if (new PreferenceService(context).getShowTop()) {
			Intent intent = new Intent();
			intent.setClass(this, TopViewService.class); // 销毁时重新启动Service
			startService(intent);
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start re-reads the switcher height, always-show flag and package list, so settings
		// changed elsewhere take effect without recreating the service.
		mSwitchHeight = preferenceService.getSwitchHeight();
		isawaysshowtop = new PreferenceService(context).getAwaysShowTop();
		packnames = new PreferenceService(this.getApplicationContext())
				.getPackNamesarray();
		launcheritems = ProgramManager.getLauncherItems(packnames);
		galleryAdapter.notifyDataSetChanged();
		// Starts the gallery far into its range so it can scroll both ways from the first item.
		// The gallery's item click maps positions back with modulo; with 5 items the selection is
		// 500, and position 503 opens item 3.
		cf.setSelection(launcheritems.size() * 100);
		show();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		// Polls the foreground task every 200 ms and turns the result into show or miss
		// broadcasts. The receiver then adds or removes the overlay windows on the main thread.
		// It ends once the service is destroyed.
		while (!isdestroyed) {
			if (isHome()) {
				Intent ishow = new Intent("cn.dravedor.quickapp.show");
				getApplicationContext().sendBroadcast(ishow);
			} else {
				Intent imiss = new Intent("cn.dravedor.quickapp.miss");
				getApplicationContext().sendBroadcast(imiss);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sizes the bar, positions the switcher relative to it, removes whichever windows are up and
	 * re-adds the set matching isShowTop and isSwitchShow.
	 */
	private void show() {
		switch (preferenceService.getSize()) {
		// Bar height is a fraction of screen width; with mWIDTH 720 the sizes 0 to 3 give 144,
		// 180, 288 (720/5*2) and 480 (720/3*2). Any other value keeps the previous height.
		case 0:
			cf_params.height = mWIDTH / 5;
			break;
		case 1:
			cf_params.height = mWIDTH / 4;
			break;
		case 2:
			cf_params.height = mWIDTH / 5 * 2;
			break;
		case 3:
			cf_params.height = mWIDTH / 3 * 2;
			break;
		}
		cf_params.y = preferenceService.getTopVeiwY();
		// The icon shares the bar's vertical position so folding and unfolding happen in place.
		desktopimg_params.y = cf_params.y;
		// With no room above, the switcher goes below: mSwitchHeight 100 and bar y 50 with height
		// 144 put it at 194; with bar y 300 it goes above at 200.
		if (cf_params.y < mSwitchHeight) {
			switcher_params.y = cf_params.y + cf_params.height;
			isabove = false;
		} else {
			isabove = true;
			switcher_params.y = cf_params.y - mSwitchHeight;
		}
		// Removing before adding keeps show() repeatable, because adding a view that is already
		// attached would fail.
		if (switchlayout.isShown())
			wm.removeView(switchlayout);
		if (cf.isShown())
			wm.removeView(cf);
		if (desktop_img.isShown())
			wm.removeView(desktop_img);

		if (isShowTop) {
			wm.addView(cf, cf_params);
			// The always-show-switcher preference forces the row on; otherwise the remembered
			// isSwitchShow decides.
			if (preferenceService.getShowSwitchAways())
				wm.addView(switchlayout, switcher_params);
			else if (isSwitchShow)
				wm.addView(switchlayout, switcher_params);
		} else {
			wm.addView(desktop_img, desktopimg_params);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == cf) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lasttime = System.currentTimeMillis();
				starty = cf_params.y;
				touchstart_y = event.getY();
				touchstart_x = event.getX();
				// Offset between the finger's screen y and the window top, so later moves keep the
				// same grip point.
				dif_y = event.getRawY() - starty;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currenttime = System.currentTimeMillis();
				// Only a gesture under one second with less than 100 px sideways drift counts as a
				// vertical swipe.
				if (currenttime - lasttime < 1000
						&& Math.abs(event.getX() - touchstart_x) < 100) {
					// A downward swipe over 100 px or half the bar height folds one step: with the
					// switcher forced on both go, otherwise an open switcher closes first and the
					// next swipe folds the bar into the icon.
					if ((event.getY() - touchstart_y > 100)
							|| (event.getY() - touchstart_y > cf.getHeight() / 2)) {
						if (preferenceService.getShowSwitchAways()) {
							isShowTop = false;
							wm.removeView(cf);
							wm.removeView(switchlayout);
							desktopimg_params.y = cf_params.y;
							wm.addView(desktop_img, desktopimg_params);
						} else if (switchlayout.isShown()) {
							wm.removeView(switchlayout);
							isSwitchShow = false;
						} else {
							isShowTop = false;
							wm.removeView(cf);
							desktopimg_params.y = cf_params.y;
							wm.addView(desktop_img, desktopimg_params);
						}

					} else if ((event.getY() - touchstart_y < -100)
							|| (event.getY() - touchstart_y < -cf.getHeight() / 2)) {
						if (!switchlayout.isShown()) {
							if (cf_params.y < mSwitchHeight) {
								isabove = false;
								// A bar left above the screen top is pulled to 0 before the
								// switcher is stacked under it.
								if (cf_params.y < 0) {
									cf_params.y = 0;
								}
								switcher_params.y = cf_params.y + cf_params.height;
							} else {
								isabove = true;
								switcher_params.y = cf_params.y - mSwitchHeight;
							}

							wm.addView(switchlayout, switcher_params);
							isSwitchShow = true;
						}
					}
				}
			}

			// At the end of a drag the bar is clamped inside 0 to mHEIGHT minus its height and the
			// position is saved, so show() restores it.
			if (event.getAction() == MotionEvent.ACTION_UP && canMove) {
				canMove = false;
				if (cf_params.y < 0)
					cf_params.y = 0;
				if (cf_params.y > mHEIGHT - cf.getHeight())
					cf_params.y = mHEIGHT - cf.getHeight();
				preferenceService.saveTopVeiwY(cf_params.y);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && canMove) {
				// Window y follows the finger minus the grip offset; for example rawY 600 with
				// dif_y 40 gives y 560.
				y = event.getRawY() - dif_y;
				cf_params.y = (int) y;
				if (isSwitchShow) {
					// While the switcher is stacked above, hitting the top pins the switcher at 0
					// and the bar at mSwitchHeight, and the bottom limit is the bar's own height.
					if (isabove) {
						switcher_params.y = cf_params.y - mSwitchHeight;
						if (switcher_params.y <= 0) {
							switcher_params.y = 0;
							cf_params.y = mSwitchHeight;
						} else if (cf_params.y >= mHEIGHT - cf.getHeight()) {
							cf_params.y = mHEIGHT - cf.getHeight();
							switcher_params.y = cf_params.y - mSwitchHeight;
						}
					} else {
						// While below, the bar stops at 0 and the switcher stops at mHEIGHT minus
						// mSwitchHeight, with the bar moved up to stay directly above it.
						switcher_params.y = cf_params.y + cf_params.height;
						if (cf_params.y <= 0) {
							cf_params.y = 0;
							switcher_params.y = cf.getHeight();
						} else if (switcher_params.y >= mHEIGHT - mSwitchHeight) {
							switcher_params.y = mHEIGHT - mSwitchHeight;
							cf_params.y = switcher_params.y - cf.getHeight();
						}
					}
					wm.updateViewLayout(switchlayout, switcher_params);
				}
				wm.updateViewLayout(cf, cf_params);
			}
			// Returning false leaves the events to the gallery, so its scrolling, clicks and
			// long-press detection keep working.
			return false;
		}

		if (v == desktop_img) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				desk_startx = desktopimg_params.x;
				desk_starty = desktopimg_params.y;
				dif_x1 = event.getRawX() - desk_startx;
				dif_y1 = event.getRawY() - desk_starty;

			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				desk_x = event.getRawX() - dif_x1;
				desk_y = event.getRawY() - dif_y1;
				desktopimg_params.x = (int) desk_x;
				desktopimg_params.y = (int) desk_y;
				wm.updateViewLayout(desktop_img, desktopimg_params);
				// Consuming moves keeps the icon's own handling from treating a drag as a press.
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A drop more than 5 px from the start in either axis counts as a drag: the icon
				// snaps to the left or right edge by which half held its last position, and the up
				// event is consumed so no click follows.
				if ((Math.abs(event.getRawX() - desk_startx - dif_x1) > 5)
						|| ((Math.abs(event.getRawY() - desk_starty - dif_y1) > 5))) {
					if (desk_x > wm.getDefaultDisplay().getWidth() / 2)
						desktopimg_params.x = wm.getDefaultDisplay().getWidth();
					else
						desktopimg_params.x = 0;
					wm.updateViewLayout(desktop_img, desktopimg_params);
					return true;
				}
			}
			// A still tap returns false here, so the icon's click handling runs and onClick
			// reopens the bar.
			return false;
		}

		return false;
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The show action arrives every 200 ms while home is on top; show() runs only when the
			// expected window is missing, so windows are not rebuilt each tick.
			if (intent.getAction().equals("cn.dravedor.quickapp.show")) {
				if (isShowTop) {
					if (!cf.isShown()) {
						show();
					}
				} else if (!desktop_img.isShown()) {
					show();
				}
				// Marks home as current so the first miss afterwards always sees a new top
				// activity.
				currentactivity = "desktop";
			} else if (intent.getAction().equals("cn.dravedor.quickapp.miss")) {
				if (isawaysshowtop) {
					String topActivity = getTopActivity();
					// In always-show mode the windows change only when the top activity changes,
					// once per switch and not once per poll.
					if (!topActivity.equals(currentactivity)) {
						if (cf.isShown())
							wm.removeView(cf);
						if (switchlayout.isShown())
							wm.removeView(switchlayout);
						// The icon is kept off this app's own screens.
						if (!desktop_img.isShown()
								&& !topActivity.contains("cn.dravedor.quickapp"))
							wm.addView(desktop_img, desktopimg_params);
						currentactivity = topActivity;
					}
				} else if (isShowTop) {

					if (cf.isShown()) {
						wm.removeView(cf);
					}
					if (switchlayout.isShown())
						wm.removeView(switchlayout);
				} else {
					if (desktop_img.isShown())
						wm.removeView(desktop_img);
				}
			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				WifiManager mWifiMng = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				// DISABLING already shows the off icon; ENABLING falls through to default and
				// keeps the previous icon until ENABLED arrives.
				switch (mWifiMng.getWifiState()) {
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_DISABLED:
				case WifiManager.WIFI_STATE_UNKNOWN:
					wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_off);
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_on);
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (SwitchUtil.getBlueToothStatus())
					bluetooth_btn
							.setImageResource(R.drawable.assist_switcher_bluetooth_on);
				else
					bluetooth_btn
							.setImageResource(R.drawable.assist_switcher_bluetooth_off);
			} else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				if (SwitchUtil.getAirplaneStatus(context)) {
					airplane_btn
							.setImageResource(R.drawable.assist_switcher_airplane_mode_on);
				} else {
					airplane_btn
							.setImageResource(R.drawable.assist_switcher_airplane_mode_off);
				}

			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo moboinfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Mobile data shows on only when a mobile network exists and is connected; a null
				// NetworkInfo counts as off.
				if (moboinfo != null && moboinfo.isConnected()) {
					gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_on);
				} else
					gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_off);

			} else if (intent.getAction().equals(
					AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int ringStatus = SwitchUtil.getRingStatus(context);
				if (ringStatus == AudioManager.RINGER_MODE_NORMAL)
					sound_btn
							.setImageResource(R.drawable.assist_switcher_ringtone_on);
				else if (ringStatus == AudioManager.RINGER_MODE_VIBRATE)
					sound_btn
							.setImageResource(R.drawable.assist_switcher_vibrate_on);
				else
					sound_btn
							.setImageResource(R.drawable.assist_switcher_ringtone_off);
			} else if (intent.getAction().equals(
					Intent.ACTION_PACKAGE_REMOVED)
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The installed package set changed, so the saved package names are resolved again
				// and the gallery refreshed.
				launcheritems = ProgramManager.getLauncherItems(packnames);
				galleryAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Unlocks dragging for the rest of this touch sequence; the vibration confirms it, and
		// returning true stops a click from also firing.
		canMove = true;
		Vibrator vibrator = (Vibrator) getApplicationContext()
				.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == desktop_img) {
			isShowTop = true;
			wm.removeView(desktop_img);
			// Reopens the bar at the icon's height, clamped to fit: mHEIGHT 1280, bar height 144
			// and icon y 1200 give bar y 1136.
			if (desktopimg_params.y + cf.getHeight() >= mHEIGHT)
				cf_params.y = mHEIGHT - cf.getHeight();
			else
				cf_params.y = desktopimg_params.y;
			wm.addView(cf, cf_params);
			if (preferenceService.getShowSwitchAways() || isSwitchShow)
				wm.addView(switchlayout, switcher_params);
		}
		if (v == youhua_btn || v == pecent_tv) {
			Intent intent = new Intent(context, assistActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		if (v == set_btn) {
			// The windows are taken down before the settings screen opens so they do not cover it.
			if (switchlayout.isShown())
				wm.removeView(switchlayout);
			if (cf.isShown())
				wm.removeView(cf);
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		if (v == wifi_btn) {
			// Each two-state toggle reads the live state and requests the opposite, updating its
			// icon at once instead of waiting for the change broadcast.
			boolean enabled = SwitchUtil.getWifiStatus(context);
			if (enabled) {
				SwitchUtil.changeWifiStatus(context, false);
				wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_off);
			} else {
				SwitchUtil.changeWifiStatus(context, true);
				wifi_btn.setImageResource(R.drawable.assist_switcher_wifi_on);
			}
		}

		if (v == gprs_btn) {
			boolean enabled = SwitchUtil.getGprsStatus(context);
			if (enabled) {
				SwitchUtil.changeGprsStatus(context, false);
				gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_off);
			} else {
				SwitchUtil.changeGprsStatus(context, true);
				gprs_btn.setImageResource(R.drawable.assist_switcher_mobile_data_on);
			}

		}

		if (v == airplane_btn) {
			boolean enabled = SwitchUtil.getAirplaneStatus(context);
			if (enabled) {
				SwitchUtil.changeAirplaneStatus(context, false);
				airplane_btn
						.setImageResource(R.drawable.assist_switcher_airplane_mode_off);
			} else {
				SwitchUtil.changeAirplaneStatus(context, true);
				airplane_btn
						.setImageResource(R.drawable.assist_switcher_airplane_mode_on);
			}

		}
		if (v == light_btn) {
			// Brightness steps through auto, then manual at 63, 127, 191 and 255, then back to
			// auto; each manual step hands the next value to shaderActivity1 in the brightvalue
			// extra. For example a current value of 100 sends 127.
			int brightvalue = SwitchUtil.getScreenBrightness(context);
			if (SwitchUtil.getScreenMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Intent intent = new Intent(context, shaderActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();

				SwitchUtil.changeScreenMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_25percent);
				b.putInt("brightvalue", 63);

				intent.putExtras(b);
				startActivity(intent);
			} else if (brightvalue < 64) {
				Intent intent = new Intent(context, shaderActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_50percent);
				b.putInt("brightvalue", 127);
				intent.putExtras(b);
				startActivity(intent);
			} else if (brightvalue < 128) {
				Intent intent = new Intent(context, shaderActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_75percent);
				b.putInt("brightvalue", 191);
				intent.putExtras(b);
				startActivity(intent);
			} else if (brightvalue < 192) {
				Intent intent = new Intent(context, shaderActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_100percent);
				b.putInt("brightvalue", 255);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				SwitchUtil.changeScreenMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				light_btn.setImageResource(R.drawable.assist_switcher_light_auto);
			}

		}
		if (v == bluetooth_btn) {
			boolean enabled = SwitchUtil.getBlueToothStatus();
			if (enabled) {
				SwitchUtil.changeBlueToothStatus(false);
				bluetooth_btn
						.setImageResource(R.drawable.assist_switcher_bluetooth_off);
			} else {
				SwitchUtil.changeBlueToothStatus(true);
				bluetooth_btn
						.setImageResource(R.drawable.assist_switcher_bluetooth_on);
			}

		}
		if (v == sound_btn) {
			int ringStatus = SwitchUtil.getRingStatus(context);
			// The ringer cycles normal, then vibrate, then silent, then normal; any other mode
			// leaves it unchanged.
			if (ringStatus == AudioManager.RINGER_MODE_NORMAL) {
				SwitchUtil.changeRingStatus(context, AudioManager.RINGER_MODE_VIBRATE);
				sound_btn.setImageResource(R.drawable.assist_switcher_vibrate_on);
			} else if (ringStatus == AudioManager.RINGER_MODE_VIBRATE) {
				SwitchUtil.changeRingStatus(context, AudioManager.RINGER_MODE_SILENT);
				sound_btn
						.setImageResource(R.drawable.assist_switcher_ringtone_off);
			} else if (ringStatus == AudioManager.RINGER_MODE_SILENT) {
				SwitchUtil.changeRingStatus(context, AudioManager.RINGER_MODE_NORMAL);
				sound_btn
						.setImageResource(R.drawable.assist_switcher_ringtone_on);
			}
		}
		if (v == rotation_btn) {
			boolean enabled = SwitchUtil.getRoationStatus(context);
			if (enabled) {
				SwitchUtil.changeRotationStatus(context, false);
				rotation_btn
						.setImageResource(R.drawable.assist_switcher_rotation_off);
			} else {
				SwitchUtil.changeRotationStatus(context, true);
				rotation_btn
						.setImageResource(R.drawable.assist_switcher_rotation_on);
			}
		}
	}

	/**
	 * Collects the package of every activity that resolves the home intent with the default
	 * category, and also caches the activity manager that getTopActivity uses.
	 */
	private List<String> getHomes() {
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * Counts shaderActivity1 in front as home so the overlay stays up while it runs. It must call
	 * getTopActivity first, because the package check reads the rti list that call refreshes.
	 */
	public boolean isHome() {
		if (getTopActivity().equals("cn.dravedor.quickapp.shaderActivity1"))
			return true;
		return homelist.contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Returns the front task's package followed by its short class name; for an activity inside
	 * the package the short name starts with a dot, giving the full class name compared in isHome.
	 */
	public String getTopActivity() {
		rti = mActivityManager.getRunningTasks(1);
		return rti.get(0).topActivity.getPackageName()
				+ rti.get(0).topActivity.getShortClassName();
	}

	private Runnable memoryRunnable = new Runnable() {

		@Override
		public void run() {

			// Ticks every 5 s until destroyed, handing each update to messageHandler because the
			// text view may only be changed on the main thread.
			while (!isdestroyed) {
				try {

					messageHandler.sendMessage(messageHandler
							.obtainMessage(1));
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};	
	/**
	 * Created with the service on the main thread, so its messages run there; code 1 redraws the
	 * percentage with the same colour rule as initSwitch.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int pecent = SwitchUtil.getPecent(context);
				if (pecent < 80)
					pecent_tv.setTextColor(Color.GREEN);
				else
					pecent_tv.setTextColor(Color.RED);
				pecent_tv.setText(pecent + "%");
			}

		}
	};
	private Runnable initRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The 300 ms wait gives the switcher row time to be laid out, since getHeight
				// returns 0 for a view that has not been measured.
				Thread.sleep(300);
				initHandler.sendMessage(initHandler.obtainMessage(1));
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	};
	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The height is measured and saved only once; later starts read it from
				// preferences.
				if (!preferenceService.getisSaveSwitchHeight()) {

					mSwitchHeight = switchlayout.getHeight();
					preferenceService.saveSwitchHeight(mSwitchHeight);
					preferenceService.saveisSaveSwitchHeight(true);
				}
				show();
			}

		};
	};

	/**
	 * Shared by the rotation and brightness observers: code 1 carries a Boolean in obj for
	 * rotation, code 2 selects the auto icon, and codes 3 to 6 the 25 to 100 percent icons.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.out.println("---mHanlder----");
			switch (msg.what) {
			// 监听屏幕旋转
			case 1:
				boolean isRotationOn = (Boolean) msg.obj;
				if (isRotationOn)
					rotation_btn.setImageResource(R.drawable.assist_switcher_rotation_on);
				else
					rotation_btn
							.setImageResource(R.drawable.assist_switcher_rotation_off);
				break;
			// 监听屏幕亮度
			case 2:
				light_btn.setImageResource(R.drawable.assist_switcher_light_auto);
				break;
			case 3:
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_25percent);
				break;
			case 4:
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_50percent);
				break;
			case 5:
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_75percent);
				break;
			case 6:
				light_btn
						.setImageResource(R.drawable.assist_switcher_light_100percent);
				break;
			}
		}
	};


}
