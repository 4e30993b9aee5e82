/*
 * Overrides the pending activity transition with slide_in_left and slide_out_left; the context
 * must be an Activity.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.content.Context;

import com.selvivio.directory.app.R;

public class TransitionAnimation {

    public static void setTransition(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

}
