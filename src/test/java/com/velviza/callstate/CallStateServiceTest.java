/*
 * Simulates phone calls ending and checks whether CallStateService offers the call record page,
 * what that page shows and what saving it sends. endCall feeds the device call log, sends the
 * phone-state broadcasts and runs the started service with every queued start intent. It then
 * moves the call through off-hook to idle and returns the activity started, if any. Background
 * requests wait in a paused executor and run only in drain(), which also idles the main looper, so
 * a test can check the server's request log once everything has finished.
 */
package com.velviza.callstate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.R;
import com.velviza.followups.data.DefaultConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCallLogCalls;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import stubs.DeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallStateServiceTest extends AppTestBase {

	private static final String JORDAN = "+14155550123";
	private static final String MARIA = "07700900123";
	private static final long DATE = 1768487400000L; // 09:30 AM in the user's zone (New York)

	/** Requests run when drain() says, so a test can tell that nothing more will come. */
	private final PausedExecutorService requests = new PausedExecutorService();

	@Before
	public void holdRequests() {
		// Every AsyncTask in the test goes to the paused executor instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(requests);
	}

	@Test
	public void recordsIncomingCallOfContactFromBroadcastToSavedCallLog() throws Exception {
		Activity page = Robolectric.buildActivity(CallRecordPage.class, endCall(JORDAN, CallLog.Calls.INCOMING_TYPE, 65))
				.setup().get();
		// The number is matched to Jordan Blake, and DATE is shown as 09:30 AM.
		assertEquals("Jordan Blake", text(page, R.id.tv_contact));
		assertEquals("Incoming", text(page, R.id.tv_call_type));
		assertEquals("65 sec", text(page, R.id.tv_duration));
		assertEquals("09:30 AM", text(page, R.id.tv_call_time));

		page.findViewById(R.id.bt_save).performClick();
		// The save request runs only once drained; afterwards exactly one call log exists and the
		// page has closed itself.
		drain();
		assertEquals(1, server.getCallLogs().length());
		JSONObject log = server.getCallLogs().getJSONObject(0);
		assertEquals("2", log.getString("objectId"));
		assertEquals("201", log.getString("objectRefId"));
		assertEquals("Jordan Blake", log.getString("objectRefName"));
		assertEquals("65", log.getString("duration"));
		assertEquals("09:30 AM", log.getString("callTime"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void offersNothingForUnansweredCallOrUnknownNumber() {
		// A call of 0 seconds yields no page and sends no request at all.
		assertNull(endCall(JORDAN, CallLog.Calls.INCOMING_TYPE, 0));
		assertTrue("no lookup for a call of 0 s", server.getRequests().isEmpty());

		// An unknown number still costs a contact search and a config fetch before returning no
		// page.
		assertNull(endCall("+15550000000", CallLog.Calls.INCOMING_TYPE, 30));
		assertTrue(sent("a=getAllByAdvancedSearch") && sent("a=getConfigData"));
	}

	@Test
	public void offersNothingWhenCallLogsDisabledOrNotPrivileged() {
		// With call logs switched off on the server, the page is not offered once the config has
		// been fetched.
		server.setCollaborationEnabled("CALLLOGS", false);
		assertNull(endCall(JORDAN, CallLog.Calls.INCOMING_TYPE, 30));
		assertTrue(sent("a=getConfigData"));

		server.setCollaborationEnabled("CALLLOGS", true);
		// The cached config is cleared so that it is fetched again, now enabled; privileges
		// limited to CONTACT_ADD must then still block the page.
		VelvizaGlobalConfigData.clearContactConfigDataInstance();
		app.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putString("privileges", "CONTACT_ADD").commit();
		assertNull(endCall(JORDAN, CallLog.Calls.INCOMING_TYPE, 30));
	}

	@Test
	public void callPlacedFromAppOpensPageForItsObjectWithoutLookup() throws Exception {
		DefaultConstants constants = DefaultConstants.getDefaultConstantsInstance();
		// Marks the call as placed from the app for record 59 / 7001; the number is written with
		// formatting but has the same digits as JORDAN.
		constants.setCallType("isFromVelviza");
		constants.setPhoneNumber("+1 (415) 555-0123");
		constants.setFromObjectId("59");
		constants.setFromObjectRefId("7001");
		constants.setFromObjectRefName("Spring fair lead");

		Intent call = endCall(JORDAN, CallLog.Calls.OUTGOING_TYPE, 42);
		// Such a call needs no contact lookup, so no request is sent before the page opens.
		assertTrue(server.getRequests().isEmpty());
		Activity page = Robolectric.buildActivity(CallRecordPage.class, call).setup().get();
		assertEquals("Spring fair lead", text(page, R.id.tv_contact));
		assertEquals("Outgoing", text(page, R.id.tv_call_type));
		assertEquals("09:30 AM", text(page, R.id.tv_call_time));

		page.findViewById(R.id.bt_save).performClick();
		drain();
		// The saved log takes its object from the values set above, not from a lookup.
		JSONObject log = server.getCallLogs().getJSONObject(0);
		assertEquals("59", log.getString("objectId"));
		assertEquals("7001", log.getString("objectRefId"));
		assertEquals("42", log.getString("duration"));
	}

	@Test
	public void settingsUpdatedDropsCachedConfigAndSearchesAgain() {
		server.setCollaborationEnabled("CALLLOGS", false);
		assertNull(endCall(MARIA, CallLog.Calls.INCOMING_TYPE, 30)); // caches the config saying disabled

		server.setCollaborationEnabled("CALLLOGS", true);
		// changeSettings makes the next answer report a settings update, after which the service
		// fetches the config again with actionType=settingsUpdated.
		server.changeSettings("contacts");
		Intent call = endCall(MARIA, CallLog.Calls.INCOMING_TYPE, 30);
		assertNotNull("the fresh config enables call logs", call);
		assertTrue(sent("actionType=settingsUpdated"));

		Activity page = Robolectric.buildActivity(CallRecordPage.class, call).setup().get();
		// Cancel closes the page and sends no call log.
		page.findViewById(R.id.bt_cancel).performClick();
		drain();
		assertTrue(page.isFinishing());
		assertEquals(0, server.getCallLogs().length());
	}

	/**
	 * A call with the number rings (or is placed, for an outgoing type), is connected and ends, as
	 * the system reports it; answers the record page the service then opens, or null. Ringing is
	 * reported twice, as on Android 9 and later, with the number between two reports without it.
	 */
	private Intent endCall(String number, int type, long seconds) {
		// The call is entered in the device call log; the duration and time shown on the page come
		// from this entry.
		DeviceProvider.addCall(app, number, "", type, DATE, seconds);
		ShadowCallLogCalls.setLastOutgoingCall(number); // Robolectric answers this, not the call log
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// An outgoing call is announced by one broadcast carrying the number, an incoming one by
		// three RINGING broadcasts.
		if (type == CallLog.Calls.OUTGOING_TYPE) {
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		} else {
			app.sendBroadcast(ringing);
			app.sendBroadcast(new Intent(ringing).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
			app.sendBroadcast(ringing);
		}
		// Delivers the broadcasts, whose receivers queue starts of CallStateService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		// One service instance takes every queued start intent in order, with start ids counting
		// up from 1.
		ServiceController<CallStateService> service = Robolectric.buildService(CallStateService.class, start).create();
		for (int id = 1; start != null; start = shadowOf(app).getNextStartedService()) {
			service.withIntent(start).startCommand(0, id++);
		}
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Going off-hook then idle ends the call, and the one-second idle runs anything the
		// service posted for that span.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drain();
		// Null when the service opened no page.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the requests and their answers until none is left. */
	private void drain() {
		// Idles first so that work posted on the looper can submit requests; the loop stops when a
		// run of the executor finds nothing to do, since each answer can post more work.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (requests.runAll() > 0);
	}

	private boolean sent(String part) {
		return server.getRequests().stream().anyMatch(r -> r.contains(part));
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
