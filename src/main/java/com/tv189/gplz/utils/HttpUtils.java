/*
 * A small HTTP client. postRequest and get encode their parameters into a UTF-8 form string, and
 * both go through request. request opens the connection, applies 30-second timeouts and headers,
 * writes the form body if there is one, and reads the whole response into a string. A non-null
 * form, even an empty one, makes the call a POST, and null makes it a GET. Any status other than
 * 200 throws IOException.
 */
package com.tv189.gplz.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 工具类：表单 POST 与 GET，返回响应内容，失败时抛出异常
 */
public class HttpUtils {

	private static final int TIMEOUT = 30 * 1000;

	/**
	 * 以表单方式 POST 参数，响应按 UTF-8 读取
	 */
	public static String postRequest(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
		// encode returns an empty string for null or empty params, so a POST is still sent, with
		// an empty body.
		return request(url, headers, encode(params), null);
	}

	/**
	 * 带请求头 POST 参数
	 */
	public static String sendRequestByHeaders(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
		return postRequest(url, headers, params);
	}

	/**
	 * GET 请求，参数拼接到地址后；charset 为 null 时按 UTF-8 读取
	 */
	public static String get(String url, Map<String, String> params, String charset) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, null, null, charset);
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An entry with a null value is skipped entirely, so its key is not sent at all.
				if (entry.getValue() != null) {
					// The ampersand goes only between pairs, so {a:1, b:2} gives "a=1&b=2", in the
					// map's iteration order.
					sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String request(String url, Map<String, String> headers, String form, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200 counts as success; other 2xx codes also throw.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// A null charset falls back to UTF-8 for decoding the body.
			return body.toString(charset == null ? "UTF-8" : charset);
		} finally {
			// The connection is released on both the success path and the exception path.
			conn.disconnect();
		}
	}
}
