/*
 * Tests the floating overlay that TopViewService adds as windows: a CoverFlow gallery of the saved
 * apps, a switcher panel of quick toggles, and a desktop icon that stands in for them when they
 * are hidden. Setup saves a 480 x 800 screen and two saved apps, puts a home activity in front and
 * starts the service. The service's polling thread reads the running task list to decide what to
 * show. Each test ends by emptying that list so the thread stops. Helpers find each window by its
 * type or by the wifi button and drive it with raw touch events.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopViewServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowActivityManager am = shadowOf(
			(ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
	private ComponentName notes, clock;
	private ServiceController<TopViewService> controller;

	/** Puts the given activity in front, as the running task that the service polls. */
	private void front(ComponentName c) {
		// Only the top activity is filled in, and that is what the service reads.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = c;
		am.setTasks(Arrays.asList(task));
	}

	@Before
	public void startAtHome() throws Exception {
		ComponentName home = TestApps.install("com.example.home", "com.example.home.Home", Intent.CATEGORY_HOME);
		notes = TestApps.install("com.example.notes", "com.example.notes.Notes");
		clock = TestApps.install("com.example.clock", "com.example.clock.Clock");
		PreferenceService ps = new PreferenceService(app);
		// A 480 x 800 screen, which sizes the gallery cells and bounds dragging.
		ps.saveWith(480);
		ps.saveHeight(800);
		// Saved in this order: notes, then clock.
		ps.addPackname(notes.getClassName());
		ps.addPackname(clock.getClassName());
		front(home);
		// 85% used, above the 80% at which the memory text turns red.
		TestApps.usedMemory(85);
		controller = Robolectric.buildService(TopViewService.class).create().startCommand(0, 1);
		// Gives the polling thread 400 ms to see home in front, then runs the window changes it
		// posted.
		TestApps.idleAfter(400);
	}

	@After
	public void stopPolling() {
		am.setTasks(Collections.emptyList()); // the polling thread ends on an empty task list
	}

	private List<View> windows() {
		// Every view the app has added to the window manager.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
	}

	private CoverFlow gallery() {
		for (View v : windows())
			if (v instanceof CoverFlow)
				return (CoverFlow) v;
		return null;
	}

	/**
	 * The switcher is the window that contains the wifi button.
	 */
	private View switcher() {
		for (View v : windows())
			if (v.findViewById(R.id.wifi_btn) != null)
				return v;
		return null;
	}

	/**
	 * Returns the first ImageView window, which is the desktop icon while the gallery and switcher
	 * are hidden.
	 */
	private ImageView desktopIcon() {
		for (View v : windows())
			if (v instanceof ImageView)
				return (ImageView) v;
		return null;
	}

	private void touch(View v, int action, float x, float y) {
		// x and y are used as given, so the local and raw positions match.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private int y(View window) {
		// The window's y position from the layout params the service set.
		return ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).y;
	}

	/**
	 * A down, one move of dy and an up, all at the same x.
	 */
	private void flick(View v, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		touch(v, MotionEvent.ACTION_MOVE, 100, 100 + dy);
		touch(v, MotionEvent.ACTION_UP, 100, 100 + dy);
	}

	@Test
	public void galleryShowsTheSavedAppsAtHomeStartsOneAndHidesAwayFromHome() throws Exception {
		CoverFlow cf = gallery();
		assertTrue(cf.isShown());
		assertTrue(switcher().isShown());
		// The adapter repeats the saved list 200 times, so 2 apps give 400 positions.
		assertEquals(2 * 200, cf.getAdapter().getCount());
		View cell = cf.getAdapter().getView(201, null, cf);
		assertEquals(480 / 4, cell.getLayoutParams().width); // the "mid" size on a 480 px screen
		// Position 201 is 201 % 2 = 1, the second saved app, clock.
		cf.performItemClick(cell, 201, 201);
		assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());

		TestApps.install("com.example.mail", "com.example.mail.Mail");
		new PreferenceService(app).addPackname("com.example.mail.Mail");
		// A new start command reloads the saved names: 3 apps give 600 positions.
		controller.startCommand(0, 2);
		TestApps.idle();
		assertEquals(3 * 200, gallery().getAdapter().getCount());

		front(notes);
		// Once a non-home activity is in front, the next poll within a second removes both
		// windows.
		TestApps.idleAfter(1000);
		assertTrue(gallery() == null && switcher() == null);
	}

	@Test
	public void dragMovesTheGalleryFlicksHideItAndTheDesktopIconBringsItBack() throws Exception {
		CoverFlow cf = gallery();
		// A long press puts the gallery into drag mode, and the moves that follow shift its
		// window.
		cf.getOnItemLongClickListener().onItemLongClick(cf, null, 0, 0);
		touch(cf, MotionEvent.ACTION_DOWN, 100, 100);
		touch(cf, MotionEvent.ACTION_MOVE, 300, 350);
		touch(cf, MotionEvent.ACTION_UP, 300, 350);
		// The saved y after the drag is where the finger ended, 350.
		assertEquals(350, new PreferenceService(app).getTopVeiwY());

		// with the switcher above, a drag past the bottom stops the gallery there, the switcher on it
		new PreferenceService(app).saveSwitchHeight(switcher().getHeight()); // as measured on a device
		controller.startCommand(0, 2);
		// This is the lowest y that keeps the gallery on an 800 px screen; the drag goes 20 px
		// past it and is held there.
		int bottom = 800 - cf.getHeight();
		cf.getOnItemLongClickListener().onItemLongClick(cf, null, 0, 0);
		touch(cf, MotionEvent.ACTION_DOWN, 100, 350);
		touch(cf, MotionEvent.ACTION_MOVE, 300, bottom + 20);
		touch(cf, MotionEvent.ACTION_UP, 300, bottom + 20);
		assertEquals(bottom, y(cf));
		// The switcher sits directly on top of the gallery.
		assertEquals(bottom - switcher().getHeight(), y(switcher()));

		// A 300 px downward flick removes only the switcher and an upward one brings it back. Two
		// downward flicks in a row remove both and leave the desktop icon.
		flick(cf, 300);
		assertTrue(switcher() == null && cf.isShown());
		flick(cf, -300);
		assertTrue(switcher().isShown());
		flick(cf, 300);
		flick(cf, 300);
		assertTrue(gallery() == null && switcher() == null);
		ImageView desk = desktopIcon();
		assertTrue(desk.isShown());

		// Released at x 400, the icon's window ends at x equal to the display width.
		touch(desk, MotionEvent.ACTION_DOWN, 10, 10);
		touch(desk, MotionEvent.ACTION_MOVE, 400, 300);
		touch(desk, MotionEvent.ACTION_UP, 400, 300);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels,
				((android.view.WindowManager.LayoutParams) desk.getLayoutParams()).x);
		// Tapping the icon brings the gallery back and removes the icon.
		desk.performClick();
		assertTrue(gallery().isShown());
		assertTrue(desktopIcon() == null);
	}

	@Test
	public void alwaysShownModeSwapsToTheIconAwayFromHomeAndItsTapBringsBackBoth() throws Exception {
		// In always-shown mode, leaving home swaps both windows for the icon.
		new PreferenceService(app).saveAwaysShowTop(true);
		controller.startCommand(0, 2);
		front(notes);
		TestApps.idleAfter(400);
		assertTrue(gallery() == null && switcher() == null);
		desktopIcon().performClick();
		assertTrue(gallery().isShown() && switcher().isShown());
		CoverFlow cf = gallery();
		int start = y(cf);
		cf.getOnItemLongClickListener().onItemLongClick(cf, null, 0, 0);
		touch(cf, MotionEvent.ACTION_DOWN, 100, 100);
		touch(cf, MotionEvent.ACTION_MOVE, 300, 300);
		// The window follows a move at once, before any up: a 200 px move down raises y by 200.
		assertEquals(start + 200, y(cf));
	}

	@Test
	public void connectivityChangeWithoutMobileNetworkShowsMobileDataOff() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no mobile network info at all counts as mobile data off.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApps.idle();
		assertEquals(R.drawable.assist_switcher_mobile_data_off, icon(R.id.gprs_btn));
	}

	@Test
	public void destroyEndsThePolling() throws Exception {
		// The service's polling thread, read from its private field.
		Thread polling = ReflectionHelpers.getField(controller.get(), "mthread");
		controller.destroy();
		polling.join(1000);
		// Destroying the service ends the thread within a second.
		assertFalse(polling.isAlive());
	}

	private View button(int id) {
		return switcher().findViewById(id);
	}

	/**
	 * The resource id that the button's current drawable was made from.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) button(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesChangeTheirSettingAndIcon() throws Exception {
		// Each toggle flips from whatever state the shadow starts in, and its icon then shows the
		// new state.
		boolean wifi = SwitchUtil.getWifiStatus(app);
		button(R.id.wifi_btn).performClick();
		assertEquals(!wifi, SwitchUtil.getWifiStatus(app));
		assertEquals(wifi ? R.drawable.assist_switcher_wifi_off : R.drawable.assist_switcher_wifi_on,
				icon(R.id.wifi_btn));

		boolean bluetooth = SwitchUtil.getBlueToothStatus();
		button(R.id.BlueToothStatus_btn).performClick();
		assertEquals(!bluetooth, SwitchUtil.getBlueToothStatus());
		assertEquals(bluetooth ? R.drawable.assist_switcher_bluetooth_off
				: R.drawable.assist_switcher_bluetooth_on, icon(R.id.BlueToothStatus_btn));

		// Airplane mode goes on, and the change is broadcast with state true.
		button(R.id.airplaneStatus_btn).performClick();
		assertTrue(SwitchUtil.getAirplaneStatus(app));
		assertEquals(R.drawable.assist_switcher_airplane_mode_on, icon(R.id.airplaneStatus_btn));
		boolean announced = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			announced |= Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(sent.getAction())
					&& sent.getBooleanExtra("state", false);
		assertTrue(announced);

		button(R.id.RoationStatus_btn).performClick();
		assertTrue(SwitchUtil.getRoationStatus(app));
		assertEquals(R.drawable.assist_switcher_rotation_on, icon(R.id.RoationStatus_btn));
		// Rotation is turned off from outside and announced as a content change, so only the
		// content observer can update the icon.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		app.getContentResolver().notifyChange(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		TestApps.idle();
		assertEquals(R.drawable.assist_switcher_rotation_off, icon(R.id.RoationStatus_btn));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Each tap moves to the next ringer mode, vibrate, silent, then normal, each with its
		// matching icon.
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
				AudioManager.RINGER_MODE_NORMAL };
		int[] ringIcons = { R.drawable.assist_switcher_vibrate_on,
				R.drawable.assist_switcher_ringtone_off, R.drawable.assist_switcher_ringtone_on };
		for (int i = 0; i < 3; i++) {
			button(R.id.ringStatus_btn).performClick();
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(ringIcons[i], icon(R.id.ringStatus_btn));
		}

		// Starting in mode 1, the taps step through 63, 127, 191 and 255, and each starts
		// shaderActivity1 with that value. One more tap returns to mode 1 with the auto icon.
		SwitchUtil.changeScreenMode(app, 1);
		int[] values = { 63, 127, 191, 255 };
		int[] lightIcons = { R.drawable.assist_switcher_light_25percent,
				R.drawable.assist_switcher_light_50percent, R.drawable.assist_switcher_light_75percent,
				R.drawable.assist_switcher_light_100percent };
		for (int i = 0; i < 4; i++) {
			button(R.id.bright_btn).performClick();
			assertEquals(lightIcons[i], icon(R.id.bright_btn));
			Intent shader = shadowOf(app).getNextStartedActivity();
			assertEquals(values[i], shader.getIntExtra("brightvalue", -1));
			// Runs the brightness activity each time, so the next tap starts from the value it
			// saved.
			Robolectric.buildActivity(shaderActivity1.class, shader).setup();
			TestApps.idle();
		}
		button(R.id.bright_btn).performClick();
		assertEquals(1, SwitchUtil.getScreenMode(app));
		assertEquals(R.drawable.assist_switcher_light_auto, icon(R.id.bright_btn));
	}

	@Test
	public void memoryTextIsRedFrom80AndGreenBelowAndOpensTheHelper() throws Exception {
		// The used-memory text shows 85% from setup, in red.
		TextView pecent = (TextView) button(R.id.pecent_tv);
		assertEquals("85%", pecent.getText().toString());
		assertEquals(Color.RED, pecent.getCurrentTextColor());
		TestApps.usedMemory(40);
		// Memory is read again on a timer, and 5.5 s covers one refresh, after which 40% shows in
		// green.
		TestApps.idleAfter(5500);
		assertEquals("40%", pecent.getText().toString());
		assertEquals(Color.GREEN, pecent.getCurrentTextColor());

		// Both the memory text and youhua_btn open the helper screen.
		pecent.performClick();
		assertEquals(new ComponentName(app, assistActivity.class),
				shadowOf(app).getNextStartedActivity().getComponent());
		button(R.id.youhua_btn).performClick();
		assertEquals(new ComponentName(app, assistActivity.class),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void settingsButtonHidesTheOverlayAndOpensMain() {
		// The settings button removes both windows before opening MainActivity.
		button(R.id.set_btn).performClick();
		assertTrue(gallery() == null && switcher() == null);
		assertEquals(new ComponentName(app, MainActivity.class),
				shadowOf(app).getNextStartedActivity().getComponent());
	}
}
