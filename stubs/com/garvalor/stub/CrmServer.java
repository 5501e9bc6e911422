/*
 * Stand-in, for the tests and the start only: the company's CRM server (cop.service.example), the
 * vendor's registration site and knowledge feed (cop.vendor.example, www.vendor.example) and the
 * geocoder, which can't be had here. One HTTP server on this machine; the app reaches it through
 * the JVM proxy settings http.proxyHost/http.proxyPort, which start() sets. It answers each path
 * from its own store, loaded from seed.json beside this file, and keeps what the app saves.
 */
package com.garvalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrmServer implements HttpHandler {

	/** One path's answer: a String (sent as UTF-8 text) or a byte[]. */
	public interface Endpoint {
		Object answer(Map<String, String> params) throws Exception;
	}

	private static CrmServer shared;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** The store: seed.json's sections, changed by the saves and deletes it receives. */
	public JSONObject data;

	/** The one server of this JVM, started on first use; the proxy settings point at it. */
	public static synchronized CrmServer shared() throws Exception {
		if (shared == null) {
			shared = new CrmServer(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		return shared;
	}

	public CrmServer(int port) throws Exception {
		reset();
		LoginApi.install(this);
		AccountApi.install(this);
		CalendarApi.install(this);
		ContractApi.install(this);
		ReportApi.install(this);
		KnowledgeApi.install(this);
		HomeApi.install(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Reloads the store from seed.json, dropping what was saved since. */
	public synchronized void reset() throws Exception {
		InputStream in = CrmServer.class.getResourceAsStream("/seed.json");
		data = new JSONObject(new String(readAll(in), "UTF-8"));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The store's section of that name. */
	public JSONArray table(String name) throws Exception {
		return data.getJSONArray(name);
	}

	/** The next free id among the rows' values of that key. */
	public static int nextId(JSONArray rows, String key) throws Exception {
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).getInt(key));
		}
		return max + 1;
	}

	public void handle(HttpExchange ex) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
			Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
			Object answer;
			int status = 200;
			if (endpoint == null) {
				status = 404;
				answer = "no such path";
			} else {
				synchronized (this) {
					answer = endpoint.answer(params);
				}
			}
			byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String query, Map<String, String> params) throws Exception {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	public void stop() {
		server.stop(0);
	}
}
