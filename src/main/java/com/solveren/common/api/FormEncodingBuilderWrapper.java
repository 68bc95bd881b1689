package com.solveren.common.api;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

/**
 * Form parameters for a POST. A null value is left out of the form.
 */
public class FormEncodingBuilderWrapper {
    private final FormEncodingBuilder builder = new FormEncodingBuilder();

    public FormEncodingBuilderWrapper add(String name, String value) {
        if (value != null) {
            builder.add(name, value);
        }
        return this;
    }

    public RequestBody build() {
        return builder.build();
    }
}
