/*
 * Runs as a started service that listens for call-state changes for as long as it lives. When a
 * call rings, it looks the number up in the account provider, publishes the matched contact and
 * account names in static fields, and launches ShowIncomingActivity with the number. When the line
 * goes idle it finishes that activity if it is still open. It also keeps a static Telephony helper
 * for answering or ending the ringing call.
 */
package com.garvalor.sale.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvalor.sale.activity.ShowIncomingActivity;
import com.garvalor.sale.entity.AccountEntity;

/**
 * Listens to the call state; a ringing call shows the caller's account in ShowIncomingActivity.
 */
public class PhoneService extends Service {

	/**
	 * Set by showIncoming before the incoming screen starts and reset to empty on every ring, so a
	 * previous caller's names never remain.
	 */
	public static String CONTACTNAME = "";
	public static String ACCOUNTNAME = "";
	/**
	 * Assigned in onCreate, so it is null until the service has been created.
	 */
	public static Telephony telephony;

	private TelephonyManager telephonyManager;

	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				showIncoming(incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_IDLE && ShowIncomingActivity.instance != null) {
				// 通话结束，关闭来电界面
				ShowIncomingActivity.instance.finish();
			}
		}
	};

	/**
	 * Answers or ends the ringing call through TelecomManager.
	 */
	public static class Telephony {
		private TelecomManager telecomManager;

		Telephony(Context context) {
			telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		}

		public void answerRingingCall() throws RemoteException {
			telecomManager.acceptRingingCall();
		}

		public void endCall() throws RemoteException {
			telecomManager.endCall();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		telephony = new Telephony(getApplicationContext());
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Paired with the LISTEN_NONE call in onDestroy, which removes this listener.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service is only used through startService.
		return null;
	}

	private void showIncoming(String number) {
		// 按电话或手机查找客户（忽略号码中的“-”），查不到或无号码只显示号码
		CONTACTNAME = "";
		ACCOUNTNAME = "";
		// A null or empty number skips the query and leaves both names empty. Otherwise dashes are
		// stripped from the stored phone and mobile before comparing, so a stored 010-1234 matches
		// an incoming 0101234; the incoming number itself is compared as given. The list URI also
		// hides rows with isDel set.
		Cursor cursor = TextUtils.isEmpty(number) ? null : getContentResolver().query(AccountEntity.Model.CONTENT_URI,
				new String[] { AccountEntity.Model.KEY_CONTACTNAME, AccountEntity.Model.KEY_ACCOUNTNAME },
				"replace(" + AccountEntity.Model.KEY_PHONE + ",'-','')=? or replace(" + AccountEntity.Model.KEY_MOBILE + ",'-','')=?",
				new String[] { number, number }, null);
		if (cursor != null) {
			// When several accounts share the number, only the first row, by the default
			// updateTime order, is used.
			if (cursor.moveToFirst()) {
				CONTACTNAME = cursor.getString(0);
				ACCOUNTNAME = cursor.getString(1);
			}
			cursor.close();
		}
		Intent intent = new Intent(this, ShowIncomingActivity.class);
		intent.putExtra("callnumber", number);
		// A service has no task of its own, so starting an activity from here needs the new-task
		// flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
