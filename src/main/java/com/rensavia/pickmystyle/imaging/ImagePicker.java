package com.rensavia.pickmystyle.imaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.FileUtils;
import com.rensavia.pickmystyle.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Class to handle image picker
 *
 */

public class ImagePicker {

	/**
	 * Image picking method
	 * 
	 * @param activity
	 *            to start gallery
	 * @param requestCode
	 *            requestcode
	 */

	public static void pickImageFromGallery(Activity activity, int requestCode) {
		// Starts the titled chooser built by pickImageFromGalleryIntent.
		Intent intent = pickImageFromGalleryIntent(activity);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Picks image from gallery
	 * 
	 * @param context
	 *            to start gallery
	 */
	public static Intent pickImageFromGalleryIntent(Context context) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		// Wraps the image GET_CONTENT request in a chooser titled choose_photo_title. The chooser
		// is what gets returned.
		return Intent.createChooser(intent, context.getString(R.string.choose_photo_title));
	}

	/**
	 * Picks image from camera
	 * 
	 * @param activity
	 *            to start camera
	 * @param requestCode
	 *            request code
	 */
	public static void imageFromCamera(Activity activity, int requestCode) {
		final Intent takePictureIntent = imageFromCameraIntent(activity);
		if (takePictureIntent != null) {
			activity.startActivityForResult(takePictureIntent, requestCode);
		}
	}

	
	/**
	 * Picks the image from the camera
	 * 
	 * @param context
	 *            to start camera
	 * @return intent from camera
	 */
	public static Intent imageFromCameraIntent(Context context) {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Returns null when no app handles image capture or the target file cannot be created.
		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = getFileNameForExternalStorage();
			try {
				if (!photoFile.exists()) {
					// The file is created before the camera app is launched.
					photoFile.createNewFile();
				}
				// The path is stored before launch so getCameraImagePath can read it back when the
				// result arrives. With EXTRA_OUTPUT set, the result intent need not carry it.
				Utils.saveCameraImageFilePath(photoFile.toString());
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
			} catch (IOException ex) {
				return null;
			}
		} else {
			return null;
		}
		return takePictureIntent;
	}
	
	/**
	 * Gets the image path from the gallery
	 * 
	 * @param data
	 *            intent of gallery
	 * @param context
	 *            context to get image path
	 */
	public static String getGalleryImagePath(Intent data, Context context) {
		// data must be non-null. Its URI is turned into a file path by FileUtils.getPath.
		Uri selectedImageUri = data.getData();
		String selectedImagePath = FileUtils.getPath(context, selectedImageUri);
		return selectedImagePath;
	}

	/**
	 * Gets the file path from the stored position
	 */
	public static String getCameraImagePath() {
		return Utils.getCameraImageFilePath();
	}

	/**
	 * Starts the cropper activity
	 * 
	 * @param activity
	 *            activity that starts this
	 * @param requestCode
	 *            actual request code
	 * @param filePath
	 *            path
	 * @param isSquareNeeded
	 *            not used
	 * @param isHalfSquareNeeded
	 *            - send true if the required crop ratio is 1:2, false if
	 *            required 1:1
	 */
	public static void requestCrop(Activity activity, int requestCode, String filePath, boolean isSquareNeeded,
                                   boolean isHalfSquareNeeded) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(CropImageActivity.EXTRA_IMAGE_PATH, filePath);
		// Only isHalfSquareNeeded picks type and title. True gives TYPE_HALF_SQUARE with
		// crop_styles_2, and false gives TYPE_SQUARE with crop_styles_1.
		intent.putExtra(CropImageActivity.EXTRA_TYPE, isHalfSquareNeeded ?
                CropImageActivity.TYPE_HALF_SQUARE : CropImageActivity.TYPE_SQUARE);
		intent.putExtra(CropImageActivity.EXTRA_ACTIVITY_TITLE, isHalfSquareNeeded ?
				activity.getString(R.string.crop_styles_2): activity.getString(R.string.crop_styles_1));
		activity.startActivityForResult(intent, requestCode);

	}

    /**
     * Starts the cropper activity
     *
     * @param fragment
     *            fragment that starts this
     * @param requestCode
     *            actual request code
     * @param filePath
     *            path
     */
    public static void requestCropForProfile(Fragment fragment, int requestCode, String filePath) {
        Intent intent = new Intent(fragment.getActivity(), CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_IMAGE_PATH, filePath);
        intent.putExtra(CropImageActivity.EXTRA_TYPE, CropImageActivity.TYPE_PROFILE);
        // Started from the fragment so that fragment receives the result. No title is passed, so
        // the crop screen hides it.
        fragment.startActivityForResult(intent, requestCode);
    }

    private static String getPhotoFileName() {
		// The time is in whole seconds, e.g. 12345678 ms gives IMAGE_FILE_NAME + "12345.jpg". Two
		// names made in the same second are equal.
		return Constants.IMAGE_FILE_NAME + System.currentTimeMillis()/1000 + ".jpg";
	}

	/**
	 * Get filename
	 * 
	 * @param context
	 *            to get filename
	 * 
	 * @return File
	 */
	public static File getFileName(Context context) {
		// Only builds the File in the cache directory. Nothing is created on disk.
		File file = new File(context.getCacheDir(), getPhotoFileName());
		return file;
	}

    /**
     * Get filename
     *
     * @return File
     */
    public static File getFileNameForExternalStorage() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // Photos go to a "Pick My Style" folder under the public Pictures directory. mkdirs also
        // returns false when the folder already exists, and its result is not checked.
        File direct = new File(path + "/Pick My Style");
        direct.mkdirs();
        return new File(direct.toString(),  getPhotoFileName());
    }
}
