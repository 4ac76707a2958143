/*
 * Tests the update check against a local HTTP server whose XML reply carries a chosen versioncode.
 * The first test waits for a dialog after MainActivity is built, checks its message, presses the
 * positive button and expects a VIEW intent for the apk URL. The second runs updateVersion
 * directly with versioncode 1 and expects no dialog. The server field links serve to the After
 * hook, which stops it.
 */
package cn.dravedor.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
	private HttpServer server;

	/** Serves the update info on the address that the app's update_url setting names. */
	private void serve(int versioncode) throws Exception {
		URL url = new URL("http://127.0.0.1:8080/update.xml");
		final byte[] xml = ("<info><versioncode>" + versioncode + "</versioncode>"
				+ "<apk_url>http://127.0.0.1:8080/new.apk</apk_url>"
				+ "<description>修正问题</description></info>").getBytes("UTF-8");
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), ex -> {
			// The length is the byte count, so the multi-byte UTF-8 description is sent whole.
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// Server stays null if a test fails before serve; stop(0) frees the port at once.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void newerVersionShowsTheDescriptionAndConfirmOpensTheApk() throws Exception {
		serve(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = null;
		// Polls at most 100 times, 50 ms apart (about 5 seconds), because the dialog appears only
		// after the request completes.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			TestApps.idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
		assertEquals("修正问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApps.idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:8080/new.apk"), view.getData());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		serve(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new updateVersion(main).run();
		TestApps.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
