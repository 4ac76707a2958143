/*
 * Tests the guide screen. With tips on, the default, it waits for its OK button; with tips saved
 * off, it opens MainActivity at once. Either way it starts MainActivity and finishes.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	private final ComponentName main = new ComponentName(RuntimeEnvironment.getApplication(),
			MainActivity.class);

	@Test
	public void guideShowsWhileTipsAreOnAndOkOpensMain() {
		helpActivity help = Robolectric.buildActivity(helpActivity.class).setup().get();
		help.findViewById(R.id.ok).performClick();
		assertEquals(main, shadowOf(help).getNextStartedActivity().getComponent());
		assertTrue(help.isFinishing());
	}

	@Test
	public void withTipsOffGoesStraightToMain() {
		// Saved before the activity is built, since the choice is made while it starts.
		new PreferenceService(RuntimeEnvironment.getApplication()).saveisShowtips(false);
		helpActivity help = Robolectric.buildActivity(helpActivity.class).setup().get();
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(main, next.getComponent());
		assertTrue(help.isFinishing());
	}
}
