// Stand-in for the real upload server, which can't be had here. JDK only, listening on 127.0.0.1:
// it saves the multipart part named "file" of each POST to <storageFolder>/<request path>/<filename>
// and answers uploadStatus=true, or uploadStatus=false when there is no such part or it can't be saved.
// Start: java stubs/UploadServer.java <port> <storageFolder>
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public class UploadServer {

	public static void main(String[] args) throws Exception {
		Path storage = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String status = "uploadStatus=false";
			try {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
				// ISO-8859-1 maps each byte to one char, so the file's bytes pass unchanged
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				String fileName = null, content = null, blackBox = null;
				for (String part : body.split(Pattern.quote(boundary))) {
					int end = part.indexOf("\r\n\r\n");
					if (end < 0)
						continue;
					String head = part.substring(0, end);
					String value = part.substring(end + 4, part.length() - 2);
					int name = head.indexOf("filename=\"") + 10;
					if (head.contains(" name=\"file\"") && name >= 10) {
						fileName = head.substring(name, head.indexOf('"', name));
						content = value;
					} else if (head.contains(" name=\"isBlackBoxFile\"")) {
						blackBox = value;
					}
				}
				if (fileName != null) {
					Path target = storage.resolve(exchange.getRequestURI().getPath().substring(1)).resolve(fileName);
					Files.createDirectories(target.getParent());
					Files.write(target, content.getBytes(StandardCharsets.ISO_8859_1));
					System.out.println("saved " + target + " (" + content.length() + " bytes, isBlackBoxFile="
							+ blackBox + ")");
					status = "uploadStatus=true";
				}
			} catch (Exception e) {
				System.out.println("not saved: " + e);
			}
			byte[] answer = (status + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

}
