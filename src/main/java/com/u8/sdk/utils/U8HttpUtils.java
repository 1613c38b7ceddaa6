/*
 * Each GET runs on a new thread of its own and posts its outcome to the main thread through
 * U8SDK.runOnMainThread. Any status other than 200 is turned into an IOException, so timeouts,
 * connection failures and bad statuses all share the one onError path, which carries the status
 * whenever one was read.
 */
package com.u8.sdk.utils;

import com.u8.sdk.U8SDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class U8HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * GETs url with params as an encoded query, off the main thread. The callback runs on the main
	 * thread: onResponse with the body for status 200, onError otherwise.
	 */
	public static void get(final String url, final Map<String, String> params, final U8HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int responseCode = -1;
				try {
					// An empty map still adds "?", so the URL ends in a bare "?".
					HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query(params)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					responseCode = conn.getResponseCode();
					// A final copy for the Runnable, since responseCode is assigned twice and so
					// is not effectively final.
					final int code = responseCode;
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					final String body = read(conn.getInputStream());
					U8SDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body, code);
						}
					});
				} catch (final IOException e) {
					// Still -1 when connecting or reading the status threw, for example after the
					// 15000 ms timeout.
					final int code = responseCode;
					U8SDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onError(e, code);
						}
					});
				}
			}
		}).start();
	}

	private static String query(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Encoded as form data, so "a b" becomes "a+b"; String.valueOf turns a null value into
			// "null".
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		return query.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
