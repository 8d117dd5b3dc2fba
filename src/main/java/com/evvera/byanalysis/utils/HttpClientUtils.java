/*
 * Sends form fields to a URL from a new thread and hands the reply body, or an empty string after
 * any failure, to one callback.
 */
package com.evvera.byanalysis.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpClientUtils {

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * 异步POST: posts the params form-encoded on its own thread and hands the reply body to the
	 * callback, "" when the request fails.
	 */
	public static void doPostAsyn(final String url, final List<NameValuePair> params, final CallBack callBack) {
		// The callback runs on this worker thread, not on the thread that called doPostAsyn.
		new Thread() {
			public void run() {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					String body = "";
					for (NameValuePair param : params) {
						// Names and values are URL-encoded and joined with &; for example (a,"x
						// y"),(b,"1") gives a=x+y&b=1.
						body += (body.isEmpty() ? "" : "&") + URLEncoder.encode(param.getName(), "UTF-8")
								+ "=" + URLEncoder.encode(param.getValue(), "UTF-8");
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// With doOutput set, writing a body turns the request into a POST.
					conn.getOutputStream().write(body.getBytes("UTF-8"));
					// For an error status such as 404 or 500, this throws, so the catch runs and
					// the callback gets "".
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) != -1;) {
						reply.write(buf, 0, n);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Clears any partly read reply, so a failure always reports exactly "".
					reply.reset();
				}
				callBack.onRequestComplete(reply.toString());
			}
		}.start();
	}
}
