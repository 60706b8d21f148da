/*
 * Text view that draws in the font TypefaceHelper returns for fonts/GeosansLight.ttf. Only the two
 * attribute-set constructors call init; a view built with just a Context keeps the default font.
 */
package com.rensavia.pickmystyle.ui.custom_views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensavia.pickmystyle.helpers.TypefaceHelper;

public class GeoSansTextView extends TextView {

    public GeoSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public GeoSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GeoSansTextView(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        // Skipped in layout previews; a null typeface leaves the default font unchanged.
        if (!isInEditMode()) {
            Typeface tf = TypefaceHelper.get(getContext(), "fonts/GeosansLight.ttf");
            if (tf != null) {
                setTypeface(tf);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }
}
