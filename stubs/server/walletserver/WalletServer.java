/*
 * Stand-in for the wallet server, which can't be had. It listens on 127.0.0.1 only and answers
 * the POSTs the plug-in sends with status "00" and the data that stubs/server/data/wallet.json
 * keeps under each path, or that answer() set. The plug-in RSA-encrypts each request's key for
 * the real server, so this stand-in can't read the request fields and answers in plain JSON,
 * which the plug-in's handlers accept. It keeps its state while it runs: /wallet/unBankCard
 * removes the bound credit card. GET /img/NAME serves stubs/server/data/img/NAME. "{base}" in
 * the data becomes this server's URL.
 */
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalletServer {

	/** One request as it came: "POST /path" and its form body. */
	public static final class Request {
		public final String path;
		public final String body;

		Request(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	private final File dataDir;
	private final JsonObject data;
	private final List<Request> requests = new ArrayList<>();
	private HttpServer server;

	public WalletServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		String text = new String(Files.readAllBytes(new File(dataDir, "wallet.json").toPath()), StandardCharsets.UTF_8);
		this.data = JsonParser.parseString(text).getAsJsonObject();
	}

	/** Starts on 127.0.0.1 at the port given, or any free port for 0. */
	public WalletServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** From now on answers path with this JSON object; one with a "status" of its own keeps it. */
	public synchronized void answer(String path, String json) {
		data.add(path, JsonParser.parseString(json));
	}

	/** The POSTs received so far, oldest first. */
	public synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/img/")) {
				File file = new File(new File(dataDir, "img"), new File(path.substring(5)).getName());
				if (file.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}
			String body = readAll(exchange.getRequestBody());
			JsonObject reply;
			synchronized (this) {
				requests.add(new Request(path, body));
				if ("/wallet/unBankCard".equals(path)) {
					removeCreditCard();
				}
				JsonElement entry = data.get(path);
				if (entry == null) {
					send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply = entry.getAsJsonObject().deepCopy();
			}
			if (!reply.has("status")) {
				reply.addProperty("status", "00");
				reply.addProperty("respCode", "00");
				reply.addProperty("respMsg", "成功");
			}
			String json = reply.toString().replace("{base}", baseUrl());
			send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void removeCreditCard() {
		JsonArray cards = data.getAsJsonObject("/wallet/queryUserBankList").getAsJsonArray("bankCards");
		for (Iterator<JsonElement> it = cards.iterator(); it.hasNext();) {
			if ("2".equals(it.next().getAsJsonObject().get("cardType").getAsString())) {
				it.remove();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

}
