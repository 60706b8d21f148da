// Stand-in for the Android Image Cropper library's CropImageView: not the real library. Shows a
// file's bitmap, rotates it and crops it. The crop window is the whole image (free ratio) or the
// largest centred window of the fixed ratio; it is neither drawn nor draggable.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that loads, rotates and crops a bitmap. */
public class CropImageView extends ImageView {
    public enum CropShape { RECTANGLE, OVAL }

    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;
    private int mAspectX = 1;
    private int mAspectY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the file now (halving until the longer side is at most 2048) and shows it once the
     * main looper runs; an unreadable file leaves no image.
     */
    public void setImageUriAsync(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBitmap = bitmap;
                setImageBitmap(bitmap);
            }
        });
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
    }

    /** Width to height of the window when the ratio is fixed; both positive. */
    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
    }

    /** Ignored: the cropped bitmap is always the rectangular window. */
    public void setCropShape(CropShape shape) {
    }

    /** Turns the loaded bitmap clockwise by degrees (a multiple of 90). */
    public void rotateImage(int degrees) {
        if (mBitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        setImageBitmap(mBitmap);
    }

    /**
     * The window's pixels, scaled down (never up) to fit inside reqWidth x reqHeight keeping the
     * ratio; null when no image is loaded.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (mBitmap == null) {
            return null;
        }
        int[] w = cropWindow(mBitmap.getWidth(), mBitmap.getHeight(), mFixedAspectRatio, mAspectX, mAspectY);
        Bitmap cropped = Bitmap.createBitmap(mBitmap, w[0], w[1], w[2], w[3]);
        int[] size = fitInside(w[2], w[3], reqWidth, reqHeight);
        if (size[0] == w[2] && size[1] == w[3]) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, size[0], size[1], true);
    }

    /** {left, top, width, height} of the window in a width x height image. */
    static int[] cropWindow(int width, int height, boolean fixed, int aspectX, int aspectY) {
        int w = width;
        int h = height;
        if (fixed) {
            if ((long) width * aspectY > (long) height * aspectX) {
                w = (int) Math.max(1, (long) height * aspectX / aspectY);
            } else {
                h = (int) Math.max(1, (long) width * aspectY / aspectX);
            }
        }
        return new int[]{(width - w) / 2, (height - h) / 2, w, h};
    }

    /** {width, height} scaled down to fit inside maxWidth x maxHeight; unchanged if it fits. */
    static int[] fitInside(int width, int height, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }
}
