package com.lorbebex.common.android.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadUtilsTest {

    private HttpServer server;
    private String url;
    private int status = 200;
    private String receivedBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            receivedBody = exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8);
            byte[] answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/57/user/signIn/email";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheJsonAsTheFormFieldJsonRequestAndReturnsTheBody() throws Exception {
        String json = "{\"name\":\"Ann Lee\",\"url\":\"a/b+c\"}";

        assertEquals("{\"result\":\"ok\"}", FileDownloadUtils.executeJsonRequest(url, json));

        String prefix = "POST jsonRequest=";
        assertEquals(prefix, receivedBody.substring(0, prefix.length()));
        assertEquals(json, URLDecoder.decode(receivedBody.substring(prefix.length()), "UTF-8"));
    }

    @Test
    public void postsAnEmptyFormForANullJson() {
        assertEquals("{\"result\":\"ok\"}", FileDownloadUtils.executeJsonRequest(url, null));
        assertEquals("POST ", receivedBody);
    }

    @Test
    public void returnsNullOnAFailedStatus() {
        status = 404;
        assertNull(FileDownloadUtils.executeJsonRequest(url, "{}"));
    }
}
