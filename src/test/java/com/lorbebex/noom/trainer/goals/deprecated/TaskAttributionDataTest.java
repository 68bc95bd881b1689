package com.lorbebex.noom.trainer.goals.deprecated;

import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class TaskAttributionDataTest {

    @Test
    public void attributionWithoutAWeighInTimeReadsBackNone() throws Exception {
        JSONObject metadata = new JSONObject().put("packageName", "com.example.scale").put("platform", "S-Health");
        TaskAttributionData data = TaskAttributionData.fromJsonObject(new JSONObject().put("externalMetaData", metadata));
        assertNull(data.getWeighInTime());
    }
}
