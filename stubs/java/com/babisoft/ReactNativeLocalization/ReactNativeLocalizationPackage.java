// Stand-in for the react-native-localization package (the React Native host cannot run on the JVM):
// its module serves JS only, so it brings none.
package com.babisoft.ReactNativeLocalization;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ReactNativeLocalizationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
