/*
 * Robolectric tests of the app-grid screen. Each test installs two fake launcher apps, starts
 * AppExplorer and waits for its grid to fill. It then works the grid through the popup a tap
 * opens: adding and removing a saved app, opening it, uninstalling it, and the first back press.
 * Cells are built fresh from the adapter, so they show its current state without waiting for
 * layout.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppExplorerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ComponentName notes;
	private AppExplorer explorer;
	private GridView gv;

	@Before
	public void scan() throws Exception {
		TestApps.install("com.example.clock", "com.example.clock.Clock");
		notes = TestApps.install("com.example.notes", "com.example.notes.Notes");
		explorer = Robolectric.buildActivity(AppExplorer.class).setup().get();
		gv = (GridView) explorer.findViewById(R.id.gv_apps);
		// Gives the screen's loading work 3 seconds, then runs what it posted to the main thread.
		TestApps.idleAfter(3000);
	}

	/**
	 * Finds a cell by its shown name, which for these test apps is the activity class name, and
	 * fails the test when no cell matches.
	 */
	private int position(ComponentName c) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if (label(i).equals(c.getClassName()))
				return i;
		throw new AssertionError(c + " not in the grid");
	}

	private View cell(int position) {
		return gv.getAdapter().getView(position, null, gv);
	}

	private String label(int position) {
		return ((TextView) cell(position).findViewById(R.id.gv_item_appname)).getText().toString();
	}

	/** Taps a grid cell and returns the popup it opens. */
	private View tap(int position) {
		// The latest popup the application shows must be the one this tap opened.
		gv.performItemClick(cell(position), position, position);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	@Test
	public void gridListsLauncherAppsWithTheBadgeOnSavedOnes() {
		// Saved after the screen was built, so the badge checks below show that the adapter reads
		// the saved names as it builds each cell.
		new PreferenceService(app).addPackname(notes.getClassName());
		ListAdapter adapter = gv.getAdapter();
		assertEquals(3, adapter.getCount()); // the two apps and this app's own guide
		int n = position(notes);
		assertEquals(View.VISIBLE, cell(n).findViewById(R.id.sel_img).getVisibility());
		// (n + 1) % 3 picks another of the three cells; for example, n = 2 gives 0.
		assertEquals(View.GONE, cell((n + 1) % 3).findViewById(R.id.sel_img).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames lay the grid out
		assertTrue(gv.getHeight() > 0); // below the ad area, on screen
		assertEquals(3, gv.getChildCount());
	}

	@Test
	public void popupAddsThenRemovesTheTappedApp() {
		int n = position(notes);
		View pop = tap(n);
		// The tapped cell switches to its pressed background while the popup is up.
		assertEquals(R.drawable.apppopwin_background_down,
				shadowOf(cell(n).getBackground()).getCreatedFromResId());
		assertEquals("添加", ((TextView) pop.findViewById(R.id.add_text)).getText().toString());
		pop.findViewById(R.id.add_layout).performClick();
		// A single saved name is the whole stored string; after the removal below nothing is
		// stored, which reads as null.
		assertEquals(notes.getClassName(), new PreferenceService(app).getPacknames());
		assertEquals(View.VISIBLE, cell(n).findViewById(R.id.sel_img).getVisibility());

		pop = tap(n);
		assertEquals("移除", ((TextView) pop.findViewById(R.id.add_text)).getText().toString());
		pop.findViewById(R.id.add_layout).performClick();
		assertEquals(null, new PreferenceService(app).getPacknames());
		assertEquals(View.GONE, cell(n).findViewById(R.id.sel_img).getVisibility());
	}

	@Test
	public void openStartsTheTappedApp() {
		tap(position(notes)).findViewById(R.id.open_layout).performClick();
		assertEquals(notes, shadowOf(explorer).getNextStartedActivity().getComponent());
	}

	@Test
	public void uninstallOpensTheSystemScreenAndTheListIsQueriedOnReturn() throws Exception {
		tap(position(notes)).findViewById(R.id.uninstall_layout).performClick();
		Intent delete = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The system delete screen is asked for by package URI, not by activity.
		assertEquals(Uri.parse("package:com.example.notes"), delete.getData());

		// A third app installed while away shows up once the result comes back, so the list is
		// queried again on return, giving 4 cells.
		TestApps.install("com.example.mail", "com.example.mail.Mail");
		shadowOf(explorer).receiveResult(delete, Activity.RESULT_OK, null);
		assertEquals(4, gv.getAdapter().getCount());
	}

	@Test
	public void firstBackShowsTheTipGoesHomeAndStartsTheOverlay() {
		// exits reports whether the back press ended in System.exit, so the checks after it still
		// run.
		assertTrue(ExitTrap.exits(() -> explorer.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertEquals("请稍候，安卓魔术师初始化中……", ShadowToast.getTextOfLatestToast());
		assertFalse(new PreferenceService(app).getisShowtips());
		assertTrue(shadowOf(explorer).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(new ComponentName(app, TopViewService.class),
				shadowOf(explorer).getNextStartedService().getComponent());
		assertTrue(explorer.isFinishing());
	}
}
