// Stand-in for the Fabric SDK (not served here): it keeps the kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> kits;

    public static synchronized void with(Context context, Kit... kitsToStart) {
        kits = Arrays.asList(kitsToStart);
        Log.i("Fabric", "started with " + kits.size() + " kit(s)");
    }
}
