/*
 * Tests the settings screen. Each control is saved when tapped and shown the same way when the
 * screen is built again. Back with the overlay turned off stops TopViewService and exits without
 * opening anything.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private boolean checked(setActivity set, int id) {
		return ((CompoundButton) set.findViewById(id)).isChecked();
	}

	@Test
	public void eachSettingIsSavedOnTapAndShownAgain() {
		setActivity set = Robolectric.buildActivity(setActivity.class).setup().get();
		// Defaults: the second size button is on and the overlay box is unchecked.
		assertTrue(checked(set, R.id.rb2));
		assertFalse(checked(set, R.id.showtop_chk));
		for (int id : new int[] { R.id.rb3, R.id.showtop_chk, R.id.boot_chk, R.id.switch_chk,
				R.id.awaysshowtop_chk })
			set.findViewById(id).performClick();

		PreferenceService ps = new PreferenceService(app);
		// After one tap each, rb3 stores size 2 and the now checked overlay box stores getShowTop
		// as false. The boot and always-show boxes store false, and the switch box stores true.
		assertEquals(2, ps.getSize());
		assertFalse(ps.getShowTop());
		assertFalse(ps.getBoot());
		assertTrue(ps.getShowSwitchAways());
		assertFalse(ps.getAwaysShowTop());

		// A fresh screen reads the same values back into the controls.
		set = Robolectric.buildActivity(setActivity.class).setup().get();
		assertTrue(checked(set, R.id.rb3));
		assertTrue(checked(set, R.id.showtop_chk));
		assertFalse(checked(set, R.id.boot_chk));
		assertTrue(checked(set, R.id.switch_chk));
		assertFalse(checked(set, R.id.awaysshowtop_chk));
	}

	@Test
	public void backWithTheOverlayOffStopsTheServiceAndExits() {
		new PreferenceService(app).saveisShowtips(false);
		setActivity set = Robolectric.buildActivity(setActivity.class).setup().get();
		((CheckBox) set.findViewById(R.id.showtop_chk)).performClick();
		// The tapped overlay box has saved the overlay as off, so back stops the service, starts
		// no activity and ends in System.exit.
		assertTrue(ExitTrap.exits(() -> set.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertEquals(new ComponentName(app, TopViewService.class),
				shadowOf(app).getNextStoppedService().getComponent());
		assertNull(shadowOf(set).getNextStartedActivity());
		assertTrue(set.isFinishing());
	}
}
