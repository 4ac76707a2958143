/*
 * Checks getLauncherItems: saved order is kept, uninstalled names are dropped, and the same list
 * object is refilled on every call and emptied for null.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgramManagerTest {

	@Test
	public void refillsTheSameListWithInstalledSavedAppsInSavedOrder() throws Exception {
		ComponentName a = TestApps.install("com.example.a", "com.example.a.Main");
		ComponentName b = TestApps.install("com.example.b", "com.example.b.Main");
		// Creates the singleton that getLauncherItems reads the PackageManager from.
		ProgramManager.getInstance(RuntimeEnvironment.getApplication());

		List<LauncherItem> items = ProgramManager.getLauncherItems(
				new String[] { b.getClassName(), "com.example.gone.Main", a.getClassName() });
		assertEquals(2, items.size());
		assertEquals(b, items.get(0).component);
		assertEquals(a, items.get(1).component);

		// items is the same object, so its size reflects the latest call.
		assertSame(items, ProgramManager.getLauncherItems(new String[] { a.getClassName() }));
		assertEquals(1, items.size());
		assertSame(items, ProgramManager.getLauncherItems(null));
		assertTrue(items.isEmpty());
	}
}
