/* Stand-in for Fresco's entry point: initialising does nothing (Fresco cannot run on this SDK level and is not rebuilt here). */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
