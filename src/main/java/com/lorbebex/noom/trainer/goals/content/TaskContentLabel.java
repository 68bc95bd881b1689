package com.lorbebex.noom.trainer.goals.content;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links a content item by UUID to the text shown with it.
 */
public class TaskContentLabel
{
    public UUID contentUuid;
    public String label;

    /**
     * Class constructor.
     * @param contentUuid The UUID of the content.
     * @param label The label that should be presented to the user in relationship to the content.
     */
    public TaskContentLabel(UUID contentUuid, String label)
    {
        super();
        this.contentUuid = contentUuid;
        this.label = label;
    }

    /**
     * Returns a JSON string that represents this {@link TaskContentLabel}.
     * @return The JSON string that represents this {@link TaskContentLabel}.
     * @throws JSONException Thrown if the system is unable to serialize the {@link JSONObject}.
     */
    public String toJson() throws JSONException
    {
        return JSONObjectInstrumentation.toString(this.toJsonObject());
    }

    /**
     * Returns a {@link JSONObject} that represents this {@link TaskContentLabel}.
     * @return The {@link JSONObject} that represents this {@link TaskContentLabel}.
     * @throws JSONException Thrown if the system is unable to serialize the {@link JSONObject}.
     */
    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject result = new JSONObject();
        {
            // org.json drops a key put with a null value. A null label then makes
            // createFromJsonObject throw.
            result.put("label", this.label);
            // The UUID is written in its string form, which createFromJsonObject reads back with
            // UUID.fromString.
            result.put("contentUuid", this.contentUuid);
            // A fresh random value is written on every call, so two serializations of the same
            // label differ. It is never read back.
            result.put("uuid", UUID.randomUUID());
        }
        return result;
    }

    /**
     * Constructs a new {@link TaskContentLabel} from the provided JSON {@link JSONObject}.
     * @param jObject The {@link JSONObject} from which the {@link TaskContentLabel} will be constructed.
     * @return The constructed {@link TaskContentLabel}.
     * @throws JSONException Thrown if the {@link JSONObject} is unparseable.
     */
    public static TaskContentLabel createFromJsonObject(JSONObject jObject) throws JSONException
    {
        // A malformed contentUuid throws IllegalArgumentException from UUID.fromString, not
        // JSONException.
        UUID contentUuid = UUID.fromString(jObject.getString("contentUuid"));
        String label = jObject.getString("label");
        return new TaskContentLabel(contentUuid, label);
    }
}
