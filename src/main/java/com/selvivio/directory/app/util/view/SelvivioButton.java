/*
 * A Button that styles itself at construction. It loads a typeface from the fonts/ asset folder
 * through a static per-id cache, then applies a fixed medium text appearance, a selector
 * background, a state-dependent text color, centered gravity and a 48dp height. The font id comes
 * from the first attribute of the AlttibiTextView styleable and defaults to the light font.
 * getFont turns it into a file name using AlttibiTextView's constants.
 */
package com.selvivio.directory.app.util.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.selvivio.directory.R;

import java.util.HashMap;
import java.util.Map;

public class SelvivioButton extends Button {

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
     * One cache shared by every SelvivioButton in the process, keyed by font id, so each font file
     * is read from assets only once. It is created lazily in the constructor.
     */
    private static Map<Integer, Typeface> mTypefaces;
    /**
     * A ColorStateList returns the color of the first row whose states all match: pressed gives
     * the first color, focused but not pressed the second, and any unpressed state stops at the
     * third row, white.
     */
    private int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_focused},
            new int[]{-android.R.attr.state_pressed},
            new int[]{-android.R.attr.state_focused}
    };

    /**
     * Parallel to states by index: pressed and focused share one color, and both unpressed rows
     * use white.
     */
    private int[] colors = new int[]{
            Color.parseColor("#9fdfd9"),
            Color.parseColor("#9fdfd9"),
            Color.WHITE,
            Color.WHITE
    };
    /**
     * Built in the field initializer, which runs before the constructor body, so it is ready when
     * applyStyle sets the text color.
     */
    private ColorStateList buttonStates = new ColorStateList(states, colors);


    public SelvivioButton(Context context) {
        this(context, null);
    }

    public SelvivioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelvivioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mTypefaces == null) {
            mTypefaces = new HashMap<Integer, Typeface>();
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlttibiTextView);
        if (a != null) {
            // The default here is the light font (id 2), unlike AlttibiTextView, which defaults to
            // id 0.
            final int typefaceAssetPath = a.getInt(0, ALTTIBI_FONT_NEW_LIGHT);

            Typeface typeface = null;

            if (mTypefaces.containsKey(typefaceAssetPath)) {
                typeface = mTypefaces.get(typefaceAssetPath);
                System.out.println("myfont//" + getFont(typefaceAssetPath));
            } else {
                AssetManager assets = context.getAssets();
                System.out.println("myfontinclude//" + getFont(typefaceAssetPath));
                typeface = Typeface.createFromAsset(assets, "fonts/" + getFont(typefaceAssetPath));
                mTypefaces.put(typefaceAssetPath, typeface);
            }
            // The asset typeface is set after applyStyle, so it is the last typeface applied and
            // the text appearance cannot replace it.
            applyStyle();
            setTypeface(typeface);
            a.recycle();
        }
    }


    /**
     * Same mapping as AlttibiTextView.getFont, reading that class's name constants; this class's
     * own name fields hold the same strings.
     */
    public String getFont(int typefaceId) {
        String resString = "";
        switch (typefaceId) {
            case ALTTIBI_FONT_NEW:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_NAME;
                break;
            case ALTTIBI_FONT_NEW_BOLD:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_BOLD_NAME;
                break;
            case ALTTIBI_FONT_NEW_LIGHT:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_LIGHT_NAME;
                break;
            case ALTTIBI_FONT_NEW_MEDIUM:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_MEDIUM_NAME;
                break;
            case ALTTIBI_FONT_NEW_THIN:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_THIN_NAME;
                break;
            default:
                resString = AlttibiTextView.ALTTIBI_FONT_NEW_NAME;
        }
        return resString;
    }

    public void applyStyle(){
        // The text appearance goes first, so the color, gravity and height set after it take
        // precedence over any values it carries.
        setTextAppearanceAllVerisions(getContext(),android.R.style.TextAppearance_Medium);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
        setTextColor(buttonStates);
        setGravity(Gravity.CENTER);
        // 48 dp is converted to pixels with the display density, for example 96 px at density 2.0,
        // and setHeight fixes the view to exactly that height.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
    }

    /**
     * Below API 23 it uses the overload that takes a Context, because the single-argument form is
     * only available from API 23.
     */
    public void setTextAppearanceAllVerisions(Context mContext, int resId){
        if (Build.VERSION.SDK_INT < 23) {
            super.setTextAppearance(mContext,resId);
        } else {
            super.setTextAppearance(resId);
        }
    }

}
