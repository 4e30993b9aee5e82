/*
 * Makes the trailing part of a TextView's current text a tappable span and passes taps to
 * onTextClicked, which a subclass supplies.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvivio.directory.R;

public abstract class ClickableText {
    public abstract void onTextClicked(View v);

    /**
     * Only the last coloredText.length() characters become clickable; the method does not search
     * for coloredText. For example, "No account? Sign up" (19 chars) with "Sign up" (7) gives a
     * span from 12 to 19. If coloredText is longer than the text, the start is negative and
     * setSpan throws.
     */
    public void clickableText(final Context context, final TextView tv, String coloredText, final int colorId) {
        Spannable spn = new SpannableString(tv.getText().toString());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                onTextClicked(v);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // Setting the color directly gives the span colorId and not the link color set
                // below.
                ds.setColor(context.getResources().getColor(colorId));
            }
        };
        Log.i("lenggggth",
                tv.getText().toString() + "::" + coloredText + "::" + tv.getText().toString().length() + "::" + coloredText.length());

        // the clickable part is the trailing coloredText of the view's text
        spn.setSpan(span, tv.getText().toString().length()
                        - coloredText.length(),
                tv.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setLinkTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv.setText(spn);
    }
}
