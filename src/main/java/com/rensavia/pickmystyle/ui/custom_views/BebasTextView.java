/*
 * Text view that draws its text in the font TypefaceHelper returns for fonts/Bebas.ttf. Both
 * attribute-set constructors call init. The Context-only constructor does not, so a view created
 * that way keeps the default font.
 */
package com.rensavia.pickmystyle.ui.custom_views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensavia.pickmystyle.helpers.TypefaceHelper;

public class BebasTextView extends TextView {

    public BebasTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public BebasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BebasTextView(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        // Layout previews skip the font lookup, and a null typeface leaves the default font in
        // place.
        if (!isInEditMode()) {
            Typeface tf = TypefaceHelper.get(getContext(), "fonts/Bebas.ttf");
            if (tf != null) {
                setTypeface(tf);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }
}
