package com.lorbebex.common.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.solveren.android.pedometer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsHelperTest {

    @Test
    public void listenerHearsAChangeMadeThroughAnotherInstance() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> changedKeys = new ArrayList<>();
        // As StepCountService listens on its own settings while the settings screen writes others.
        ActivityMonitorSettings serviceSettings = new ActivityMonitorSettings(context);
        serviceSettings.addOnSettingChangedListener(
                (settingsHelper, key, keyResId) -> changedKeys.add(keyResId));

        new ActivityMonitorSettings(context).setIsActivityMonitorActive(false);
        // SharedPreferences keeps its listeners only weakly.
        Runtime.getRuntime().gc();
        new ActivityMonitorSettings(context).setIsActivityMonitorActive(true);

        assertEquals(List.of(R.string.key_activity_monitor_active, R.string.key_activity_monitor_active), changedKeys);
    }
}
