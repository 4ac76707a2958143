/*
 * Tests the broadcast receiver. Boot completion starts TopViewService only while the boot setting
 * is on. An install-shortcut broadcast is answered with an uninstall-shortcut broadcast that
 * carries the same name and target.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootStartsTheServiceOnlyWithTheBootSettingOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts reach receivers through the main looper, so the looper is idled before
		// checking.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(app, TopViewService.class),
				shadowOf(app).getNextStartedService().getComponent());

		// With the setting off, the same broadcast starts nothing.
		new PreferenceService(app).saveBoot(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void installShortcutIsUndoneWithTheSameNameAndIntent() {
		Intent target = new Intent(Intent.ACTION_VIEW);
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "名字")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		// Calls the receiver directly, so the only broadcast sent is the one it makes.
		new BootBroadcastReceiver().onReceive(app, install);
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.getAction());
		assertEquals("名字", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(target, sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
	}
}
