/*
 * A TextView that loads a single font from the app's assets in each constructor and applies it to
 * itself. The asset path is held in a static field, so every instance uses the same font, and
 * other code can read the path through getFontName without an instance.
 */
package com.obbetix.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A <code>TextView</code> class to represent and support one (global) custom Font,
 * and thus icons from the custom font.
 */
public class Fontastic extends TextView {
    private Context context;
    private static String fontName = "fonts/android-font.ttf";

    public Fontastic(Context context) {
        super(context, null);
        this.context = context;
        setTypeface();
    }

    public Fontastic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fontastic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTypeface();
    }
    
    /**
     * Reads the asset through the stored context field, so each constructor assigns that field
     * before calling this.
     */
    private void setTypeface() {
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
        setTypeface(mTypeface);
    }
    
    public static String getFontName() {
    	return fontName;
    }
}
