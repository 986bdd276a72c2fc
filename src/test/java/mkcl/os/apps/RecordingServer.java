/*
 * The handler runs on the server's own thread and appends to the three lists in arrival order, so
 * the same index in paths, queries and bodies belongs to one request.
 */
package mkcl.os.apps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

// Test HTTP server on 127.0.0.1: it records each request's path, raw query and body,
// and answers every request with the line in answer.
public class RecordingServer {

	/**
	 * Copy-on-write lists because the handler thread writes them while the test thread reads them.
	 */
	public final List<String> paths = new CopyOnWriteArrayList<String>();
	public final List<String> queries = new CopyOnWriteArrayList<String>();
	public final List<String> bodies = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile so the test thread's assignment is seen by the handler thread.
	 */
	public volatile String answer = "";
	private final HttpServer server;

	public RecordingServer() throws IOException {
		// Port 0 lets the system choose a free port, and backlog 0 means the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath());
			// A request without a query is recorded as the string "null".
			queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
			// lines() drops line terminators, so CRLF becomes "\n" and a final line break is lost.
			bodies.add(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.lines().collect(Collectors.joining("\n")));
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		// The port is read back from the bound address because 0 was requested.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

}
