/*
 * Walks the app as a user first meets it and prints each stage. The stages are the guide opened
 * from the launch intent, MainActivity started by its OK button, any update dialog and both tabs'
 * contents. After that come the service started by boot, with a fake task putting the guide in
 * front, and the windows that service adds. Each step opens the intent the previous one produced.
 * The sleeps give the app's own threads time before the main looper is idled to run what they
 * posted.
 */
package cn.dravedor.quickapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

/**
 * The start example, not a test: Robolectric hosts the app as Android would start it, from its
 * launcher entry, and this prints what each screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds whatever activity class the intent names and passes the intent so its extras reach
	 * the activity.
	 */
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity help = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("guide: " + help.getClass().getSimpleName() + ", button "
				+ ((TextView) help.findViewById(R.id.ok)).getText());
		help.findViewById(R.id.ok).performClick();

		// Opens the intent the guide's OK button started; the cast fails if that is not
		// MainActivity.
		MainActivity main = (MainActivity) open(shadowOf(help).getNextStartedActivity());
		// Lets background work run for a second, so any dialog it posts is then the latest one.
		Thread.sleep(1000);
		TestApps.idle();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update dialog: " + (update == null ? "none"
				: shadowOf(update).getMessage()));
		for (String tag : new String[] { "appmaneger", "set" }) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_text);
			Activity tab = open(shadowOf(spec).getContentAsIntent());
			System.out.println("tab " + label.getText() + ": " + tab.getClass().getSimpleName());
			// Each tab's loading work gets 2.5 s before the looper is idled.
			Thread.sleep(2500);
			TestApps.idle();
			if (tab instanceof AppExplorer) {
				GridView gv = (GridView) tab.findViewById(R.id.gv_apps);
				for (int i = 0; i < gv.getAdapter().getCount(); i++)
					System.out.println("  app: " + ((TextView) gv.getAdapter().getView(i, null, gv)
							.findViewById(R.id.gv_item_appname)).getText());
			} else {
				// The size buttons and check boxes, each printed with its text and its state.
				for (int id : new int[] { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.showtop_chk,
						R.id.boot_chk, R.id.switch_chk, R.id.awaysshowtop_chk }) {
					CompoundButton b = (CompoundButton) tab.findViewById(id);
					System.out.println("  " + b.getText() + ": " + (b.isChecked() ? "on" : "off"));
				}
			}
		}

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApps.idle();
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("boot started: " + service.getComponent().getShortClassName());
		// The service polls the running tasks and an empty list would end its polling thread, so
		// the guide is put in front as a task to find.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = help.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
		// Starts the service with the intent the boot broadcast produced.
		Robolectric.buildService(TopViewService.class, service).create().startCommand(0, 1);
		Thread.sleep(400);
		TestApps.idle();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(
				Context.WINDOW_SERVICE))).getViews())
			System.out.println("window on screen: " + v.getClass().getSimpleName());
	}
}
