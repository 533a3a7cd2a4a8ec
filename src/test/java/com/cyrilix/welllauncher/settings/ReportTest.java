/*
 * Tests ReportABugActivity, opened through the REPORT_A_BUG settings entry, posting reports to a
 * local HTTP server whose URL goes in the welllauncher.report.url property. start sets the device
 * details that a report reads (Android id, phone-state permission, device id, serial) before
 * opening the screen, then send fills the form and taps send. Reports the server accepted are read
 * back from StandInServices.REPORTS, and the toasts show how the screen handles input and server
 * failures.
 */
package com.cyrilix.welllauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.cyrilix.welllauncher.Device;
import com.cyrilix.welllauncher.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	HttpServer server;
	ReportABugActivity screen;

	@Before
	public void start() throws Exception {
		server = StandInServices.start(0);
		// The list is reached through the class and outlives a test, so it is cleared first; tests
		// read index 0 and expect size 0.
		StandInServices.REPORTS.clear();
		System.setProperty("welllauncher.report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/SIMS/api.php");
		Settings.Secure.putString(Device.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// The permission is granted before the screen opens, so the device id set next can be
		// read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) Device.context().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		ShadowBuild.setSerial("SN0042");
		// The screen opens last so that it sees every value set above.
		screen = ScreensTest.<ReportABugActivity>openFromSettings("REPORT_A_BUG").get();
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("welllauncher.report.url");
	}

	/**
	 * Fills both fields and taps send; checks for empty fields happen on that tap.
	 */
	void send(String title, String description) {
		((EditText) screen.findViewById(R.id.report_a_bug_title)).setText(title);
		((EditText) screen.findViewById(R.id.report_a_bug_description)).setText(description);
		screen.findViewById(R.id.report_a_bug_send).performClick();
	}

	void waitForToast(String text) {
		Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aReportReachesTheServiceAndTheScreenCloses() {
		// Picking the improvement type makes the report carry type_id "2".
		screen.findViewById(R.id.report_a_bug_type_improvement).performClick();
		send("Clock", "The clock is late");

		waitForToast(screen.getString(R.string.reportABugCompleted));
		assertTrue(screen.isFinishing());
		Map<String, String> report = StandInServices.REPORTS.get(0);
		assertEquals("Clock", report.get("title"));
		assertEquals("The clock is late", report.get("description"));
		assertEquals("2", report.get("type_id"));
		assertEquals("20", report.get("version_code"));
		assertEquals("2.0", report.get("version_string"));
		// Only the format is checked: 40 uppercase hex digits, which the 16-character lowercase
		// Android id set in start cannot match by itself.
		assertTrue(report.get("device_id").matches("[0-9A-F]{40}"));
		assertTrue(report.get("tech_data").contains("Device Info:"));
	}

	@Test
	public void aDeviceWithoutTelephonySendsItsReport() {
		// A null device id, as a phone without telephony gives; the report must still go out with
		// a 40-digit id.
		shadowOf((TelephonyManager) Device.context().getSystemService(TelephonyManager.class)).setDeviceId(null);
		send("Tablet", "No phone here");

		waitForToast(screen.getString(R.string.reportABugCompleted));
		assertTrue(StandInServices.REPORTS.get(0).get("device_id").matches("[0-9A-F]{40}"));
	}

	@Test
	public void missingFieldsServerCodesAndAServiceDownShowTheirMessages() {
		// Empty title and empty description are each caught before sending, so their toasts are
		// checked with no wait.
		send("", "text");
		assertEquals(screen.getString(R.string.insertATitle), ShadowToast.getTextOfLatestToast());
		send("title", "");
		assertEquals(screen.getString(R.string.insertADescription), ShadowToast.getTextOfLatestToast());

		// A single-space title passes the local check, but the reply gets the serverError text
		// with code 10, and nothing is stored.
		send(" ", "text");
		waitForToast(screen.getString(R.string.serverError, 10));
		assertEquals(0, StandInServices.REPORTS.size());

		// A stopped server and an offline device both end in the same serverUnreachable toast,
		// with no report stored.
		server.stop(0);
		send("title", "text");
		waitForToast(screen.getString(R.string.serverUnreachable));
		Device.setOffline();
		ShadowToast.reset();
		send("title", "text");
		waitForToast(screen.getString(R.string.serverUnreachable));
		assertEquals(0, StandInServices.REPORTS.size());
	}
}
