/*
 * Checks for a newer build. run fetches an XML document from the update_url string and compares
 * its versioncode with the installed versionCode. Only when the server's value is higher does it
 * post a dialog to the main thread, whose OK button opens apk_url in a viewer. run does network
 * I/O, so it has to run off the main thread; any failure, from connecting to parsing, is caught
 * and only printed.
 */
package cn.dravedor.quickapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：从设置的地址读取更新信息，有新版本时提示下载。
 */
public class updateVersion implements Runnable {
	private Context context;

	public updateVersion(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			final UpdataInfo info = getUpdataInfo(context.getString(R.string.update_url));
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// An equal or lower server code shows nothing.
			if (info.getVersioncode() > versionCode) {
				// Dialogs must be built on the main thread, so the work is handed to a Handler on
				// the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						showUpdataDialog(info);
					}
				});
			}
		} catch (Exception e) {
			// 服务器不可用时不提示
			e.printStackTrace();
		}
	}

	/* 解析服务器返回的xml：versioncode、apk_url、description */
	static UpdataInfo getUpdataInfo(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Connecting and reading each give up after 5 seconds, and the resulting exception lands
		// in run's catch.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream is = conn.getInputStream();
		UpdataInfo info = new UpdataInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			// Walks every parser event and acts only on start tags with the three known names;
			// other tags and text are skipped, and a repeated tag overwrites the earlier value.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				if ("versioncode".equals(parser.getName())) {
					// A non-numeric versioncode throws NumberFormatException, which ends the check
					// with no dialog.
					info.setVersioncode(Integer.parseInt(parser.nextText().trim()));
				} else if ("apk_url".equals(parser.getName())) {
					info.setApk_url(parser.nextText().trim());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText().trim());
				}
			}
		} finally {
			// Closes the stream even when parsing fails, while the exception still reaches the
			// caller.
			is.close();
		}
		return info;
	}

	private void showUpdataDialog(final UpdataInfo info) {
		new AlertDialog.Builder(context).setTitle("版本升级")
				.setMessage(info.getDescription())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(info.getApk_url()));
						// context need not be an Activity, and starting an activity from any other
						// context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
