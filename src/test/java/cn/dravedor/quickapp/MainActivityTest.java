/*
 * Checks that MainActivity sets up two tabs, each with its label and icon, whose content intents
 * start AppExplorer and setActivity, and that each of those shows its ad area.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void twoTabsWithLabelsIconsAndTheirActivities() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = main.getTabHost();
		// Parallel arrays: index i gives one tab's tag, its label and the activity it is expected
		// to start.
		String[] tags = { "appmaneger", "set" };
		String[] labels = { "应用管理", "设置" };
		Class<?>[] contents = { AppExplorer.class, setActivity.class };
		for (int i = 0; i < 2; i++) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tags[i]);
			assertEquals(labels[i], ((TextView) shadowOf(spec).getIndicatorAsView()
					.findViewById(R.id.tab_text)).getText().toString());
			assertNotNull(shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_icon)
					.getBackground());
			Intent content = shadowOf(spec).getContentAsIntent();
			// Builds the tab's activity from the class named in its content intent and passes that
			// intent along.
			Activity tab = Robolectric.buildActivity(Class.forName(content.getComponent()
					.getClassName()).asSubclass(Activity.class), content).setup().get();
			assertEquals(contents[i], tab.getClass());
			assertNotNull(tab.findViewById(R.id.adlayout));
		}
	}
}
