/*
 * Static helpers that read and change device settings for a quick-toggle app: brightness mode and
 * level, screen timeout, haptic feedback, Wi-Fi, mobile data, ringer, airplane mode, GPS,
 * Bluetooth, sync, background data and rotation, plus app preferences and memory figures. Most
 * getters read Settings.System or a system service, and several catch failures and fall back to a
 * default instead of throwing. Brightness level changes can go both to the system setting and to
 * an Activity's window attributes, and mode changes also notify the brightness URI so content
 * observers of that URI run. Mobile data and background data are reached by reflection on
 * ConnectivityManager. The memory helpers combine ActivityManager's free memory with the total
 * parsed from /proc/meminfo.
 */
package cn.dravedor.quickapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwitchUtil
{
	/**
	 * Name of the private preferences file shared by isFirstUse and both put methods, so values
	 * written by one are seen by the others.
	 */
	public static final String SETTING_INFOS = "Setting_Infos";
	public static final String NOTIFY_SETTING = "notify_setting";
	public static final String DOCK_SETTING = "dock_setting";
	public static final String AUTO_CLEAR_SETTING = "auto_clear_setting";
	public static final String MODE = "MODE";

	private static final String FIRST_USE = "first_use";

	public static boolean isFirstUse(Activity act)
	{
		SharedPreferences settings = act.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);
		// Defaults to true when the key has never been stored.
		return settings.getBoolean(FIRST_USE, true);
	}

	public static void putSharedPreIntValue(Activity act, String key, int value)
	{
		SharedPreferences settings = act.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);
		// commit writes synchronously; its boolean success result is ignored.
		settings.edit().putInt(key, value).commit();
	}

	public static void putSharedPreBooleanValue(Activity act, String key,
			boolean value)
	{
		SharedPreferences settings = act.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
	}

	/**
	 * 
	 * @param act
	 * @return 返回1表示自动，0表示手动
	 */
	public static int getScreenMode(Context act)
	{
		// Any failure, including a missing setting, leaves 0, so the mode then reads as manual.
		int mode = 0;
		try
		{
			mode = Settings.System.getInt(act.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		}
		catch (Exception e)
		{
		}
		return mode;
	}

	public static int getScreenBrightness(Activity act)
	{
		// Used when the argument's static type is Activity, since that overload is more specific
		// than the Context one; its fallback is 127, not the 50 used by the Context overload.
		int screen_brightness = 127;
		try
		{
			screen_brightness = Settings.System.getInt(
					act.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e)
		{
		}
		return screen_brightness;
	}

	public static void startAutoBrightness(Context mContext)
	{
		ContentResolver resolver = mContext.getContentResolver();
		Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Only the mode key was written, but the change is announced on the brightness URI so
		// observers registered there get onChange.
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		resolver.notifyChange(uri, null);
	}

	public static void stopAutoBrightness(Context mContext)
	{
		ContentResolver resolver = mContext.getContentResolver();
		Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		resolver.notifyChange(uri, null);
	}

	/**
	 * @param mode
	 *            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL or
	 *            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
	 */
	public static void changeScreenMode(Context context, int mode)
	{
		try
		{
			// Any value other than MANUAL, not just AUTOMATIC, takes the automatic path.
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
			{
				stopAutoBrightness(context);
			}
			else
			{
				startAutoBrightness(context);
			}
			// Writes the caller's raw mode value after the helper has already written the mode
			// constant, so the stored value is the one passed in.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void saveScreenBrightness(Activity act, int screen_brightness)
	{
		try
		{
			Settings.System.putInt(act.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, screen_brightness);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Outside the try, so the window is still updated when the system write fails.
		setBrightness(act, screen_brightness);
	}

	public static void setBrightness(Activity activity, int light)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0..255 to the 0..1 window scale; for example 128 gives about 0.502. Only this
		// window changes, not the system setting.
		lp.screenBrightness = light * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * @param act
	 * @param dely
	 */
	public static void changeScreenTimeOut(Activity act, int dely)
	{
		Settings.System.putInt(act.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, dely);
	}

	public static int getScreenTimeOut(Activity act)
	{
		// Falls back to 0 when the setting is absent; the stored value is in milliseconds.
		return Settings.System.getInt(act.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}

	/**
	 * 关闭触摸反馈
	 * 
	 * @param act
	 */
	public static void turnOffScreenTouchFeedback(Activity act)
	{
		Settings.System.putInt(act.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);

	}

	/**
	 * 获取触摸反馈状态
	 * 
	 * @param act
	 */
	public static int getScreenTouchFeedbackStatus(Activity act)
	{
		// Falls back to 1, reporting feedback as on when the setting is absent.
		return Settings.System.getInt(act.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);

	}

	public static void changeScreenBrightness(Activity activity, int value)
	{
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Same 0..1 scaling as setBrightness, but here the system setting is written too, before
		// the window attributes are applied.
		params.screenBrightness = value / 255f;
		Settings.System
				.putInt(activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, value);

		activity.getWindow().setAttributes(params);
	}

	/**
	 * 判断wifi是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getWifiStatus(Context context)
	{
		boolean state = false;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		state = wifiManager.isWifiEnabled();
		return state;
	}

	/**
	 * 改变wifi状态
	 * 
	 * @param context
	 * @param station
	 */
	public static void changeWifiStatus(Context context, boolean station)
	{
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(station);
	}

	/**
	 * 判断gprs是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGprsStatus(Context context)
	{
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		@SuppressWarnings("rawtypes")
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		try
		{
			Method method = cmClass.getMethod("getMobileDataEnabled",
					argClasses);
			isOpen = (Boolean) method.invoke(mCM, argObject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Stays false when lookup or invocation fails, so any error reads as data off.
		return isOpen;
	}

	/**
	 * 改变gprs状态
	 * 
	 * @param context
	 * @param station
	 */
	public static void changeGprsStatus(Context context, boolean station)
	{
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		@SuppressWarnings("rawtypes")
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		try
		{
			Method method = cmClass.getMethod("setMobileDataEnabled",
					argClasses);
			// The boolean is autoboxed for invoke; any reflection failure is only printed and the
			// state is left unchanged.
			method.invoke(mCM, station);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取屏幕亮度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenBrightness(Context context)
	{
		// On SettingNotFoundException the trace is printed and 50 is returned; other exceptions
		// propagate, unlike the Activity overload.
		int screen_brightness = 50;
		try
		{
			screen_brightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		return screen_brightness;
	}

	/**
	 * 铃声状态 AudioManager.RINGER_MODE_NORMAL; AudioManager.RINGER_MODE_SILENT;
	 * AudioManager.RINGER_MODE_VIBRATE;
	 * 
	 * @param context
	 * @return
	 */
	public static int getRingStatus(Context context)
	{
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getRingerMode();
	}

	/**
	 * 改变铃声状态 AudioManager.RINGER_MODE_NORMAL; AudioManager.RINGER_MODE_SILENT;
	 * AudioManager.RINGER_MODE_VIBRATE;
	 * 
	 * @param context
	 * @param ringerMode
	 */
	public static void changeRingStatus(Context context, int ringerMode)
	{
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setRingerMode(ringerMode);
	}

	/**
	 * 判断飞行模式是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getAirplaneStatus(Context context)
	{
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 改变飞行模式状态
	 * 
	 * @param context
	 * @param status
	 */
	public static void changeAirplaneStatus(Context context, boolean status)
	{
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, status == true ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", status);
		context.sendBroadcast(intent);
	}

	/**
	 * 判断GPS是否打开
	 */
	public static boolean getGpsStatus(Context context)
	{
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled("gps"))
			return true;
		else
			return false;
	}

	/**
	 * 改变GPS状态
	 * 
	 * @param context
	 */
	public static void changeGpsStatus(Context context)
	{
		// Does not toggle GPS; it opens the location settings screen. FLAG_ACTIVITY_NEW_TASK is
		// required because the context may not be an Activity.
		Intent gpsOptionsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gpsOptionsIntent);
	}

	/**
	 * 判断蓝牙是否打开
	 */
	public static boolean getBlueToothStatus()
	{
		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter reports false.
		return bAdapter != null ? bAdapter.isEnabled() : false;
	}

	/**
	 * 改变蓝牙状态
	 * 
	 * @param status
	 */
	public static void changeBlueToothStatus(boolean status)
	{
		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the call does nothing.
		if (bAdapter != null)
		{
			if (status)
				bAdapter.enable();
			else
				bAdapter.disable();
		}
	}

	/**
	 * 判断数据同步是否打开
	 */
	public static boolean getSyncStatus()
	{
		return ContentResolver.getMasterSyncAutomatically();
	}

	/**
	 * 改变数据同步状态
	 * 
	 * @param status
	 */
	public static void changeSyncStatus(boolean status)
	{
		ContentResolver.setMasterSyncAutomatically(status);
	}

	/**
	 * 判断客户端gprs下求的数据是否允许后台更新
	 */
	public static boolean getBackgroundDataSetting(Context context)
	{
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mCM.getBackgroundDataSetting();
	}

	/**
	 * 客户端gprs下是否允许后台更新数据
	 * 
	 * @param status
	 */
	public static void changeBackgroundDataStatus(Context context,
			boolean status)
	{
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		@SuppressWarnings("rawtypes")
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		try
		{
			Method method = cmClass.getMethod("setBackgroundDataSetting",
					argClasses);
			method.invoke(mCM, status);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 自动旋转是否打开
	 */
	public static boolean getRoationStatus(Context context)
	{
		// Only a stored 1 counts as enabled; an absent setting reads as 0.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * 改变自动旋转状态
	 * 
	 * @param context
	 * @param status
	 */
	public static void changeRotationStatus(Context context, boolean status)
	{
		if (status)
		{
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
		}
		else
		{
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	public static boolean isTheServiceWorked(Context context, String workname)
	{
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(50);
		for (int i = 0; i < runningService.size(); i++)
		{
			if (runningService.get(i).service.getClassName()
					.equals(workname))
			{
				return true;
			}
		}
		return false;
	}

	public static int killProcess(Context context)
	{
		ActivityManager activityManger = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManger
				.getRunningAppProcesses();
		int num = 0;
		// Returns the number of processes less important than foreground. This counts processes,
		// not the packages actually killed.
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

				String[] pkgList = apinfo.pkgList;
				List<String> Homelist = getHomes(context);
				// A larger importance value means less important, so foreground processes are
				// excluded and every other process, such as a background one, is counted.
				if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					num++;
					// A process may host several packages; each one is checked and killed
					// separately.
					for (int j = 0; j < pkgList.length; j++)
					{
						// 跳过本应用和桌面程序
						if (!pkgList[j].equals("cn.dravedor.quickapp")
								&& !Homelist.contains(pkgList[j]))
						{
							activityManger.killBackgroundProcesses(pkgList[j]);
							System.out.println(pkgList[j]);
						}
					}
				}
			}
		}
		return num;
	}

	/**
	 * 获取所有桌面程序的包名
	 * 
	 * @param context
	 * @return
	 */
	private static List<String> getHomes(Context context)
	{
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Every activity that answers MAIN with the HOME category is listed, so a package with
		// several home activities appears more than once; callers only use contains, so the
		// repeats are harmless.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo)
		{
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public static String getSystemAvaialbeMemorySize(Context context)
	{
		// 获得ActivityManager服务的对象
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得MemoryInfo对象
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 获得系统可用内存，保存在MemoryInfo对象上
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;

		// 字符类型转换
		String availMemStr = formateFileSize(context, memSize);

		// 返回格式化后的系统可用内存
		return availMemStr;
	}

	/**
	 * 调用系统函数，字符串转换 long -String M
	 * 
	 * @param context
	 * @param size
	 * @return
	 */
	private static String formateFileSize(Context context, long size)
	{
		// Turns a byte count into a short readable size string, for example about 1.5 GB, using
		// the context's locale.
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * 获取系统总内存大小（字节）
	 * 
	 * @return
	 */
	public static Long getTotalMemory()
	{
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;
		try (FileReader fileReader = new FileReader(memInfoPath);
				BufferedReader bufferedReader = new BufferedReader(
						fileReader, 4096))
		{
			// The first line of /proc/meminfo is the total, for example "MemTotal:  2048000 kB".
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");
			// For that example, fields[1] is "2048000", and multiplying by 1024L in long
			// arithmetic gives 2097152000 bytes without int overflow.
			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

		}
		catch (IOException e)
		{
		}
		// Returns 0 when the file cannot be read.
		return initial_memory;
	}

	public static int getPecent(Context context)
	{
		// 获得ActivityManager服务的对象
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得MemoryInfo对象
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 获得系统可用内存，保存在MemoryInfo对象上
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;

		long totalmemory = getTotalMemory();
		// Used memory is total minus available, computed in double. For example, 2000000000 total
		// and 500000000 available gives 1500000000 used, so d is 0.75 and the result is 75.
		double use = totalmemory - memSize;
		double d = use / totalmemory;
		// The cast truncates, so 75.9 percent becomes 75. If the total is 0, the division gives
		// negative infinity and the cast yields Integer.MIN_VALUE.
		return (int) (100 * d);
	}

}
