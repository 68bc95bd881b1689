/*
 * Sends form-encoded POST requests through the given OkHttp client and returns the raw response,
 * blocking until it arrives.
 */
package com.solveren.common.api;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ApiClient {
    private final OkHttpClient client;

    public ApiClient(OkHttpClient client) {
        this.client = client;
    }

    public Response post(String url, FormEncodingBuilderWrapper parameters) throws IOException {
        Request request = new Request.Builder().url(url).post(parameters.build()).build();
        // The caller owns the response and must close its body.
        return client.newCall(request).execute();
    }
}
