/*
 * Styles EditText fields and their TextInputLayout for error, valid and reset states, choosing
 * icon placement by the stored language. Typefaces are loaded once per asset path into a static
 * cache. The constructor builds a FontSpan from fonts/font_new.otf, and setErrorMessage applies it
 * to error text.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.EditText;

import com.selvivio.directory.R;

import java.util.Hashtable;

public class EditTextHelper {

    private Context context;
    /**
     * Sets the typeface for both drawing and measuring, so the measured width matches the drawn
     * glyphs.
     */
    public static final class FontSpan extends MetricAffectingSpan {
        private final Typeface mNewFont;

        private FontSpan(Typeface newFont) {
            mNewFont = newFont;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(mNewFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mNewFont);
        }
    }

    public EditTextHelper(Context c){
        this.context= c;
        // If the font fails to load, get returns null and the span holds a null typeface.
        Typeface face1 = this.get(context, "fonts/font_new.otf");
        fontspan = new EditTextHelper.FontSpan(face1);
    }
 public  FontSpan fontspan;
    private static final String TAG = "Typefaces";

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Synchronized on the cache, so two threads do not load the same path at once. A failed load
     * is not cached, so the next call tries again.
     */
    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    /**
     * When the language is not "ar", one character wrapped in the font tag goes before the
     * message; for "ar" the tag is empty. The whole text then gets the font span and an absolute
     * size, in pixels truncated to int. Any exception is printed and swallowed, so the field can
     * be left partly updated.
     */
    public void setErrorMessage(EditText editText,TextInputLayout til, String string) {
        try {
            SpannableString arabicErrorMessage =   null;
            if (AppInit.getLanguageShared(context).equalsIgnoreCase("ar")) {
                arabicErrorMessage= new SpannableString(Html.fromHtml("<font color='#00FFFFFF'></font>" + string));

            }else {
                arabicErrorMessage= new SpannableString(Html.fromHtml("<font color='#00FFFFFF'>ء</font>" + string));

            }
            arabicErrorMessage.setSpan(fontspan, 0, arabicErrorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int errorSize = (int) context.getResources().getDimension(R.dimen.errorTextSize);
            arabicErrorMessage.setSpan(new AbsoluteSizeSpan(errorSize), 0, arabicErrorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_error));
            // The empty error is set first, and only then the styled message.
            til.setError("");
            til.setError(arabicErrorMessage);
            editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Disables error display on the layout. The border background is applied only when a context
     * exists.
     */
    public void resetEditText(EditText editText,TextInputLayout til) {
        try {

            if(context!=null) {
                editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border));
            }
            til.setErrorEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A valid field gets input_bg and add_btn; an invalid one gets textview_error and error_icon.
     * For "ar" the icon goes in the start slot, otherwise the end slot. A null language value
     * throws here, since nothing catches it.
     */
    public void setValidation(EditText et, boolean isValid) {
        if (isValid) {
            et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.input_bg, null));
            if (AppInit.getLanguageShared(context).equalsIgnoreCase("ar")) {

                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.add_btn,0,0,0);
            }
            else{
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.add_btn,0);

            }
        } else {
            et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.textview_error, null));
            if (AppInit.getLanguageShared(context).equalsIgnoreCase("ar")) {

                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.error_icon,0,0,0);
            }
            else{
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.error_icon,0);

            }
        }
    }

    /**
     * Clears all compound drawables and restores the border, but leaves the TextInputLayout's
     * error state unchanged.
     */
    public void resetEditText(EditText et) {
        et.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.border, null));
        et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

}
