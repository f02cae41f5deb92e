// Stand-in for the outside servers that the code calls by name (stubs/hosts maps them to 127.0.0.1):
// one HTTP server on 127.0.0.1:80 for registration (tag 8), messages (tag 14) and the billing method list,
// and a file to download (/download, resumed from "Range: bytes=N-" unless the query is ?whole).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static HttpServer ourServer;
	private static int ourUsers;
	/** The texts that were posted as messages, in order. */
	public static final List<String> Messages = new ArrayList<String>();
	/** The file that /download serves. */
	public static final String FILE = "灯塔的光一圈一圈地扫过海面，照亮了归航的渔船。";

	/** Starts the server once; a server that another class loader of this JVM started is kept. */
	public static synchronized void start() throws IOException {
		if (ourServer != null) {
			return;
		}
		try {
			ourServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		ourServer.createContext("/mobile/serverx/android/5.5", StubServer::serverx);
		ourServer.createContext("/mobile/webServer/openBilling", StubServer::billing);
		ourServer.createContext("/download", StubServer::download);
		ourServer.start();
	}

	/** The reader servers: the body is data=<JSON with tag and fields>, optionally followed by &data1=... */
	private static void serverx(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		body = body.substring(body.indexOf('=') + 1).split("&data1=")[0];
		try {
			final JSONObject request = new JSONObject(body);
			final String tag = request.optString("tag");
			if (tag.equals("8")) {
				final int user;
				synchronized (StubServer.class) {
					user = 10000 + ++ourUsers;
				}
				reply(exchange, 200, "{\"tag\":8,\"cookie\":\"c" + user + "\",\"miverelUser\":{\"userId\":\"" + user
					+ "\",\"uuid\":\"u" + user + "\"},\"isSetPwd\":\"false\",\"activeStatus\":0,\"monthStatus\":0,"
					+ "\"regChannel\":{\"smsTo\":\"\",\"smsContent\":\"\"}}");
			} else if (tag.equals("14")) {
				final String content = request.optString("content");
				synchronized (Messages) {
					Messages.add(content);
				}
				reply(exchange, 200, new JSONObject().put("msg", "留言已收到：" + content).toString());
			} else {
				reply(exchange, 404, "{}");
			}
		} catch (Exception e) {
			reply(exchange, 400, "{}");
		}
	}

	/**
	 * The billing host: method=billing.getPaymentMethod answers the productList kept in stubs/billing.json;
	 * the SMS offer only when the carrier is known (an IMSI or the carrier the user chose).
	 */
	private static void billing(HttpExchange exchange) throws IOException {
		final Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			final String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		if (!"billing.getPaymentMethod".equals(form.get("method"))) {
			reply(exchange, 400, "{}");
			return;
		}
		try {
			final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/billing.json")), StandardCharsets.UTF_8));
			if ("".equals(form.get("carrier")) && "".equals(form.get("imsi"))) {
				final JSONArray all = data.getJSONObject("productList").getJSONArray("billingInfo"), kept = new JSONArray();
				for (int i = 0; i < all.length(); ++i) {
					if (!all.getJSONObject(i).getString("type").equals("sms")) {
						kept.put(all.getJSONObject(i));
					}
				}
				data.getJSONObject("productList").put("billingInfo", kept);
			}
			reply(exchange, 200, data.toString());
		} catch (JSONException e) {
			reply(exchange, 500, "{}");
		}
	}

	/** GET: FILE from the byte that a Range header names (206), or all of it (200) without one or with ?whole. */
	private static void download(HttpExchange exchange) throws IOException {
		final byte[] file = FILE.getBytes(StandardCharsets.UTF_8);
		final String range = exchange.getRequestHeaders().getFirst("Range");
		final int from = range == null || exchange.getRequestURI().getQuery() != null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
		final OutputStream out = exchange.getResponseBody();
		out.write(file, from, file.length - from);
		out.close();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
