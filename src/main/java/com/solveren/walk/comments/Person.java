/*
 * Holds one user as a server reference: id, shortened display name and picture URL, all fixed at
 * construction. The JSON factories return null for an object they cannot read and drop such
 * entries from lists, so bad data gets logged instead of thrown.
 */
package com.solveren.walk.comments;

import com.crashlytics.android.Crashlytics;
import com.solveren.walk.utils.NameUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person {
    private final String uid;
    private final String name;
    private final String pictureUrl;

    public Person(String uid, String name, String pictureUrl) {
        this.uid = uid;
        // Only the shortened form is stored, so getName and getFirstName both work on the result
        // of NameUtils.getShortName.
        this.name = NameUtils.getShortName(name);
        this.pictureUrl = pictureUrl;
    }

    public static Person createFromJSONObject(JSONObject json) {
        try {
            // The picture URL is optional and arrives URL-encoded. If decoding throws, the encoded
            // string is kept and the exception goes to Crashlytics.
            String pictureUrl = json.optString("pictureUrl", null);
            if (pictureUrl != null) {
                try {
                    pictureUrl = URLDecoder.decode(pictureUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Crashlytics.logException(e);
                }
            }
            // "uuid" and "name" are required; if either is missing, the JSONException path returns
            // null.
            return new Person(
                    json.getString("uuid"),
                    json.getString("name"),
                    pictureUrl
            );
        } catch (JSONException e) {
            DebugUtils.debugLogException(Person.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * A null array gives an empty list, never null. Entries that decode to null are logged and
     * skipped. If an element is not an object, the loop ends there but keeps the people already
     * read.
     */
    public static List<Person> createFromJsonArray(JSONArray personJsonArray) {
        List<Person> people = new ArrayList<Person>();

        if (personJsonArray != null) {
            try {
                for (int i = 0; i < personJsonArray.length(); i++) {
                    Person person = createFromJSONObject(personJsonArray.getJSONObject(i));
                    if (person != null) {
                        people.add(person);
                    } else {
                        DebugUtils.debugLogException(Person.class.getSimpleName(), new Exception("Person could not be decoded."));
                    }
                }
            } catch (JSONException e) {
                DebugUtils.debugLogException(Person.class.getSimpleName(), e);
            }
        }
        return people;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first space-separated token: "Ab Cd" gives "Ab", and a name without spaces is
     * returned whole.
     */
    public String getFirstName() {
        String[] nameParts = name.split(" ");
        return nameParts[0];
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
