/*
 * Stand-in for the hall's servers (the catalogue on hall.example, files on n.gamehall.example and
 * static.example, the version service on update.example): it serves the files of one folder by the
 * request's path, GET and POST alike, on 127.0.0.1 port 80. "Range: bytes=N-" gets 206 and the rest
 * of the file, or 416 when N is at or past its end; a missing file gets 404. The version service is
 * the file ver_apk.php (its query is ignored). stubs/hosts points the hosts' names at it. As some
 * servers do, it ignores Range and answers 200 when ranges is false, and sends bodies chunked,
 * without Content-Length, when lengths is false.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public final class HallServer {
	private final HttpServer server;
	private final File root;
	public boolean ranges = true;
	public boolean lengths = true;

	public HallServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		File file = new File(root, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Only the open form "bytes=N-" is honoured. Any other Range gets the whole file with 200.
		if (ranges && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			data = Arrays.copyOfRange(data, from, data.length);
			status = 206;
		}
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : lengths ? data.length : 0);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
