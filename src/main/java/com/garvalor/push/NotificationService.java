/*
 * Background service whose lifetime matches one XMPPManager: the manager is created and connected
 * in onCreate and disconnected in onDestroy. Since binding is refused, the service runs only when
 * started.
 */
package com.garvalor.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push service started with Constants.XMPP_INTENT; it owns the XMPP connection.
 */
public class NotificationService extends Service {

	private XMPPManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XMPPManager(this);
		xmppManager.connect();
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered.
		return null;
	}
}
