// Stand-in for the react-native-date package (the React Native host cannot run on the JVM): its date
// picker module serves JS only, so it brings none.
package me.nucleartux.date;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ReactDatePackage implements ReactPackage {

    public ReactDatePackage(Activity activity) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
