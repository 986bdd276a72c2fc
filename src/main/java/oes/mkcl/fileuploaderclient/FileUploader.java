/*
 * Command-line entry point that passes the target URL, local folder and interval in seconds to
 * FileUploadJob, which schedules repeated uploads.
 */
package oes.mkcl.fileuploaderclient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploader {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileUploader.class);

	public static void main(String[] args) {
		try {
			if (args.length != 0) {
				FileUploadJob.uploadFile(args[0], args[1], Long.valueOf(args[2]));
			}
		} catch (Exception e) {
			LOGGER.error("Error occourd in uploadFile main class: ", e);
		}
	}

}
