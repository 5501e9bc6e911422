/*
 * Holds the push channel's connection. The constructor chooses host and port, preferring saved
 * preferences over a bundled properties resource, and prepares the packet listener. connect does
 * all network work on a new thread, and disconnect closes whatever connection that thread has
 * created.
 */
package com.garvalor.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.CalendarEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Keeps the XMPP connection to the push server: registers an account on first use, logs in and
 * hands incoming notification IQs to NotificationPacketListener.
 */
public class XMPPManager {

	private static final String LOGTAG = "XMPPManager";

	private Context context;

	private SharedPreferences sharedPrefs;

	private String xmppHost;

	private int xmppPort;

	/**
	 * Assigned on the connect thread, so it stays null until that thread has started building the
	 * connection.
	 */
	private XMPPConnection connection;

	private PacketListener notificationPacketListener;

	public XMPPManager(Context context) {
		this.context = context;
		// Preferences keep the account and optional host and port overrides across launches.
		sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// 默认值来自res/raw/androidpn
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			props.load(in);
			in.close();
		} catch (IOException e) {
			// If the resource cannot be read, the literal defaults below are used.
			Log.e(LOGTAG, "androidpn: " + e.getMessage());
		}
		xmppHost = sharedPrefs.getString(Constants.XMPP_HOST,
				props.getProperty("xmppHost", "127.0.0.1"));
		xmppPort = sharedPrefs.getInt(Constants.XMPP_PORT,
				Integer.parseInt(props.getProperty("xmppPort", "5222")));
		notificationPacketListener = new NotificationPacketListener(this);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects, registers if no account is kept yet, and logs in on a worker thread.
	 */
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The provider is registered before connecting, so IQs with this element and
				// namespace are parsed by CalendarIQProvider from the very first packet.
				ProviderManager.getInstance().addIQProvider("notification",
						"androidpn:iq:notification", new CalendarIQProvider());

				ConnectionConfiguration config = new ConnectionConfiguration(xmppHost, xmppPort);
				config.setSecurityMode(SecurityMode.disabled);
				// Android没有javax.security.sasl，用jabber:iq:auth登录
				config.setSASLAuthenticationEnabled(false);
				connection = new XMPPConnection(config);
				// The listener is attached before connect so no early packet is missed. It
				// receives only CalendarEntity and NotificationIQ packets.
				connection.addPacketListener(notificationPacketListener, new OrFilter(
						new PacketTypeFilter(CalendarEntity.class),
						new PacketTypeFilter(NotificationIQ.class)));
				try {
					connection.connect();
					Log.i(LOGTAG, "XMPP connected to " + xmppHost + ":" + xmppPort);

					String username = sharedPrefs.getString(Constants.XMPP_USERNAME, "");
					String password = sharedPrefs.getString(Constants.XMPP_PASSWORD, "");
					// An empty saved username means this device has never registered.
					if (username.length() == 0) {
						// 首次使用，注册新账号
						username = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
						password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
						connection.getAccountManager().createAccount(username, password);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString(Constants.XMPP_USERNAME, username);
						editor.putString(Constants.XMPP_PASSWORD, password);
						// The credentials are saved only after createAccount returns, so a failed
						// registration is tried again on the next connect.
						editor.commit();
						Log.i(LOGTAG, "XMPP account registered: " + username);
					}

					connection.login(username, password);
					Log.i(LOGTAG, "XMPP logged in as " + connection.getUser());
				} catch (XMPPException e) {
					// A failure in connecting, registering or logging in ends up here, and this
					// call does not retry.
					Log.e(LOGTAG, "XMPP connect failed: " + e.getMessage());
				}
			}
		}).start();
	}

	public void disconnect() {
		// Does nothing when connect has not built a connection yet or the connection has already
		// closed.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
