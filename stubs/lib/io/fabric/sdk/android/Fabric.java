/* Stand-in for Fabric: starting kits does nothing (the real library belongs to a hosted service and is not served). */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
