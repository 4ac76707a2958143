/*
 * Turns saved activity class names into LauncherItems by matching them against the activities the
 * PackageManager resolves for MAIN with the LAUNCHER category. getInstance must run once before
 * getLauncherItems, which reaches the PackageManager through the singleton. The result is one
 * static list, cleared and refilled on each call.
 */
package cn.dravedor.quickapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据保存的activity名称取得要显示的应用。只有一个列表，每次就地重建并返回同一个列表，
 * 持有它的adapter只需notifyDataSetChanged。
 */
public class ProgramManager {
	private static ProgramManager instance;
	private static final List<LauncherItem> launcherItems = new ArrayList<LauncherItem>();
	private PackageManager pm;

	private ProgramManager(Context context) {
		// The application context is used, so the singleton holds no activity.
		pm = context.getApplicationContext().getPackageManager();
	}

	public static synchronized ProgramManager getInstance(Context context) {
		if (instance == null)
			instance = new ProgramManager(context);
		return instance;
	}

	/**
	 * 按保存的顺序给每个仍然安装着的启动activity一个LauncherItem；null得到空列表。
	 */
	public static List<LauncherItem> getLauncherItems(String[] packnames) {
		launcherItems.clear();
		if (packnames == null)
			return launcherItems;
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		// Throws NullPointerException if getInstance has not yet been called, since instance is
		// still null.
		List<ResolveInfo> ra = instance.pm.queryIntentActivities(it, 0);
		// The outer loop walks the saved names, so items keep the saved order; a name with no
		// matching activity adds nothing, and break keeps only the first match per name.
		for (String packname : packnames) {
			for (ResolveInfo ri : ra) {
				// Matches on the activity's class name.
				if (ri.activityInfo.name.equals(packname)) {
					launcherItems.add(new LauncherItem(ri.loadIcon(instance.pm),
							ri.loadLabel(instance.pm).toString(), new ComponentName(
									ri.activityInfo.packageName, ri.activityInfo.name)));
					break;
				}
			}
		}
		return launcherItems;
	}
}
