/*
 * Uploads one file to a fixed S3 bucket with an HTTP PUT, off the main thread, and reports the
 * outcome to a listener. The constructor fixes every request input, including the key and a UTC
 * timestamp. upload() starts a task that builds and sends an AmazonRequest, then maps the returned
 * AmazonS3TaskResult to the success or failure callback.
 */
package com.solveren.android.common.aws;

import android.net.Uri;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AmazonS3Uploader {

	private final AmazonKey key;
	private final String timestamp;
	private final String bucket;
	private final String filePath;
	private final String fileName;
	private final String contentType;

	private final OnAmazonS3FileUploadedListener listener;

	public AmazonS3Uploader(String filePath, String fileName, String contentType, OnAmazonS3FileUploadedListener listener) {
		key = AmazonS3Constants.S3_AMAZON_KEY;

		this.filePath = filePath;
		this.fileName = fileName;
		this.listener = listener;
		this.contentType = contentType;
		bucket = "example-app";
		// The timestamp is taken once, here. Every upload() from this instance carries the
		// construction time, not the send time.
		timestamp = getTimestamp(new Date());
	}

	public void upload() {
		// A fresh task is made for each call because an AsyncTask instance can execute only once.
		new AmazonS3UploadFileTask().execute();
	}

	private String getTimestamp(Date date) {
		// Locale.US keeps day and month names in English whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	private class AmazonS3UploadFileTask extends AsyncTask<Void, Void, AmazonS3TaskResult> {

		@Override
		protected AmazonS3TaskResult doInBackground(Void... params) {

			AmazonRequest amazonFileUploadRequest = new AmazonRequest(AmazonRequest.HTTPMethod.PUT, bucket,
					filePath, fileName, timestamp, contentType, key);
			return amazonFileUploadRequest.send();
		}

		@Override
		protected void onPostExecute(AmazonS3TaskResult result) {
			// A null result and a result with an exception give the same fixed message; the
			// exception is not passed on.
			if (result == null) {
				listener.OnAmazonS3FileUploadFail("Upload failed");
			} else if (result.getException() != null) {
				listener.OnAmazonS3FileUploadFail("Upload failed");
			} else {
				listener.OnAmazonS3FileUploaded(result.getUri());
			}
		}
	}

	public static class AmazonS3TaskResult {

		private Exception exception = null;
		private Uri uri = null;

		public Exception getException() {
			return exception;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}

		public Uri getUri() {
			return uri;
		}

		public void setUri(Uri uri) {
			this.uri = uri;
		}
	}

	public interface OnAmazonS3FileUploadedListener {
		public void OnAmazonS3FileUploaded(Uri uri);

		public void OnAmazonS3FileUploadFail(String error);
	}
}
