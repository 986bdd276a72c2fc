package oes.mkcl.fileuploaderclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mkcl.os.apps.MKCLHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//It is the main class which performs the file uploading operation on time interval.
public class FileUploadJob extends TimerTask {

	/**
	 * One shared task instance. A TimerTask can be scheduled only once, so a second uploadFile
	 * call fails in schedule and returns false.
	 */
	private static FileUploadJob fileUploadJob = new FileUploadJob();
	private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadJob.class);
	private static String targetUrl = null;
	private static String localfolder = null;

	// uploadFile method is called once by main class.
	// it stores the target url and local folder path and schedules this job
	// with a Timer to run repeatedly every timeInSec seconds.
	// it returns false if any error occourd.
	public static boolean uploadFile(String url, String localfolderPath, long timeInSec) {
		try {
			targetUrl = url;
			localfolder = localfolderPath;

			Timer timer = new Timer();
			// Delay 0 runs the first pass at once. The period is in milliseconds, e.g. 30 s gives
			// 30000. A period of zero or less throws and returns false.
			timer.schedule(fileUploadJob, 0, timeInSec * 1000L);
			return true;
		} catch (Exception e) {
			LOGGER.error("Error occourd in uploadFile: ", e);
		}
		return false;
	}

	// This run method is called by the Timer on each time interval and
	// internally calls the uploadtask method.
	// any error occourd is logged.
	@Override
	public void run() {
		// Catching here keeps the Timer thread alive, because an uncaught exception would cancel
		// all later runs.
		try {

			uploadtask(targetUrl, localfolder);
		} catch (Exception e) {
			LOGGER.error("Error occourd in run method: ", e);
		}
	}

	// uploadtask method is the main method which is responsible for uploding the
	// file to the server.
	// it receives a List of files from listfile method and uploads it one by one
	// over the network, oldest first; a file is deleted once the server confirms it.
	// it returns false if any error occourd.
	public boolean uploadtask(String targetFolderPath, String localfolderPath) {
		try {
			List<File> fileList = new ArrayList<File>();
			File sourceFolder = new File(localfolderPath);
			// A missing folder leaves the list empty, and the pass returns true.
			if (sourceFolder.exists())
				listfile(localfolderPath, fileList);
			if (fileList.size() != 0) {
				Collections.sort(fileList, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
					}
				});
			}

			HttpResponse response = null;
			for (File sourceFile : fileList) {
				FileBody fb = new FileBody(sourceFile);
				MultipartEntityBuilder builder = MultipartEntityBuilder.create().addPart("file", fb)
						.addTextBody("isBlackBoxFile", "true");
				// sub folder of the file relative to the local folder, appended to the target url
				String foldername = sourceFile.getPath()
						.substring(sourceFolder.getPath().length(), sourceFile.getParent().length())
						.replace("\\", "/");
				HttpPost httpPost = new HttpPost(targetFolderPath + new URI(null, null, foldername, null).toASCIIString());

				HttpEntity entity = builder.build();
				httpPost.setEntity(entity);
				response = MKCLHttpClient.sendRequest(httpPost);
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				// Only the first response line is checked. A file without "uploadStatus=true" is
				// kept and retried on the next pass.
				String line = reader.readLine();
				inputStream.close();
				if (line != null && line.contains("uploadStatus=true")) {
					sourceFile.delete();
				} else {
					LOGGER.error(String.format("File uploading failed %s", line));
				}
			}
			return true;
		} catch (Exception e) {
			LOGGER.error("Error occourd in uploadtask method: ", e);
		}
		return false;
	}

	// listfile method is used for get the list of files and its path from
	// local folder path and add it in files list using recursive method.
	public static void listfile(String directoryName, List<File> files) {
		File directory = new File(directoryName);
		// directoryName must be a readable directory, since listFiles returns null otherwise.
		File[] fList = directory.listFiles();
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				listfile(file.getPath(), files);
			}
		}
	}

}
