package com.solveren.android.common.aws;

/**
 * The access key id and secret key that sign requests to S3.
 */
public class AmazonKey {

	private final String accessKeyId;
	private final String secretKey;

	public AmazonKey(String accessKeyId, String secretKey) {
		this.accessKeyId = accessKeyId;
		this.secretKey = secretKey;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getSecretKey() {
		return secretKey;
	}
}
