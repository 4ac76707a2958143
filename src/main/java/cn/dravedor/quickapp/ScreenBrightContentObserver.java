/*
 * Watches for content changes and, on each change, reads the brightness mode and level through
 * SwitchUtil and posts a code to the Handler: 2 for automatic mode, otherwise 3 to 6 by level
 * band. The same Handler is given to ContentObserver, so onChange also runs on that Handler's
 * thread.
 */
package cn.dravedor.quickapp;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

class ScreenBrightContentObserver extends ContentObserver
{

	private Context mContext;
	private Handler mHandler;

	public ScreenBrightContentObserver(Context c, Handler h)
	{
		super(h);
		mContext = c;
		mHandler = h;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		// In automatic mode the level is not reported and only message 2 is sent.
		if (SwitchUtil.getScreenMode(mContext) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
		{
			mHandler.sendMessage(mHandler.obtainMessage(2));
		}
		else
		{
			// mContext is typed Context, so the Context overload is chosen, which yields 50 if the
			// setting is missing. Bands by example: 63 gives 3, 64 gives 4, 191 gives 5, 200 gives
			// 6.
			int screenbright = SwitchUtil.getScreenBrightness(mContext);
			if (screenbright < 64)
			{
				mHandler.sendMessage(mHandler.obtainMessage(3));
			}
			else if (screenbright < 128)
			{
				mHandler.sendMessage(mHandler.obtainMessage(4));
			}
			else if (screenbright < 192)
			{
				mHandler.sendMessage(mHandler.obtainMessage(5));
			}
			else
			{
				mHandler.sendMessage(mHandler.obtainMessage(6));
			}
		}
	}

}
