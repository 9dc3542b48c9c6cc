package de.daldenia.cloud;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Plain HTTP to the one cloud address, kept in the USER preferences under KEY_SERVER and by
 * default this machine. Paths: POST /gx/login or /mtt/login with {"username","password"} answers
 * {"status":"ok","code":0,"token"}; PUT /gx/data or /mtt/data with the account's token
 * ("Authorization: Bearer <token>") stores the body's "data"; GET of the same path answers
 * {"status":"ok","code":0,"data"}. Any other status is an error whose "message" is the reason.
 */
class CloudConnection {
	static final String KEY_SERVER = "com.welletra.daldenia.server";
	static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	/**
	 * Returns the token the server gives for this account, or throws with the server's reason.
	 */
	static String login(SharedPreferences prefs, String format, String username, String password) throws Exception {
		JSONObject body = new JSONObject();
		body.put("username", username);
		body.put("password", password);
		String answer = request(prefs, "POST", "/" + format + "/login", null, body.toString());
		return new JSONObject(answer).getString("token");
	}

	/**
	 * Returns the answer's text when its status is "ok"; throws with its message otherwise.
	 */
	static String request(SharedPreferences prefs, String method, String path, String token, String body) throws Exception {
		URL url = new URL(prefs.getString(KEY_SERVER, DEFAULT_SERVER) + path);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setRequestMethod(method);
			if (token != null) {
				con.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			InputStream in = (code < 400) ? con.getInputStream() : con.getErrorStream();
			if (in == null) {
				throw new Exception("HTTP " + code);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String answer = bytes.toString("UTF-8");

			JSONObject root = new JSONObject(answer);
			if (!"ok".equals(root.optString("status"))) {
				throw new Exception(root.optString("message", "HTTP " + code));
			}
			return answer;
		} finally {
			con.disconnect();
		}
	}
}
