/*
 * Stand-in, for the tests and the start only: the push server (XMPP) that XMPPManager talks to,
 * which commands other machines and can't be had here. A plain socket server on 127.0.0.1 and a
 * free port, speaking just enough XMPP for Smack 3.2.1: the stream and its features, in-band
 * registration (jabber:iq:register; it keeps the accounts, so a wrong password is refused), login
 * by jabber:iq:auth, bind and session if asked, an empty roster. push() sends a notification IQ to
 * the clients logged in. configure() points the app at it through the push preferences.
 */
package com.garvalor.stub;

import android.content.Context;

import com.garvalor.push.Constants;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class XmppServer implements Runnable {

	public static final String HOST = "127.0.0.1";

	private static XmppServer shared;

	private final ServerSocket server;
	/** Registered accounts: name to password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** Sessions logged in, by account name. */
	private final Map<String, Session> online = new HashMap<String, Session>();
	private int pushes;

	/** The one server of this JVM, started on first use. */
	public static synchronized XmppServer shared() throws Exception {
		if (shared == null) {
			shared = new XmppServer();
		}
		return shared;
	}

	public XmppServer() throws Exception {
		server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
		daemon(this);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Puts this server's host and port into the app's push preferences. */
	public void configure(Context context) {
		context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constants.XMPP_HOST, HOST).putInt(Constants.XMPP_PORT, port()).commit();
	}

	public synchronized boolean isOnline(String name) {
		return online.containsKey(name);
	}

	/**
	 * Sends <iq type="set"><notification xmlns="androidpn:iq:notification"> holding the given
	 * element/text pairs, in order, to every client logged in; answers how many got it.
	 */
	public int push(String... fields) {
		StringBuilder xml = new StringBuilder("<notification xmlns=\"androidpn:iq:notification\">");
		for (int i = 0; i < fields.length; i += 2) {
			xml.append('<').append(fields[i]).append('>').append(escape(fields[i + 1]))
					.append("</").append(fields[i]).append('>');
		}
		xml.append("</notification>");
		List<Session> to;
		synchronized (this) {
			to = new ArrayList<Session>(online.values());
		}
		int sent = 0;
		for (Session session : to) {
			try {
				session.send("<iq type=\"set\" id=\"push" + (++pushes) + "\" to=\"" + session.jid + "\">" + xml + "</iq>");
				sent++;
			} catch (Exception e) {
				// that client is gone
			}
		}
		return sent;
	}

	public void run() {
		while (true) {
			try {
				daemon(new Session(server.accept()));
			} catch (Exception e) {
				return;
			}
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "XmppServer");
		thread.setDaemon(true);
		thread.start();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One client's stream. */
	private class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private String name;
		private String jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) throws Exception {
			out.write(xml);
			out.flush();
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParser in = new MXParser();
				in.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				in.setInput(socket.getInputStream(), "UTF-8");
				for (int e = in.next(); e != XmlPullParser.END_DOCUMENT; e = in.next()) {
					if (e == XmlPullParser.START_TAG && in.getDepth() == 1) {
						// The features offer only in-band registration, with no starttls, SASL
						// mechanisms, bind or session, unlike a standard XMPP server, which offers
						// SASL here; login therefore goes through jabber:iq:auth below.
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream"
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" xmlns=\"jabber:client\""
								+ " from=\"" + HOST + "\" id=\"s" + socket.getPort() + "\" version=\"1.0\">"
								+ "<stream:features><register xmlns=\"http://jabber.org/features/iq-register\"/>"
								+ "</stream:features>");
					} else if (e == XmlPullParser.START_TAG && in.getDepth() == 2) {
						stanza(in);
					} else if (e == XmlPullParser.END_TAG && in.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// the client closed the connection
			} finally {
				synchronized (XmppServer.this) {
					if (name != null && online.get(name) == this) {
						online.remove(name);
					}
				}
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}

		/** Reads one stanza (its child's namespace and the texts of the child's elements) and answers an IQ. */
		private void stanza(XmlPullParser in) throws Exception {
			boolean iq = "iq".equals(in.getName());
			String type = in.getAttributeValue(null, "type");
			String id = in.getAttributeValue(null, "id");
			String ns = null;
			String field = null;
			Map<String, String> fields = new HashMap<String, String>();
			for (int e = in.next(); !(e == XmlPullParser.END_TAG && in.getDepth() == 2); e = in.next()) {
				if (e == XmlPullParser.START_TAG && in.getDepth() == 3) {
					ns = in.getNamespace();
				} else if (e == XmlPullParser.START_TAG) {
					field = in.getName();
					fields.put(field, "");
				} else if (e == XmlPullParser.TEXT && field != null) {
					fields.put(field, in.getText());
				} else if (e == XmlPullParser.END_TAG) {
					field = null;
				}
			}
			// Message and presence stanzas are read and dropped, so nothing is stored or passed on
			// to other clients, as a real server would do.
			if (!iq || !("get".equals(type) || "set".equals(type))) {
				return;
			}
			boolean get = "get".equals(type);
			String user = fields.get("username");
			String result = null;
			String error = null;
			if ("jabber:iq:register".equals(ns)) {
				if (get) {
					result = "<query xmlns=\"jabber:iq:register\"><username/><password/></query>";
				} else if (register(user, fields.get("password"))) {
					result = "";
				} else {
					error = "<error code=\"409\" type=\"cancel\"><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
				}
			} else if ("jabber:iq:auth".equals(ns)) {
				if (get) {
					result = "<query xmlns=\"jabber:iq:auth\"><username>" + escape(String.valueOf(user))
							+ "</username><password/><resource/></query>";
				} else if (login(user, fields.get("password"), fields.get("resource"))) {
					result = "";
				} else {
					error = "<error code=\"401\" type=\"auth\"><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
				}
			} else if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && name != null) {
				// Without a resource element the jid gets the fixed resource Smack, where an XMPP
				// server makes one up of its own; a bind before login falls to the 501 error
				// below.
				jid = name + "@" + HOST + "/" + (fields.containsKey("resource") ? fields.get("resource") : "Smack");
				result = "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + escape(jid) + "</jid></bind>";
			} else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
				result = "";
			} else if ("jabber:iq:roster".equals(ns) && get) {
				// The roster is always empty and a roster set gets 501, unlike a server, which
				// keeps each account's roster.
				result = "<query xmlns=\"jabber:iq:roster\"/>";
			} else {
				// Any other namespace gets feature-not-implemented, whereas XMPP servers answer an
				// IQ they don't support with service-unavailable.
				error = "<error code=\"501\" type=\"cancel\"><feature-not-implemented xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
			}
			String to = jid == null ? "" : " to=\"" + escape(jid) + "\"";
			if (error != null) {
				send("<iq type=\"error\" id=\"" + escape(id) + "\"" + to + ">" + error + "</iq>");
			} else {
				send("<iq type=\"result\" id=\"" + escape(id) + "\"" + to + ">" + result + "</iq>");
			}
		}

		private boolean register(String user, String password) {
			synchronized (XmppServer.this) {
				if (user == null || user.length() == 0 || password == null || accounts.containsKey(user)) {
					return false;
				}
				accounts.put(user, password);
				return true;
			}
		}

		private boolean login(String user, String password, String resource) {
			synchronized (XmppServer.this) {
				if (user == null || password == null || !password.equals(accounts.get(user))) {
					return false;
				}
				name = user;
				jid = user + "@" + HOST + "/" + resource;
				online.put(user, this);
				return true;
			}
		}
	}
}
