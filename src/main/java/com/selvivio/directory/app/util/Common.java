/*
 * Text helpers for Android views. clickableEmailAddress places a ClickableSpan over an address in
 * a SpannableString so a tap starts a mailto intent. AsteriskPasswordTransformationMethod wraps
 * typed text in a CharSequence that keeps the text's length but reports every character as '*'.
 */
package com.selvivio.directory.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;

public class Common {

    /**
     * Makes emailAddress inside ss a link that opens a mail app addressed to it. When text does
     * not contain the address, the whole text becomes the link.
     */
    public static void clickableEmailAddress(final Context context, String text, SpannableString ss,
                                             final String emailAddress) {
        int start = text.indexOf(emailAddress);
        int end = start + emailAddress.length();
        if (start < 0 || emailAddress.isEmpty()) {
            start = 0;
            end = text.length();
        }
        // The offsets come from text but are applied to ss, so both must hold the same characters
        // for the link to cover the address. The end is clamped to ss's length.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, start, Math.min(end, ss.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows every character of a password as '*'.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Wraps source without copying it, so the masked length follows the current text.
            return new AsteriskCharSequence(source);
        }

        private static class AsteriskCharSequence implements CharSequence {
            private final CharSequence source;

            AsteriskCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                // The index is not checked, so every index yields '*'.
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Keeps the mask on sub-ranges by wrapping the source's own subSequence.
                return new AsteriskCharSequence(source.subSequence(start, end));
            }

            @Override
            public String toString() {
                // Builds the asterisks explicitly, since Object's default toString would not
                // return the masked text.
                StringBuilder sb = new StringBuilder(length());
                for (int i = 0; i < length(); i++) {
                    sb.append('*');
                }
                return sb.toString();
            }
        }
    }
}
