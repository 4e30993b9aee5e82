/*
 * A TextView whose typeface is loaded from an .otf file in the app's fonts/ asset folder, picked
 * by an integer font id read from the view's styleable. The constructor turns that id into a file
 * name through getFont and keeps each loaded Typeface in a static map keyed by id, so later views
 * asking for the same id reuse that object. The static overrideFonts walks a view tree and gives
 * the Buttons it reaches the light font, loading it again on each call.
 */
package com.selvivio.directory.app.util.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.R;

import java.util.HashMap;
import java.util.Map;

public class AlttibiTextView extends TextView {

    /**
     * Font ids read from the first attribute of the styleable; getFont maps each one to a file
     * name below, and any other value falls back to font_new.otf.
     */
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
     * Cache shared by all instances, keyed by font id, created lazily in the constructor; once an
     * id has been loaded it is not read from assets again.
     */
    private static Map<Integer, Typeface> mTypefaces;

    public AlttibiTextView(Context context) {
        // Chains down with null attributes, so the default id 0 (font_new.otf) applies.
        this(context, null);
    }

    public AlttibiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlttibiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mTypefaces == null) {
            mTypefaces = new HashMap<Integer, Typeface>();
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlttibiTextView);
        if (a != null) {
            // Index 0 is the first attribute in the styleable; when the layout does not set it, id
            // 0 is used.
            final int typefaceAssetPath = a.getInt(0, ALTTIBI_FONT_NEW);

            Typeface typeface = null;

            // A miss reads fonts/<name> and stores it under the raw id, so an unknown id such as 7
            // gets its own cache entry even though it resolves to the same file as 0.
            if (mTypefaces.containsKey(typefaceAssetPath)) {
                typeface = mTypefaces.get(typefaceAssetPath);
                System.out.println("myfont//" +getFont(typefaceAssetPath));
            } else {
                AssetManager assets = context.getAssets();
                System.out.println("myfontinclude//" +getFont(typefaceAssetPath));
                typeface = Typeface.createFromAsset(assets, "fonts/" + getFont(typefaceAssetPath));
                mTypefaces.put(typefaceAssetPath, typeface);
            }
            setTypeface(typeface);
            // Recycling hands the TypedArray back to the framework, so it must come after the last
            // read from it.
            a.recycle();
        }
    }
    /**
     * Recurses depth-first through ViewGroups and changes only leaves that are Buttons; an
     * exception, such as a missing asset, is caught here and ends the walk, leaving Buttons
     * already visited changed.
     */
    public static void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof Button) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(),  "fonts/new_light.otf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a font id to its asset file name; ids outside 0 to 4 return the regular font file.
     */
    public String getFont(int typefaceId) {
        String resString = "";
        switch (typefaceId) {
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
