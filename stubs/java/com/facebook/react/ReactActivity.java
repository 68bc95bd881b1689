// Stand-in for React Native's ReactActivity (the React Native host cannot run on the JVM): builds the
// instance from getPackages() and shows the name of the JS component that it would run, with its
// initial props.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /** The component's initial props; none by default. */
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        return new ReactInstanceManager(getApplicationContext(), getPackages());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager reactInstanceManager = createReactInstanceManager();
        TextView componentView = new TextView(this);
        Bundle launchOptions = getLaunchOptions();
        componentView.setText(getMainComponentName() + (launchOptions == null ? "" : " " + launchOptions));
        setContentView(componentView);
        reactInstanceManager.createReactContext();
    }
}
