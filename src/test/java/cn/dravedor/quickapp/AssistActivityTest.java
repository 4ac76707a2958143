/*
 * Tests the helper screen: it shows used memory and lists the recent tasks as launchable apps. Its
 * one-key button kills background processes, and a tapped app is started while the screen closes
 * itself.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowActivityManager am = shadowOf(
			(ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

	/**
	 * A process holding only its own package at background importance.
	 */
	private ActivityManager.RunningAppProcessInfo process(String pkg) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1,
				new String[] { pkg });
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		return p;
	}

	@Test
	public void showsMemoryAndRecentAppsAndOneKeyCleansBackgroundApps() throws Exception {
		ComponentName notes = TestApps.install("com.example.notes", "com.example.notes.Notes");
		TestApps.install("com.example.home", "com.example.home.Home", Intent.CATEGORY_HOME);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(notes);
		am.setRecentTasks(Arrays.asList(task));
		// Sets free memory so that 75% reads as used.
		TestApps.usedMemory(75);

		assistActivity assist = Robolectric.buildActivity(assistActivity.class).setup().get();
		TextView text = (TextView) assist.findViewById(R.id.memerytext);
		assertEquals("已用内存：75%", text.getText().toString());
		GridView gv = (GridView) assist.findViewById(R.id.gv_apps);
		// Only notes has a recent task, so the grid has one cell.
		assertEquals(1, gv.getAdapter().getCount());
		assertEquals(notes, ((LauncherItem) gv.getAdapter().getItem(0)).component);

		am.setProcesses(Arrays.asList(process("com.example.notes"),
				process(app.getPackageName()), process("com.example.home")));
		TestApps.usedMemory(40);
		assist.findViewById(R.id.oneKey).performClick();
		// The shadow records the package last killed as a background process, and here it is
		// notes.
		assertEquals("com.example.notes", am.getBackgroundPackage());
		// The memory text changes only after the cleaning work, which 1.5 s covers.
		TestApps.idleAfter(1500);
		assertEquals("已用内存：40%", text.getText().toString());

		// Tapping the cell starts the app and finishes the helper.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		assertEquals(notes, shadowOf(assist).getNextStartedActivity().getComponent());
		assertTrue(assist.isFinishing());
	}
}
