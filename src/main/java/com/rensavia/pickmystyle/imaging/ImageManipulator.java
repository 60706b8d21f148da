package com.rensavia.pickmystyle.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.rensavia.pickmystyle.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sizing, saving and copying of the images the app uploads and shares.
 */
public class ImageManipulator {

    /**
     * Fits the bitmap, ratio kept, centred on a white width x height canvas.
     */
    public static SquareBitmap createSquaredBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, null);
        return new SquareBitmap(output);
    }

    /**
     * Writes the bitmap as a JPEG to a new file and returns it, or null when that fails.
     *
     * @param inCache true for a working file in the app's cache, false for a file other apps can
     *                read, in the public Pictures folder of the app
     * @param recycle whether the bitmap is recycled once written
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, int quality, boolean inCache, boolean recycle) {
        File dir = inCache ? context.getCacheDir() : ImagePicker.getFileNameForExternalStorage().getParentFile();
        try {
            File file = File.createTempFile(Constants.IMAGE_FILE_NAME, ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            if (recycle) {
                bitmap.recycle();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copy(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            copy(in, destination);
        } finally {
            in.close();
        }
    }

    public static void copy(InputStream in, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
