package cn.dravedor.quickapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs launcher apps on Robolectric's package manager, as a device has them. */
class TestApps {
	static ComponentName install(String pkg, String cls) throws Exception {
		// Without a category this installs an ordinary launcher app.
		return install(pkg, cls, Intent.CATEGORY_LAUNCHER);
	}

	static ComponentName install(String pkg, String cls, String category) throws Exception {
		ComponentName c = new ComponentName(pkg, cls);
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity is added only when missing, so installing the same name twice adds it once.
		spm.addActivityIfNotPresent(c).applicationInfo.uid = 10100;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		// The default category lets implicit intents resolve to the activity, as well as queries.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		spm.addIntentFilterForActivity(c, filter);
		return c;
	}

	/** Sets the free memory so that the app reads the given percentage as used. */
	static void usedMemory(int percent) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Free memory is the remaining share of the total. For a total of 4,000,000 and 75
		// percent, that is 40,000 × 25 = 1,000,000 free.
		info.availMem = SwitchUtil.getTotalMemory() / 100 * (100 - percent);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's own worker threads run for a while, then runs what they posted. */
	static void idleAfter(long millis) throws InterruptedException {
		// Real time passes for the app's own threads while the main looper stays paused. The idle
		// then runs everything they queued.
		Thread.sleep(millis);
		idle();
	}
}
