/*
 * Tests FileUploadJob.uploadtask and FileUploader.main against a RecordingServer. Uploads go
 * oldest file first, and a file in a subfolder is posted to the upload path extended by that
 * subfolder. A file is deleted only after the server answers uploadStatus=true. The last test
 * checks that the program uploads on its own after main returns.
 */
package oes.mkcl.fileuploaderclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mkcl.os.apps.RecordingServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUploadJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final RecordingServer server;

	public FileUploadJobTest() throws Exception {
		server = new RecordingServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private File write(File file, String content) throws Exception {
		// Parent folders are created so nested paths such as "sub dir/b.txt" can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void uploadsOldestFirstIntoSubFoldersAndDeletesConfirmedFiles() throws Exception {
		File box = folder.getRoot();
		File newer = write(new File(box, "sub dir/b.txt"), "newer content");
		File older = write(new File(box, "a.txt"), "older content");
		// Setting a.txt a minute older makes the expected order independent of write timing, even
		// though a.txt is written second.
		older.setLastModified(newer.lastModified() - 60000);
		server.answer = "uploadStatus=true";

		// the folder as shell completion types it, with a trailing separator
		assertTrue(new FileUploadJob().uploadtask(server.url("/upload"), box.getPath() + File.separator));

		// getPath returns the decoded path, so the subfolder's space is recorded as a plain space.
		assertEquals(Arrays.asList("/upload", "/upload/sub dir"), server.paths);
		assertTrue(server.bodies.get(0).contains("older content"));
		assertTrue(server.bodies.get(0).contains("name=\"isBlackBoxFile\""));
		assertTrue(server.bodies.get(1).contains("newer content"));
		assertFalse(older.exists() || newer.exists());
	}

	@Test
	public void refusedFileStays() throws Exception {
		File file = write(new File(folder.getRoot(), "a.txt"), "content");
		server.answer = "uploadStatus=false";

		new FileUploadJob().uploadtask(server.url("/upload"), folder.getRoot().getPath());

		// Exactly one request means that, within this single call, the refused file was not
		// retried.
		assertEquals(1, server.paths.size());
		assertTrue(file.exists());
	}

	@Test
	public void programUploadsOnItsInterval() throws Exception {
		File file = write(new File(folder.getRoot(), "a.txt"), "content");
		server.answer = "uploadStatus=true";

		FileUploader.main(new String[] { server.url("/upload"), folder.getRoot().getPath(), "1" });

		// Polls for at most 50 × 100 ms = 5 s, because the upload happens after main has returned.
		for (int i = 0; i < 50 && file.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(file.exists());
	}

}
