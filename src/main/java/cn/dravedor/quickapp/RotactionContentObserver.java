package cn.dravedor.quickapp;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the auto-rotation setting and sends message 1 with the new state as a Boolean, so the UI
 * can show the matching rotation icon.
 */
class RotactionContentObserver extends ContentObserver
{

	private Context mContext;
	private Handler mHandler;

	public RotactionContentObserver(Context c, Handler h)
	{
		// Passing the handler to super makes onChange run on the handler's thread.
		super(h);
		mContext = c;
		mHandler = h;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		// The setting is read afresh each time, whatever selfChange says.
		mHandler.sendMessage(mHandler.obtainMessage(1,
				Boolean.valueOf(SwitchUtil.getRoationStatus(mContext))));
	}

}
