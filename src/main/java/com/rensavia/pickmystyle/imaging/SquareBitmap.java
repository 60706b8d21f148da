package com.rensavia.pickmystyle.imaging;

import android.graphics.Bitmap;

/**
 * A bitmap of exactly the size an upload asks for.
 */
public class SquareBitmap {
    private final Bitmap mBitmap;

    SquareBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
