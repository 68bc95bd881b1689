// Stand-in for React Native's DeviceEventManagerModule (the React Native host cannot run on the JVM):
// events emitted to JS are logged and kept in EMITTED_EVENTS as (name, data).
package com.facebook.react.modules.core;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    public static final List<Pair<String, Object>> EMITTED_EVENTS =
            Collections.synchronizedList(new ArrayList<Pair<String, Object>>());

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            Log.i("ReactNative", "Event " + eventName + ": " + data);
            EMITTED_EVENTS.add(new Pair<String, Object>(eventName, data));
        }
    };
}
