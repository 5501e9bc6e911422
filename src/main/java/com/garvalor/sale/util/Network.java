/*
 * Shared singleton that sends a form-encoded POST and returns the response body as UTF-8 text. The
 * two-argument form targets Constants.HOST_UOP. The other builds the URL by joining host and path
 * as they stand, without adding a separator.
 */
package com.garvalor.sale.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式 POST 到服务器，返回响应正文
 */
public class Network {
	private static Network instance = new Network();

	public static Network getInstance() {
		return instance;
	}

	/** POST 到 Constants.HOST_UOP 下的路径 */
	public String post(String path, Map<String, String> params) throws Exception {
		return post(Constants.HOST_UOP, path, params);
	}

	public String post(String host, String path, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs follow the map's iteration order, and a null value is sent as an empty field:
		// {a=1, b=null} gives "a=1&b=".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
		try {
			// Connecting may take up to 15 seconds and each read up to 30 before a timeout
			// exception.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws, and the body of such a response is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on every path, including the exception for a non-200 status.
			conn.disconnect();
		}
	}
}
