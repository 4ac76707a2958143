/*
 * Checks that shaderActivity1 writes the brightvalue extra into the system brightness setting,
 * applies it to its own window and finishes shortly after.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderActivityTest {

	@Test
	public void savesTheGivenBrightnessSetsItOnItsWindowAndFinishes() throws Exception {
		Intent intent = new Intent().putExtra("brightvalue", 191);
		shaderActivity1 shader = Robolectric.buildActivity(shaderActivity1.class, intent).setup()
				.get();
		assertEquals(191, Settings.System.getInt(shader.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS));
		// The window takes a fraction from 0 to 1, and 191 / 255 is about 0.749.
		assertEquals(191 / 255f, shader.getWindow().getAttributes().screenBrightness, 0.001f);
		// Finishing comes after a delay, which 300 ms covers.
		TestApps.idleAfter(300);
		assertTrue(shader.isFinishing());
	}
}
