package com.solveren.walk.utils;

import org.json.JSONArray;

import java.util.List;

public class JSONUtils {

    /** @return the strings as a JSON array, or null for null so that putOpt leaves the key out */
    public static JSONArray toJSONArray(List<String> strings) {
        return strings == null ? null : new JSONArray(strings);
    }
}
