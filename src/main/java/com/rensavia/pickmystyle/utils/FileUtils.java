package com.rensavia.pickmystyle.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rensavia.pickmystyle.imaging.ImageManipulator;
import com.rensavia.pickmystyle.imaging.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the Uri of a picked image into a file path the app can read.
 */
public class FileUtils {

    /**
     * A file Uri gives its path; a content Uri the file the media store names for it, else a copy
     * of its content in the cache. Null when the image can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                File copy = ImagePicker.getFileName(context);
                ImageManipulator.copy(in, copy);
                return copy.getAbsolutePath();
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
