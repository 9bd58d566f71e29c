// Stand-in for the Fabric SDK (no registry serves it): starts the kits by writing them to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getIdentifier());
        }
        return new Fabric();
    }
}
