package com.solveren.android.common.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solveren.common.utils.Flag;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonRequestTest {

	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
		AmazonS3Constants.S3_ENDPOINT = Flag.setValue("https://s3.amazonaws.com/");
	}

	/** The signature of S3's documented example PUT, and a refused PUT. */
	@Test
	public void signsAPutAsS3DocumentsAndReportsARefusal() throws Exception {
		String[] authorization = new String[1];
		byte[][] body = new byte[1][];
		int[] status = { 200 };
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			authorization[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Authorization");
			body[0] = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		server.start();
		String endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		AmazonS3Constants.S3_ENDPOINT = Flag.setValue(endpoint);
		File photo = File.createTempFile("puppy", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		AmazonRequest request = new AmazonRequest(AmazonRequest.HTTPMethod.PUT, "johnsmith", photo.getPath(),
				"/photos/puppy.jpg", "Tue, 27 Mar 2007 21:15:45 +0000", "image/jpeg",
				new AmazonKey("AKIAIOSFODNN7EXAMPLE", "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY"));

		AmazonS3Uploader.AmazonS3TaskResult result = request.send();
		assertEquals("PUT /johnsmith/photos/puppy.jpg AWS AKIAIOSFODNN7EXAMPLE:MyyxeRY7whkBe+bq8fHCL/2kKUg=", authorization[0]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, body[0]);
		assertEquals(endpoint + "johnsmith/photos/puppy.jpg", result.getUri().toString());
		assertNull(result.getException());

		status[0] = 403;
		result = request.send();
		assertNull(result.getUri());
		assertEquals("S3 answered 403", result.getException().getMessage());
	}
}
