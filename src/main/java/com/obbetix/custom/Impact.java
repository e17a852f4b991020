/*
 * A TextView that applies a fixed font from the app's assets as its typeface when it is
 * constructed.
 */
package com.obbetix.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Impact extends TextView {
    private Context context;

    public Impact(Context context) {
        super(context);
        this.context = context;
        setTypeface();
    }

    public Impact(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setTypeface();
    }

    public Impact(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setTypeface();
    }
    
    /**
     * Unlike Fontastic, the asset path is written inline here rather than kept in a field, and it
     * is read through the context stored by the constructor.
     */
    private void setTypeface() {
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/impact.ttf");
        setTypeface(mTypeface);
    }
}
