/*
 * Stand-in for the site's saveActData server, which can't be had here: an HTTP server on
 * 127.0.0.1 that reads the posted form field "param" (a JSON array of records), keeps and prints
 * each record, and answers with the number of records it holds.
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveActDataServer {

	private final HttpServer server;
	private final List<JSONObject> records = new ArrayList<JSONObject>();

	/** Starts listening on a free port. */
	public SaveActDataServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = save(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
	}

	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<JSONObject> records() {
		return new ArrayList<JSONObject>(records);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String save(String form) {
		try {
			for (String pair : form.split("&")) {
				if (pair.startsWith("param=")) {
					JSONArray param = new JSONArray(URLDecoder.decode(pair.substring(6), "UTF-8"));
					for (int i = 0; i < param.length(); i++) {
						records.add(param.getJSONObject(i));
						System.out.println("saveActData received: " + param.getJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return String.valueOf(records.size());
	}
}
