/*
 * Lets the user crop one image file and returns the saved result to the caller. The caller
 * supplies the input path, a crop type and an optional title as intent extras; onCreate reads
 * them, builds the views, then simulates a tap on the fixed-ratio button so the locked ratio and
 * the button tints start in step. The crop type drives both the aspect ratio (1:2 for
 * TYPE_HALF_SQUARE, 1:1 otherwise) and the output size chosen in finishCrop. Tapping done crops,
 * saves the bitmap to a file and returns its absolute path under OUTPUT_PATH with RESULT_OK.
 */
package com.rensavia.pickmystyle.imaging;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.ui.activity.BaseActivity;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class CropImageActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_PATH = "extra_image_path";
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * Crop types sent under EXTRA_TYPE; a missing extra is read as TYPE_SQUARE.
     */
    public static final int TYPE_SQUARE = 1000;
    public static final int TYPE_HALF_SQUARE = 1001;
    public static final int TYPE_PROFILE = 1002;
    public static final String EXTRA_ACTIVITY_TITLE = "extra_activity_title";
    /**
     * The same key names an incoming extra and the path put into the result intent.
     */
    public static final String OUTPUT_PATH = "output_path";
    CropImageView mCropImageView;
    ImageButton ivCropFree, ivCropRatio, ivRotateL, ivRotateR;
    Button ivDone;
    String inputPath;
    String outputPath;
    int mType;
    String mTitle;

    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener mOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivCropRatio:
                    // Fixed mode locks 1:2 (width half the height) for half-square crops and 1:1
                    // for every other type, then tints the ratio button grey as selected and the
                    // free button white.
                    mCropImageView.setFixedAspectRatio(true);
                    if(mType == TYPE_HALF_SQUARE) {
                        mCropImageView.setAspectRatio(1, 2);
                    } else {
                        mCropImageView.setAspectRatio(1, 1);
                    }
                    ViewCompat.setBackgroundTintList(ivCropRatio,
                            ColorStateList.valueOf(getResources().getColor(R.color.grey)));

                    ViewCompat.setBackgroundTintList(ivCropFree,
                            ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    break;
                case R.id.ivCropFree:
                    // Free mode releases the lock so any ratio can be dragged, and the tints swap
                    // so the free button shows as selected.
                    mCropImageView.setFixedAspectRatio(false);
                    ViewCompat.setBackgroundTintList(ivCropFree,
                            ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                    ViewCompat.setBackgroundTintList(ivCropRatio,
                            ColorStateList.valueOf(getResources().getColor(R.color.white)));

                    break;
                case R.id.ivRotateL:
                    // Turning by 270 degrees gives the same result as 90 degrees the other way, so
                    // the two buttons rotate in opposite directions.
                    mCropImageView.rotateImage(270);
                    break;
                case R.id.ivRotateR:
                    mCropImageView.rotateImage(90);
                    break;
                case R.id.ivDone:
                    finishCrop();
                    break;
            }
        }
    };

    /**
     * On create method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        // Intent data must be read first, because initView loads inputPath and branches on mType.
        getIntentData();
        initView();

        // Runs the fixed-ratio branch as if tapped, so the crop starts locked and ivCropRatio
        // starts tinted as selected; it must follow initView, which assigns the buttons this
        // branch touches.
        mOptionClickListener.onClick(ivCropRatio);
    }

    /**
     * Retrieves the data passed in the intent
     */
    private void getIntentData() {
        inputPath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        outputPath = getIntent().getStringExtra(OUTPUT_PATH);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SQUARE);
        mTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
    }

    /**
     * Initialize the view on this class
     */
    private void initView() {
        ivRotateL = (ImageButton) findViewById(R.id.ivRotateL);
        ivRotateL.setOnClickListener(mOptionClickListener);

        ivRotateR = (ImageButton) findViewById(R.id.ivRotateR);
        ivRotateR.setOnClickListener(mOptionClickListener);

        ivDone = (Button) findViewById(R.id.ivDone);
        ivDone.setOnClickListener(mOptionClickListener);

        ivCropFree = (ImageButton) findViewById(R.id.ivCropFree);
        ivCropFree.setOnClickListener(mOptionClickListener);

        ivCropRatio = (ImageButton) findViewById(R.id.ivCropRatio);
        ivCropRatio.setOnClickListener(mOptionClickListener);

        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
        // The image is loaded asynchronously from the local file at inputPath.
        mCropImageView.setImageUriAsync(Uri.fromFile(new File(inputPath)));
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        mCropImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title keeps the action bar's own title blank, so only tvTitle shows text.
        setTitle("");

        ViewCompat.setBackgroundTintList(ivDone,
                ColorStateList.valueOf(getResources().getColor(R.color.black)));

        ViewCompat.setBackgroundTintList(ivRotateL,
                ColorStateList.valueOf(getResources().getColor(R.color.white)));

        ViewCompat.setBackgroundTintList(ivRotateR,
                ColorStateList.valueOf(getResources().getColor(R.color.white)));

        //Set the cropping aspect ratio, the width being half the height
        if (mType == TYPE_HALF_SQUARE) {
            mCropImageView.setAspectRatio(1, 2);
            // These types offer only a fixed ratio, so the free button is hidden and the ratio
            // button gets zero width with weight 2 to take up the row.
            ivCropFree.setVisibility(View.GONE);
            ivCropRatio.setImageDrawable(getResources().getDrawable(R.drawable.cropping_1_2));
            ivCropRatio.setLayoutParams(new LinearLayout.LayoutParams
                    (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        } else if(mType == TYPE_PROFILE) {
            mCropImageView.setAspectRatio(1,1);
            ivCropFree.setVisibility(View.GONE);
            ivCropRatio.setImageDrawable(getResources().getDrawable(R.drawable.cropping_1_1));
            ivCropRatio.setLayoutParams(new LinearLayout.LayoutParams
                    (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        } else {
            mCropImageView.setAspectRatio(1, 1);
        }

        // Without a title extra, as with the profile crop request, the title view is hidden.
        if(Utils.isEmptyOrNull(mTitle)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(mTitle);
        }
    }

    /**
     * Any menu item, including the up arrow enabled in initView, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Finish the crop and set the result intent
     */
    private void finishCrop() {
        SquareBitmap squareBitmap = null;
        switch (mType) {
            case TYPE_HALF_SQUARE:
                // The crop is requested at the type's target size and then passed to
                // createSquaredBitmap with the same width and height; the profile and square cases
                // follow the same pattern with their own sizes.
                Bitmap bm = mCropImageView.getCroppedImage(Constants.PHOTO_SIZE_TWO_STYLE_WIDTH, Constants.PHOTO_SIZE_ONE_STYLE);
                squareBitmap = ImageManipulator.createSquaredBitmap(bm, Constants.PHOTO_SIZE_TWO_STYLE_WIDTH, Constants.PHOTO_SIZE_ONE_STYLE);
                break;

            case TYPE_PROFILE:
                bm = mCropImageView.getCroppedImage(Constants.PHOTO_SIZE_PROFILE, Constants.PHOTO_SIZE_PROFILE);
                squareBitmap = ImageManipulator.createSquaredBitmap(bm, Constants.PHOTO_SIZE_PROFILE, Constants.PHOTO_SIZE_PROFILE);
                break;

            case TYPE_SQUARE:
                bm = mCropImageView.getCroppedImage(Constants.PHOTO_SIZE_ONE_STYLE, Constants.PHOTO_SIZE_ONE_STYLE);
                squareBitmap = ImageManipulator.createSquaredBitmap(bm, Constants.PHOTO_SIZE_ONE_STYLE, Constants.PHOTO_SIZE_ONE_STYLE);
                break;

            default:
                break;
        }

        File outputFile = ImageManipulator.saveBitmapToFile
                (this, squareBitmap.getBitmap(), 80, true, true);

        Intent result = new Intent();
        // The caller reads the saved file's absolute path from the OUTPUT_PATH extra of the
        // result.
        result.putExtra(OUTPUT_PATH, outputFile.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
