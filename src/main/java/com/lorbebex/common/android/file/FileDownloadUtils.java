/*
 * Sends an HTTP request and returns the response body as a String. It returns null when the status
 * is not successful or any exception is thrown, and exceptions are printed, not rethrown. POST
 * goes through ApiClient with form-encoded parameters, GET calls OkHttpClient directly, and each
 * call builds a new client.
 */
package com.lorbebex.common.android.file;

import com.solveren.common.api.ApiClient;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

@Deprecated
public class FileDownloadUtils {

    public static String executeJsonRequest(String urlText, String jsonRequest) {
        // The whole JSON text is sent as the value of a single form field named jsonRequest.
        return readContentFromUrl(urlText, new FormEncodingBuilderWrapper().add("jsonRequest", jsonRequest));
    }

    public static String readContentFromUrl(String urlText, FormEncodingBuilderWrapper parameters) {
        String apiResponseString = null;
        // Null parameters become an empty form, so the POST is still sent with no fields.
        if (parameters == null) {
            parameters = new FormEncodingBuilderWrapper();
        }

        try {
            ApiClient apiClient = new ApiClient(new OkHttpClient());
            Response response = apiClient.post(urlText, parameters);

            if (response.isSuccessful()) {
                apiResponseString = response.body().string();
            } else {
                // An unread failed response still has its body closed so the connection is
                // released.
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiResponseString;
    }

    /**
     * Like readContentFromUrl, with a GET: the body for a successful status, null otherwise.
     */
    public String readContentFromUrlViaGet(String urlText) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(urlText).build()).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.body().close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
