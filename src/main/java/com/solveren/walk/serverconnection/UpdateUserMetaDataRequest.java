/*
 * Collects user metadata fields into a JSON object through chained setter calls, and serializes
 * the object with toJson. Each typed setter maps to a Field whose short name becomes the JSON key.
 * Setting the same field again overwrites the earlier value.
 */
package com.solveren.walk.serverconnection;

import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserMetaDataRequest {

    /**
     * The keys are short; for example, putVersionCode(42) stores "vc": 42.
     */
    enum Field {
        APK_TAG("tag"), VERSION_CODE("vc"), GCM_REGISTRATION_ID("gcm"), PRIVATE_MODE("private"), DISABLED_MODE(
                "disabled"), REFERRER("referrer"), COUNTRY("country"), LANGUAGE("language");

        public final String name;

        private Field(String name) {
            this.name = name;
        }
    };

    private JSONObject jsonObject;

    public UpdateUserMetaDataRequest() {
        jsonObject = new JSONObject();
    }

    public UpdateUserMetaDataRequest putApkTag(String value) {
        return put(Field.APK_TAG, value);
    }

    public UpdateUserMetaDataRequest putVersionCode(int value) {
        return put(Field.VERSION_CODE, value);
    }

    public UpdateUserMetaDataRequest putPrivateMode(boolean value) {
        return put(Field.PRIVATE_MODE, value);
    }

    public UpdateUserMetaDataRequest putDisabledMode(boolean value) {
        return put(Field.DISABLED_MODE, value);
    }

    public UpdateUserMetaDataRequest putGCMRegistrationId(String value) {
        return put(Field.GCM_REGISTRATION_ID, value);
    }

    public UpdateUserMetaDataRequest putReferrer(String value) {
        return put(Field.REFERRER, value);
    }

    public UpdateUserMetaDataRequest putCountry(String value) {
        return put(Field.COUNTRY, value);
    }

    public UpdateUserMetaDataRequest putLanguage(String value) {
        return put(Field.LANGUAGE, value);
    }

    /**
     * A null String value makes JSONObject.put remove the key rather than store null; a
     * JSONException is only logged, so chaining continues and the field is just missing.
     */
    private <T> UpdateUserMetaDataRequest put(Field field, T value) {
        try {
            jsonObject.put(field.name, value);
        }
        catch (JSONException e) {
            DebugUtils.debugLogException(UpdateUserMetaDataRequest.class.getSimpleName(), e);
        }
        return this;
    }

    public String toJson() {
        // Only fields that were put appear in the output; a request with nothing put serializes as
        // "{}".
        return jsonObject.toString();
    }
}
