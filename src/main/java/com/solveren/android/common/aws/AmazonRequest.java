/*
 * Signs the request from the verb, content type, timestamp and bucket path, then uploads the local
 * file in one blocking OkHttp call and reports the outcome in an AmazonS3TaskResult instead of
 * throwing.
 */
package com.solveren.android.common.aws;

import android.net.Uri;
import android.util.Base64;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request for a file in a bucket, signed with S3's signature version 2: HMAC-SHA1 of the verb,
 * content type, date and resource.
 */
public class AmazonRequest {

	public enum HTTPMethod {
		PUT
	}

	private final HTTPMethod method;
	private final String bucket;
	private final String filePath;
	private final String fileName;
	private final String timestamp;
	private final String contentType;
	private final AmazonKey key;

	public AmazonRequest(HTTPMethod method, String bucket, String filePath, String fileName, String timestamp,
			String contentType, AmazonKey key) {
		this.method = method;
		this.bucket = bucket;
		this.filePath = filePath;
		this.fileName = fileName;
		this.timestamp = timestamp;
		this.contentType = contentType;
		this.key = key;
	}

	/**
	 * Sends the local file to S3_ENDPOINT + bucket + fileName; on success the result holds that URL.
	 */
	public AmazonS3Uploader.AmazonS3TaskResult send() {
		AmazonS3Uploader.AmazonS3TaskResult result = new AmazonS3Uploader.AmazonS3TaskResult();
		// Bucket and fileName join with no separator, so one of them must supply the slash; bucket
		// "b" with fileName "/x.png" gives resource "/b/x.png".
		String resource = "/" + bucket + fileName;
		String url = AmazonS3Constants.S3_ENDPOINT.value() + bucket + fileName;
		try {
			// The empty line between verb and content type stands for the Content-MD5 header this
			// request leaves out; the timestamp must match the Date header sent below, or S3
			// computes a different signature.
			String stringToSign = method.name() + "\n\n" + contentType + "\n" + timestamp + "\n" + resource;
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getSecretKey().getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 signature on one line, as a header value needs.
			String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);

			Request request = new Request.Builder().url(url)
					.header("Date", timestamp)
					.header("Authorization", "AWS " + key.getAccessKeyId() + ":" + signature)
					.method(method.name(), RequestBody.create(MediaType.parse(contentType), new File(filePath)))
					.build();
			// execute blocks until the reply arrives, so send must run off the main thread.
			Response response = new OkHttpClient().newCall(request).execute();
			if (response.isSuccessful()) {
				result.setUri(Uri.parse(url));
			} else {
				// A non-2xx reply becomes an IOException that carries the status code.
				result.setException(new IOException("S3 answered " + response.code()));
			}
		} catch (Exception e) {
			// Any failure, from a missing algorithm to a network error, lands in the result
			// instead of reaching the caller.
			result.setException(e);
		}
		return result;
	}
}
