/*
 * Stand-in for the weather feed, a server that can't be had here. A small HTTP server on
 * loopback that answers GET /weather?lat=..&lon=.. with the JSON document of that place kept in
 * its folder as <lat>_<lon>.json, and 404 when it holds none.
 *
 * Run alone: java stubs/WeatherFeedServer.java <folder> <port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WeatherFeedServer {

	/**
	 * Starts the server on the given port of loopback, 0 for any free one.
	 */
	public static HttpServer start(final File folder, final int port) throws IOException {
		final HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather", exchange -> {
			final Map<String, String> query = new HashMap<String, String>();
			final String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			final File document = new File(folder, query.get("lat") + "_" + query.get("lon") + ".json");
			final byte[] body = document.isFile() ? Files.readAllBytes(document.toPath()) : null;
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(final String[] args) throws IOException {
		final HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("weather feed on port " + server.getAddress().getPort() + " serving " + args[0]);
	}
}
