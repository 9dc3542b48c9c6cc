/*
 * STAND-IN: not the real GX or MTT cloud. A small local HTTP server that answers the app's cloud
 * calls (see de.daldenia.cloud.CloudConnection) so that login and sync can be tried and tested.
 * It listens on the loopback address only and keeps everything in memory.
 */
package de.daldenia.cloud.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Knows the accounts it is started with, the same for GX and MTT. POST /{gx|mtt}/login gives a
 * fresh token for the right password; PUT /{gx|mtt}/data keeps the body's "data" for the token's
 * account and format; GET /{gx|mtt}/data hands it back as {"status":"ok","code":0,"data":...}.
 * Errors are {"status":"error","code":n,"message":reason}; unknown tokens are refused.
 *
 * Usage: CloudServer port user:password [user:password ...]
 */
public class CloudServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** token -> "format/user" */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** "format/user" -> the uploaded "data" */
	private final Map<String, JsonElement> stored = new HashMap<String, JsonElement>();

	public CloudServer(int port, String... accounts) throws IOException {
		for (String account : accounts) {
			int colon = account.indexOf(':');
			passwords.put(account.substring(0, colon), account.substring(colon + 1));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject answer = answer("ok", 0, null);
		try {
			String[] path = ex.getRequestURI().getPath().split("/");
			String method = ex.getRequestMethod();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String format = (path.length == 3 && (path[1].equals("gx") || path[1].equals("mtt"))) ? path[1] : null;

			if (format != null && path[2].equals("login") && method.equals("POST")) {
				JsonObject login = JsonParser.parseString(body).getAsJsonObject();
				String user = login.get("username").getAsString();
				String password = login.get("password").getAsString();
				if (passwords.containsKey(user) && passwords.get(user).equals(password)) {
					String token = UUID.randomUUID().toString();
					tokens.put(token, format + "/" + user);
					answer.addProperty("token", token);
				} else {
					status = 403;
					answer = answer("error", 1, "wrongcredentials");
				}
			} else if (format != null && path[2].equals("data") && (method.equals("PUT") || method.equals("GET"))) {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				String account = (auth != null && auth.startsWith("Bearer ")) ? tokens.get(auth.substring(7)) : null;
				if (account == null || !account.startsWith(format + "/")) {
					status = 401;
					answer = answer("error", 2, "badtoken");
				} else if (method.equals("PUT")) {
					stored.put(account, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data"));
				} else if (stored.containsKey(account)) {
					answer.add("data", stored.get(account));
				} else {
					status = 404;
					answer = answer("error", 3, "nodata");
				}
			} else {
				status = 404;
				answer = answer("error", 4, "notfound");
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = answer("error", 5, "badrequest");
		}

		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JsonObject answer(String status, int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("code", code);
		if (message != null) o.addProperty("message", message);
		return o;
	}

	public static void main(String[] args) throws IOException {
		new CloudServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Cloud stand-in listening on http://127.0.0.1:" + args[0]);
	}
}
