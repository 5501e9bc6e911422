package com.garvalor.sale.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.activity.ShowIncomingActivity;
import com.garvalor.sale.entity.AccountEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The Config puts RecordingTelecom in place of Robolectric's own TelecomManager shadow for every
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneServiceTest.RecordingTelecom.class)
public class PhoneServiceTest {

	/** The device's TelecomManager, noting what the app asks of it. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecom extends ShadowTelecomManager {
		/**
		 * Static so that the test can read it without reaching the shadow instance. Each call
		 * appends its own token, so "accept;end;" also proves the order of the calls.
		 */
		static String calls;

		@Implementation
		protected void acceptRingingCall() {
			calls += "accept;";
		}

		@Implementation
		public boolean endCall() {
			calls += "end;";
			return true;
		}
	}

	private JSONObject account;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		// Cleared before each test, since a static field keeps its value across tests.
		RecordingTelecom.calls = "";
		account = TestUtil.crm().table("accounts").getJSONObject(0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AccountEntity.Model.CONTENT_URI,
				new AccountEntity(account).toContentValues());
	}

	/** Rings from the number and opens the screen the service starts. */
	private ShowIncomingActivity ring(String number) {
		// Each ring builds a new service. Its TelephonyManager is kept in tm so that a test can
		// end the call later.
		PhoneService service = Robolectric.buildService(PhoneService.class).create().get();
		tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// The started activity is read straight after this call, so the service must start the
		// screen while handling the state change.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(ShowIncomingActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ShowIncomingActivity.class, started).setup().get();
	}

	private String text(ShowIncomingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ringingFromMobileOrPhoneWithoutDashesShowsAccount() throws Exception {
		ShowIncomingActivity activity = ring(account.getString("mobile"));
		assertEquals(account.getString("mobile"), text(activity, R.id.callingNumber));
		assertEquals(account.getString("contactName"), text(activity, R.id.accountName));
		assertEquals(account.getString("accountName"), text(activity, R.id.accountComp));
		String phone = account.getString("phone");
		// The seeded phone number contains dashes; the ring after this sends it with the dashes
		// stripped, and the account must still match.
		assertTrue(phone.contains("-"));
		activity = ring(phone.replace("-", ""));
		assertEquals(account.getString("accountName"), text(activity, R.id.accountComp));
	}

	@Test
	public void unknownOrWithheldNumberShowsNoAccount() throws Exception {
		// A matching ring comes first, so the screen for the unknown number is checked after a
		// match has already been shown.
		ring(account.getString("mobile"));
		ShowIncomingActivity activity = ring("13999999999");
		assertEquals("13999999999", text(activity, R.id.callingNumber));
		assertEquals("", text(activity, R.id.accountName));
		assertEquals("", text(activity, R.id.accountComp));
		// 无号码：不按空号码匹配没有座机的客户
		ContentValues noPhone = new AccountEntity(account).toContentValues();
		// A copy of the seeded account is stored with an empty phone field, so the ring with an
		// empty number below must show no account.
		noPhone.put(AccountEntity.Model.KEY_PHONE, "");
		RuntimeEnvironment.getApplication().getContentResolver().insert(AccountEntity.Model.CONTENT_URI, noPhone);
		activity = ring("");
		assertEquals("", text(activity, R.id.accountName));
		assertEquals("", text(activity, R.id.accountComp));
	}

	@Test
	public void callEndingClosesScreen() throws Exception {
		ShowIncomingActivity activity = ring(account.getString("mobile"));
		// Going idle must finish the screen the ring opened.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okAnswersAndNoEndsAndCloses() throws Exception {
		// Here the ring uses the phone number with its dashes kept.
		ShowIncomingActivity activity = ring(account.getString("phone"));
		// ok must answer the call without ending it; no must then end the call and finish the
		// screen.
		activity.findViewById(R.id.ok).performClick();
		assertEquals("accept;", RecordingTelecom.calls);
		activity.findViewById(R.id.no).performClick();
		assertEquals("accept;end;", RecordingTelecom.calls);
		assertTrue(activity.isFinishing());
	}
}
