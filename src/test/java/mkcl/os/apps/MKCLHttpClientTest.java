/*
 * Tests MKCLHttpClient's request builders by sending what they build to a RecordingServer on
 * loopback and checking the path, query and body that arrived. JUnit creates a new instance for
 * each test method, so each test gets its own server from the constructor, and the server is
 * stopped after that test.
 */
package mkcl.os.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MKCLHttpClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final RecordingServer server;

	public MKCLHttpClientTest() throws Exception {
		server = new RecordingServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void multipartPartsReachTheServer() throws Exception {
		File file = folder.newFile("report.txt");
		Files.write(file.toPath(), "file content".getBytes("UTF-8"));
		// The entity returned from this null start is the one the next two calls add their parts
		// to.
		MultipartEntity entity = MKCLHttpClient.addParamsToMultipartEntity(null, "file", file);
		MKCLHttpClient.addParamsToMultipartEntity(entity, "single", "one");
		MKCLHttpClient.addParamsToMultipartEntity(entity, Collections.singletonMap("mapped", "two"));
		MKCLHttpClient.sendRequest(MKCLHttpClient.addMultipartToPost(new HttpPost(server.url("/parts")), entity));

		// RecordingServer joins body lines with "\n", so the CRLF pairs around a part's content
		// arrive as "\n\n" before it and "\n" after it, as the assertions below expect.
		String body = server.bodies.get(0);
		assertTrue(body, body.contains("name=\"file\"; filename=\"report.txt\""));
		assertTrue(body, body.contains("\n\nfile content\n"));
		assertTrue(body, body.contains("name=\"single\"") && body.contains("\n\none\n"));
		assertTrue(body, body.contains("name=\"mapped\"") && body.contains("\n\ntwo\n"));
	}

	@Test
	public void formPostsCarryUrlEncodedFields() throws Exception {
		MKCLHttpClient.sendRequest(MKCLHttpClient.generatePostRquest(server.url("/form"),
				Collections.singletonMap("a b", "c&d")));
		// U+0928 becomes the three UTF-8 bytes E0 A4 A8, which are expected percent-encoded as
		// %E0%A4%A8.
		HttpPost single = MKCLHttpClient.addParametersToPost(null, "x", "\u0928");
		// The post built from null has no target, so it is pointed at the server here, before it
		// is sent.
		single.setURI(URI.create(server.url("/single")));
		MKCLHttpClient.sendRequest(single);

		assertEquals(Arrays.asList("/form", "/single"), server.paths);
		// Form encoding turns the space into '+' and '&' into %26, so "a b"/"c&d" arrives as
		// a+b=c%26d.
		assertEquals(Arrays.asList("a+b=c%26d", "x=%E0%A4%A8"), server.bodies);
	}

	@Test
	public void getParametersReachTheServerAsQuery() throws Exception {
		// Set before sending, so the handler writes "hello" as this response's body.
		server.answer = "hello";
		HttpResponse response = MKCLHttpClient.sendRequest(
				MKCLHttpClient.addParameterToGet(new HttpGet(server.url("/get?page=1")), "name", "a b&c"));
		assertEquals("hello", EntityUtils.toString(response.getEntity()));
		MKCLHttpClient.sendRequest(MKCLHttpClient.addParametersToGet(new HttpGet(server.url("/get")),
				Collections.singletonMap("city", "Pune")));

		// The existing page=1 query is kept and the new parameter is appended after '&'.
		assertEquals(Arrays.asList("page=1&name=a+b%26c", "city=Pune"), server.queries);
	}

}
