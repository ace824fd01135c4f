/*
 * Blocking HTTP helpers built on HttpURLConnection, and all of them go through request. request
 * returns the UTF-8 body of a 200 reply, and null on any other status or on any exception. Callers
 * must run these off the main thread and check for null.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 访问服务器：返回应答正文，失败时返回 null
 */
public class HttpInvoker {

	public static String HttpPostMethod(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				// Joins pairs as name=value with '&' and URL-encodes both parts; a pair with a
				// null value is sent as "name=".
				if (body.length() > 0) body.append('&');
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
		return request(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public static String HttpGetMethod(String url) {
		return request(url, null, null);
	}

	static String request(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A null body makes a plain GET, while any non-null body, even an empty one, makes a
			// POST.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two reads stays intact.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
