// Stand-in for the game's playerauth server (not to be had here): answers POST /playerauth on this
// machine from what the request holds.
package playerauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAuthServer implements HttpHandler {
	private static final String ANNC_VERSION = "3";
	private static final String SERVER_VERSION = "2";
	private final Set<String> accounts = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	// Listens on the host and port of the given url, such as the app's userlogin_url.
	public PlayerAuthServer(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/playerauth", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			reply = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
		} catch (JSONException e) {
			reply = "{\"code\":400,\"message\":\"bad request\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(JSONObject request) throws JSONException {
		String account = request.optString("accountId");
		String token = request.optString("token");
		if (account.isEmpty() || token.isEmpty()) {
			return new JSONObject().put("code", 1).put("message", "账号或令牌为空");
		}
		JSONObject server = new JSONObject().put("id", 1).put("name", "一区");
		JSONObject serverInfo = new JSONObject().put("version", SERVER_VERSION);
		// The list is sent only to a client whose stored list is of another version.
		if (!SERVER_VERSION.equals(request.optString("serverVersion"))) {
			serverInfo.put("servers", new JSONArray().put(server));
		}
		JSONObject data = new JSONObject().put("anncInfo", new JSONObject().put("version", ANNC_VERSION))
				.put("serverInfo", serverInfo)
				.put("player", new JSONObject().put("loginKey", Integer.toHexString((account + ":" + token).hashCode())));
		if (!accounts.add(account)) {
			data.put("lastserver", server);
		}
		return new JSONObject().put("code", 0).put("data", data);
	}
}
