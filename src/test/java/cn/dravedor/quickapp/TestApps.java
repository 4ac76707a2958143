package cn.dravedor.quickapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs launcher apps on Robolectric's package manager, as a device has them. */
class TestApps {
	static ComponentName install(String pkg, String cls) throws Exception {
		ComponentName c = new ComponentName(pkg, cls);
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		spm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(c, filter);
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
