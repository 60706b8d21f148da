/*
 * AppCompat button that draws in the font TypefaceHelper returns for fonts/Roboto-Medium.ttf. The
 * attribute-set constructors call init; the Context-only one does not.
 */
package com.rensavia.pickmystyle.ui.custom_views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.rensavia.pickmystyle.helpers.TypefaceHelper;

public class RobotoMediumButton extends AppCompatButton {

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RobotoMediumButton(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode()) {
            Typeface tf = TypefaceHelper.get(getContext(), "fonts/Roboto-Medium.ttf");
            if (tf != null) {
                setTypeface(tf);
                // OR-ing in SUBPIXEL_TEXT_FLAG keeps any paint flags already set and adds subpixel
                // text positioning.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }
}
