/*
 * An EditText that loads an asset typeface through a static per-id cache at construction and can
 * switch between a valid, an error and a neutral look. The font id comes from the first attribute
 * of its own styleable, defaults to 0, and getFont resolves it to a file under fonts/.
 * setValidation swaps the background and puts a check or wrong icon at the end edge.
 * resetValidation restores the normal background and removes every compound icon.
 */
package com.selvivio.directory.app.util.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selvivio.directory.R;

import java.util.HashMap;
import java.util.Map;

public class SelvivioEditTextWithValidation extends EditText {
    public static final int ALTTIBI_FONT_NEW = 0;
    public static final int ALTTIBI_FONT_NEW_BOLD = 1;
    public static final int ALTTIBI_FONT_NEW_LIGHT = 2;
    public static final int ALTTIBI_FONT_NEW_MEDIUM = 3;
    public static final int ALTTIBI_FONT_NEW_THIN = 4;

    public static final String ALTTIBI_FONT_NEW_NAME = "font_new.otf";
    public static final String ALTTIBI_FONT_NEW_BOLD_NAME = "new_bold.otf";
    public static final String ALTTIBI_FONT_NEW_LIGHT_NAME = "new_light.otf";
    public static final String ALTTIBI_FONT_NEW_MEDIUM_NAME = "new_medium.otf";
    public static final String ALTTIBI_FONT_NEW_THIN_NAME = "new_thin.otf";

    /**
     * This cache is kept apart from the other view classes' caches, so the same font file can be
     * loaded once per class.
     */
    private static Map<Integer, Typeface> mTypefaces;

    /**
     * The two- and three-argument constructors apply the asset font. This one leaves the default
     * typeface.
     */
    public SelvivioEditTextWithValidation(Context context) {
        super(context);
    }

    public SelvivioEditTextWithValidation(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style attribute keeps the platform EditText
        // appearance when the layout gives no style.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SelvivioEditTextWithValidation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mTypefaces == null) {
            mTypefaces = new HashMap<Integer, Typeface>();
        }

        // Read through the theme with no default style attribute or resource, so values come only
        // from attrs and the theme.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SelvivioEditTextWithValidation,
                0,
                0
        );

        if (a != null) {
            final int typefaceAssetPath = a.getInt(0, ALTTIBI_FONT_NEW);

            Typeface typeface = null;
            // A cache hit reuses the shared Typeface; a miss reads the file from assets and stores
            // it under the raw id.
            if (mTypefaces.containsKey(typefaceAssetPath)) {
                typeface = mTypefaces.get(typefaceAssetPath);
            } else {
                AssetManager assets = context.getAssets();
                typeface = Typeface.createFromAsset(assets, "fonts/" + getFont(typefaceAssetPath));
                mTypefaces.put(typefaceAssetPath, typeface);
            }
            setTypeface(typeface);
            a.recycle();
        }
    }

    public void setValidation(boolean status){
        if(status){
            // The end-relative slot places the icon after the text, which is on the right in
            // left-to-right layouts; the background drawable is fetched with a null theme.
            setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_right,null));
            setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.check,0);
        }else{
            setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_error,null));
            setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.wrong,0);
        }
    }

    /**
     * Clears all four compound drawables, not only the end one, so a start, top or bottom icon set
     * elsewhere is removed as well.
     */
    public void resetValidation(){
        setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_normal,null));
        setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
    }

    /**
     * Unknown ids fall back to font_new.otf; for example, 9 gives that file.
     */
    public String getFont(int fontId){
        String resString = "";
        switch (fontId){
            case ALTTIBI_FONT_NEW:
                resString = ALTTIBI_FONT_NEW_NAME;
                break;
            case ALTTIBI_FONT_NEW_BOLD:
                resString = ALTTIBI_FONT_NEW_BOLD_NAME;
                break;
            case ALTTIBI_FONT_NEW_LIGHT:
                resString = ALTTIBI_FONT_NEW_LIGHT_NAME;
                break;
            case ALTTIBI_FONT_NEW_MEDIUM:
                resString = ALTTIBI_FONT_NEW_MEDIUM_NAME;
                break;
            case ALTTIBI_FONT_NEW_THIN:
                resString = ALTTIBI_FONT_NEW_THIN_NAME;
                break;
            default:
                resString = ALTTIBI_FONT_NEW_NAME;
        }
        return resString;
    }

}
