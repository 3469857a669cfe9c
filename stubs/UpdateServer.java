/*
 * Stub of the app's own server, which can't be had here: a small working replacement that serves
 * the newest release it is given at start and keeps the usage records the app sends.
 *
 *   java stubs/UpdateServer.java PORT VERSION_CODE VERSION_NAME DETAIL RELEASE_FILE [RECORD_FILE]
 *
 *   GET  /update         {"ary":[{appName, downloadUrl, versionCode, versionName, detailDec}]}
 *   GET  /download/NAME  the release file; downloadUrl points here, at the address the app used
 *   POST /upload         a usage record: printed and appended to RECORD_FILE (records.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2],
				args[3], Paths.get(args[4]), Paths.get(args.length > 5 ? args[5] : "records.txt"));
		System.out.println("listening on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, int versionCode, String versionName, String detail,
			Path release, Path records) throws IOException {
		String name = release.getFileName().toString();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/update", exchange -> {
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + name;
			send(exchange, ("{\"ary\":[{\"appName\":" + quote(name) + ",\"downloadUrl\":" + quote(url)
					+ ",\"versionCode\":" + versionCode + ",\"versionName\":" + quote(versionName)
					+ ",\"detailDec\":" + quote(detail) + "}]}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/download/" + name, exchange -> send(exchange, Files.readAllBytes(release)));
		server.createContext("/upload", exchange -> {
			String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("usage record: " + record);
			Files.writeString(records, record + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			send(exchange, "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
