/*
 * Checks that saved names keep their insertion order after a removal from the middle, and that
 * removing the last one leaves null rather than an empty array.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceServiceTest {

	@Test
	public void addsAndRemovesSavedNamesAndTheLastRemovalLeavesNone() {
		PreferenceService ps = new PreferenceService(RuntimeEnvironment.getApplication());
		ps.addPackname("a.A");
		ps.addPackname("b.B");
		ps.addPackname("c.C");
		ps.removepackname("b.B");
		assertArrayEquals(new String[] { "a.A", "c.C" }, ps.getPackNamesarray());
		ps.removepackname("a.A");
		ps.removepackname("c.C");
		assertNull(ps.getPackNamesarray());
	}
}
