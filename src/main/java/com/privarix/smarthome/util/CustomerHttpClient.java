/*
 * Sends a UTF-8 JSON body by HTTP POST and returns the whole reply as a UTF-8 string, read in 4 KB
 * chunks.
 */
package com.privarix.smarthome.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomerHttpClient {

	// 以POST方式提交body，返回服务器应答的文本
	public static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for error statuses, so callers get an exception rather
			// than an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
