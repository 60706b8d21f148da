/*
 * Edit text that uses the GeosansLight font and a text size from the edittext_text_size dimension.
 * init runs from the attribute-set constructors after XML attributes are applied, so this size
 * overrides a layout textSize. The Context-only constructor skips init.
 */
package com.rensavia.pickmystyle.ui.custom_views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.TypefaceHelper;

public class GeoSansEditTextView extends EditText {

    public GeoSansEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public GeoSansEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GeoSansEditTextView(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        // Layout previews and a null typeface both leave the default font, but the text size below
        // is still applied.
        if (!isInEditMode()) {
            Typeface tf = TypefaceHelper.get(getContext(), "fonts/GeosansLight.ttf");
            if (tf != null) {
                setTypeface(tf);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

        // The value is already in pixels, so the PX unit applies it without further scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.edittext_text_size));
    }
}
