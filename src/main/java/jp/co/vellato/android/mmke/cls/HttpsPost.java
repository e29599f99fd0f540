/*
 * Sends a URL-encoded form by POST and reads the whole response as text. The method blocks on the
 * network, so GPSService and WaitingService call it from their own threads. The class keeps no
 * state, so each caller creates a new instance for every request.
 */
package jp.co.vellato.android.mmke.cls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.vellato.android.mmke.Config;

/**
 * Posts a form to the app's web server.
 */
public class HttpsPost {

	/**
	 * Posts keys[i]=values[i] as a UTF-8 form to Config.WEB_URL + path and returns the body
	 * without surrounding whitespace. A status other than 200 throws.
	 */
	public String post(String path, String[] keys, String[] values) throws Exception {
		StringBuilder form = new StringBuilder();
		// Keys and values are paired by index, so values needs at least as many entries as keys.
		// For example, keys {a, b} and values {1, "x y"} give "a=1&b=x+y".
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(values[i], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.WEB_URL + path).openConnection();
		try {
			// Enabling output makes HttpURLConnection send a request body, and a body switches the
			// request method to POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// The body must be written in full before getResponseCode sends the request and waits
			// for the status.
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + status + " for " + path);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop; every chunk read
			// before that is appended.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Trimming lets callers compare the reply exactly, for example with "OK" in
			// WaitingService.
			return body.toString("UTF-8").trim();
		} finally {
			// Runs on success and on every exception, including the one thrown for a status other
			// than 200.
			connection.disconnect();
		}
	}
}
