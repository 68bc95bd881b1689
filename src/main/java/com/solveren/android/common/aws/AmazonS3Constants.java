package com.solveren.android.common.aws;

import com.solveren.common.utils.Flag;

public class AmazonS3Constants {

	/**
	 * Placeholder credentials: the real keys are not part of the sources.
	 */
	public static final AmazonKey S3_AMAZON_KEY = new AmazonKey("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY");

	/**
	 * Ends with "/"; the bucket and the file name follow it. FlagOverrides may point it elsewhere.
	 */
	public static Flag<String> S3_ENDPOINT = Flag.setValue("https://s3.amazonaws.com/");
}
