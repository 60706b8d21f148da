/*
 * Lets the user build a post from one image, or from two images side by side, plus a caption, and
 * then hands the post to PreviewActivity. Each image slot starts a gallery or camera pick. That
 * result goes on to a crop step, and the cropped file's path is kept in filePath1 or filePath2 and
 * shown in the slot. The tab strip sets the mode held in currentType, and changing it deletes any
 * picked files and redraws the layout. On preview, the caption and files are checked, two images
 * are merged into one bitmap file, and a PostToUpload carries the path, caption and style count
 * forward. The mode, the paths and the caption survive recreation through the saved-state bundle.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.imaging.CropImageActivity;
import com.rensavia.pickmystyle.imaging.ImageManipulator;
import com.rensavia.pickmystyle.imaging.ImagePicker;
import com.rensavia.pickmystyle.models.PostToUpload;
import com.rensavia.pickmystyle.permission.PermissionCallback;
import com.rensavia.pickmystyle.permission.PermissionHelper;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import java.io.File;

public class PostStyleActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Request codes come in pairs, one per slot. The result handler turns a gallery or camera code
     * into the matching crop code, and loadImage uses the crop codes to tell which slot to fill.
     */
    private static final int REQUEST_CODE_IMAGEVIEW1_GALLERY = 0;
    private static final int REQUEST_CODE_IMAGEVIEW2_GALLERY = 1;
    private static final int REQUEST_CODE_IMAGEVIEW1_CAMERA = 2;
    private static final int REQUEST_CODE_IMAGEVIEW2_CAMERA = 3;
    private static final int REQUEST_CODE_IMAGEVIEW1_CROP = 4;
    private static final int REQUEST_CODE_IMAGEVIEW2_CROP = 5;

    /**
     * Mode values held in currentType. They are compared only with each other; onTabSelected maps
     * tab positions to them.
     */
    private static final int TYPE_1_STYLE = 5000;
    private static final int TYPE_2_STYLES = 5001;

    /**
     * Keys for the saved-state bundle, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARGS_TYPE = "agrs_type";
    private static final String ARGS_FILEPATH1 = "args_filepath1";
    private static final String ARGS_FILEPATH2 = "args_filepath2";
    private static final String ARGS_CAPTION = "args_caption";

    LinearLayout llImageHolder;

    EditText etPostCaption;

    TextView tvCount;

    Button btnPreview;

    ImageView ivStyle1;

    ImageView ivStyle2;

    FrameLayout flFirst;

    FrameLayout flSecond;

    Button btnImage1TakePhoto;

    Button btnImage2TakePhoto;

    Button btnImage1CameraRoll;

    Button btnImage2CameraRoll;

    Button btnImage1Cancel;

    Button btnImage2Cancel;

    TabLayout.Tab tab1Style;
    TabLayout.Tab tab2Style;
    PostToUpload postToUpload;
    PermissionHelper mPermissionHelper;
    /**
     * Starts in one-image mode, matching the first tab, which TabLayout selects by itself when
     * that tab is added.
     */
    int currentType = TYPE_1_STYLE;
    /**
     * Path of the cropped image for each slot. Null means the slot is empty, and that null decides
     * the preview button, the checks in canProceed and which files get deleted.
     */
    String filePath1;
    String filePath2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_style);
        initViews();
        GAHelper.trackScreenView(this, GAConstants.SCREEN_POST_STYLE);

        // State is restored before setupPageLayout, so restored paths are shown again and the
        // right slot buttons are hidden. The tab strip is set to the mode before the paths are
        // back, so its selection deletes no file.
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getInt(ARGS_TYPE);
            if (currentType == TYPE_2_STYLES) {
                tab2Style.select();
            }
            filePath1 = savedInstanceState.getString(ARGS_FILEPATH1);
            filePath2 = savedInstanceState.getString(ARGS_FILEPATH2);
            String caption = savedInstanceState.getString(ARGS_CAPTION);
            etPostCaption.setText(caption);
        }
        setupPageLayout();
        // Storage permission is asked for on every creation; a refusal closes the screen through
        // mPermissionCallback.
        mPermissionHelper = new PermissionHelper(this, mPermissionCallback);
        mPermissionHelper.getStoragePermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_TYPE, currentType);
        outState.putString(ARGS_FILEPATH1, filePath1);
        outState.putString(ARGS_FILEPATH2, filePath2);
        outState.putString(ARGS_CAPTION, etPostCaption.getText().toString());
    }

    @Override
    public void onBackPressed() {
        promptForCancel();
    }

    private void initViews() {
        llImageHolder = (LinearLayout) findViewById(R.id.llImageHolder);
        etPostCaption = (EditText) findViewById(R.id.etPostCaption);
        etPostCaption.addTextChangedListener(mTextEditorWatcher);
        etPostCaption.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only a real Enter key event is consumed; IME actions that arrive with a null event
            // return unhandled. Focus moves to the preview button before the keyboard is hidden,
            // which takes the cursor out of the caption.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    btnPreview.requestFocus();
                    Utils.hideKeyboard(PostStyleActivity.this, etPostCaption);
                    handled = true;
                }
                return handled;
            }
        });

        tvCount = (TextView) findViewById(R.id.tvCount);
        btnPreview = (Button) findViewById(R.id.btnPreview);
        btnPreview.setOnClickListener(previewClickListener);
        ivStyle1 = (ImageView) findViewById(R.id.ivStyle1);
        ivStyle2 = (ImageView) findViewById(R.id.ivStyle2);
        flFirst = (FrameLayout) findViewById(R.id.flFirst);
        flSecond = (FrameLayout) findViewById(R.id.flSecond);
        btnImage1TakePhoto = (Button) findViewById(R.id.btnImage1TakePhoto);
        // The tag ties each picker button to its slot's ImageView, so one shared listener can tell
        // slot 1 from slot 2 by comparing view ids.
        btnImage1TakePhoto.setTag(ivStyle1);
        btnImage1TakePhoto.setOnClickListener(cameraImageClickListener);
        btnImage1CameraRoll = (Button) findViewById(R.id.btnImage1CameraRoll);
        btnImage1CameraRoll.setTag(ivStyle1);
        btnImage1CameraRoll.setOnClickListener(galleryImageClickListener);
        // Both slot cancel buttons open the same prompt to discard the whole post; they do not
        // clear a single slot.
        btnImage1Cancel = (Button) findViewById(R.id.btnImage1Cancel);
        btnImage1Cancel.setOnClickListener(cancelClickListener);
        btnImage2TakePhoto = (Button) findViewById(R.id.btnImage2TakePhoto);
        btnImage2TakePhoto.setTag(ivStyle2);
        btnImage2TakePhoto.setOnClickListener(cameraImageClickListener);
        btnImage2CameraRoll = (Button) findViewById(R.id.btnImage2CameraRoll);
        btnImage2CameraRoll.setTag(ivStyle2);
        btnImage2CameraRoll.setOnClickListener(galleryImageClickListener);
        btnImage2Cancel = (Button) findViewById(R.id.btnImage2Cancel);
        btnImage2Cancel.setOnClickListener(cancelClickListener);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tab1Style = tabLayout.newTab().setCustomView(R.layout.text_custom_tab).setText(R.string.styles_1);
        tab2Style = tabLayout.newTab().setCustomView(R.layout.text_custom_tab).setText(R.string.styles_2);
        tabLayout.addTab(tab1Style);
        tabLayout.addTab(tab2Style);
        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab does not call onTabSelected and its file deletion.
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the running length against the limit. The text turns red only once the length
            // passes QUESTION_LENGTH, so a caption exactly at the limit stays grey. Typing past
            // the limit is allowed here; canProceed rejects it later.
            tvCount.setText(String.valueOf(s.length()) + "/" + Constants.QUESTION_LENGTH);
            if (s.length() > Constants.QUESTION_LENGTH) {
                tvCount.setTextColor(ColorStateList.valueOf(Color.RED));
            } else {
                tvCount.setTextColor(getResources().getColor(R.color.grey));
            }
        }
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener galleryImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) v.getTag();
            if (imageView.getId() == ivStyle1.getId()) {
                ImagePicker.pickImageFromGallery(PostStyleActivity.this, REQUEST_CODE_IMAGEVIEW1_GALLERY);
            } else if (imageView.getId() == ivStyle2.getId()) {
                ImagePicker.pickImageFromGallery(PostStyleActivity.this, REQUEST_CODE_IMAGEVIEW2_GALLERY);
            }
        }
    };

    private View.OnClickListener cameraImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) v.getTag();
            if (imageView.getId() == ivStyle1.getId()) {
                ImagePicker.imageFromCamera(PostStyleActivity.this, REQUEST_CODE_IMAGEVIEW1_CAMERA);
            } else if (imageView.getId() == ivStyle2.getId()) {
                ImagePicker.imageFromCamera(PostStyleActivity.this, REQUEST_CODE_IMAGEVIEW2_CAMERA);
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            promptForCancel();
        }
    };

    /**
     * Deletes both slots' files from disk and forgets their paths. It runs on each tab change, so
     * images cropped for one layout are not reused in the other.
     */
    private void resetFiles() {
        if (filePath1 != null) {
            new File(filePath1).delete();
        }
        if (filePath2 != null) {
            new File(filePath2).delete();
        }
        filePath2 = null;
        filePath1 = null;
    }

    /**
     * Called only after canProceed, so every path the mode needs is non-null. One-image mode
     * returns the cropped file itself. Two-image mode draws both crops into a new square bitmap
     * and saves that as a new file.
     */
    private File getFinalImage() {
        File file = null;
        if (currentType == TYPE_1_STYLE) {
            file = new File(filePath1);
        } else if (currentType == TYPE_2_STYLES) {
            // The canvas is PHOTO_SIZE_ONE_STYLE on each side, and each image gets half the width
            // at full height. For a size of 1000, slot 1 is fitted into 500x1000 at x=0 and slot 2
            // into 500x1000 at x=500.
            int totalWidth = Constants.PHOTO_SIZE_ONE_STYLE;
            int leftWidth = totalWidth / 2;
            int rightWith = totalWidth / 2;
            int totalHeight = Constants.PHOTO_SIZE_ONE_STYLE;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap outputBitmap = Bitmap.createBitmap(totalWidth, totalHeight, config);
            Canvas outputCanvas = new Canvas(outputBitmap);
            Bitmap image = getScaledBitmap(filePath1, leftWidth, totalHeight);
            outputCanvas.drawBitmap(image, 0, 0, null);
            // Each decoded image is recycled right after it is drawn, so at most one source bitmap
            // is held next to the output at a time.
            image.recycle();
            image = getScaledBitmap(filePath2, rightWith, totalHeight);
            outputCanvas.drawBitmap(image, leftWidth, 0, null);
            image.recycle();
            file = ImageManipulator.saveBitmapToFile(this, outputBitmap, 85, true, true);
        }
        return file;
    }

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // canProceed shows its own toast on failure, so a failed check simply does nothing
            // more here.
            if (canProceed()) {

                File file = getFinalImage();
                postToUpload = new PostToUpload();
                postToUpload.setImagePath(file.getAbsolutePath());
                postToUpload.setQuestion(etPostCaption.getText().toString());
                if (currentType == TYPE_1_STYLE) {
                    postToUpload.setNumberOfStyles(Constants.ONE_STYLE);
                } else {
                    postToUpload.setNumberOfStyles(Constants.TWO_STYLES);
                }
                Intent intent = new Intent(PostStyleActivity.this, PreviewActivity.class);
                // The post travels as a serializable extra, which PreviewActivity reads back with
                // getSerializableExtra.
                intent.putExtra(Constants.EXTRA_POST, postToUpload);
                startActivity(intent);
            }
        }
    };

    /**
     * Checks run in a fixed order and only the first failure is reported: an empty caption, then a
     * caption that is too long, then missing images for the current mode.
     */
    private boolean canProceed() {
        boolean canProceed = false;
        String caption = etPostCaption.getText().toString();
        if (caption.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_caption_toast), Toast.LENGTH_SHORT).show();
        } else if (caption.length() > Constants.QUESTION_LENGTH) {
            Toast.makeText(this, getString(R.string.caption_max_length), Toast.LENGTH_SHORT).show();
        } else if (currentType == TYPE_1_STYLE && filePath1 == null) {
            Toast.makeText(this, getString(R.string.select_file_toast), Toast.LENGTH_SHORT).show();
        } else if (currentType == TYPE_2_STYLES && (filePath1 == null || filePath2 == null)) {
            Toast.makeText(this, getString(R.string.select_file_toast), Toast.LENGTH_SHORT).show();
        } else {
            canProceed = true;
        }
        return canProceed;
    }

    /**
     * Decodes the file at full size, then scales it to fit inside reqWidth by reqHeight while
     * keeping its aspect ratio. ScaleToFit.CENTER uses the smaller of the two ratios, so a
     * 1000x1000 source asked for 500x1000 gets 0.5 and becomes 500x500. createBitmap drops the
     * centering offset, so the result is drawn from its own top-left corner.
     */
    private Bitmap getScaledBitmap(String filepath, int reqWidth, int reqHeight) {
        Bitmap b = BitmapFactory.decodeFile(filepath);
        // An exact size match skips the matrix and returns the decoded bitmap itself.
        if (reqWidth == b.getWidth() && reqHeight == b.getHeight()) {
            // already scaled
            Log.v(Constants.LOG_TAG, "Image already scaled");
        } else {
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()),
                    new RectF(0, 0, reqWidth, reqHeight),
                    Matrix.ScaleToFit.CENTER);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
        return b;
    }

    /**
     * Brings the views in line with currentType and the two paths. The second slot shows only in
     * two-image mode. Slot buttons are shown first, then loadImage hides them again for each slot
     * that already has a file.
     */
    private void setupPageLayout() {
        switch (currentType) {
            case TYPE_1_STYLE:
                flSecond.setVisibility(View.GONE);
                etPostCaption.setHint(R.string.hint_caption_1);
                break;
            case TYPE_2_STYLES:
                // Slot 2 buttons are shown again here because an earlier loadImage may have hidden
                // them.
                flSecond.setVisibility(View.VISIBLE);
                btnImage2TakePhoto.setVisibility(View.VISIBLE);
                btnImage2CameraRoll.setVisibility(View.VISIBLE);
                btnImage2Cancel.setVisibility(View.VISIBLE);
                etPostCaption.setHint(R.string.hint_caption_2);
                break;
        }

        btnImage1TakePhoto.setVisibility(View.VISIBLE);
        btnImage1CameraRoll.setVisibility(View.VISIBLE);
        btnImage1Cancel.setVisibility(View.VISIBLE);

        setupPreviewButtonVisibility();

        if(filePath1 == null) {
            ivStyle1.setImageDrawable(null);
        } else {
            loadImage(REQUEST_CODE_IMAGEVIEW1_CROP);
        }

        if(filePath2 == null) {
            ivStyle2.setImageDrawable(null);
        } else {
            loadImage(REQUEST_CODE_IMAGEVIEW2_CROP);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when the
     * button appears once every slot the mode needs has a file.
     */
    private void setupPreviewButtonVisibility() {
        if (currentType == TYPE_1_STYLE && filePath1 != null) {
            btnPreview.setVisibility(View.VISIBLE);
        } else if (currentType == TYPE_2_STYLES && filePath1 != null && filePath2 != null) {
            btnPreview.setVisibility(View.VISIBLE);
        } else {
            btnPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back, toolbar up and both slot cancel buttons all lead here. Yes deletes any picked files
     * and closes the screen; No only closes the dialog and keeps everything.
     */
    private void promptForCancel() {
        final GenericDialogFragment dialog = GenericDialogFragment.getInstance(getString(R.string.confirm),
                getString(R.string.post_cancel), GenericDialogFragment.TYPE_NORMAL, "Yes", "No");

        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (filePath1 != null) {
                    new File(filePath1).delete();
                }
                if (filePath2 != null) {
                    new File(filePath2).delete();
                }
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Takes a crop request code only to choose the slot. It hides that slot's picker buttons,
     * loads the slot's file into its ImageView and refreshes the preview button. The slot's path
     * must already be set.
     */
    private void loadImage(int requestCode) {
        if(requestCode == REQUEST_CODE_IMAGEVIEW1_CROP) {
            btnImage1TakePhoto.setVisibility(View.GONE);
            btnImage1CameraRoll.setVisibility(View.GONE);
            btnImage1Cancel.setVisibility(View.GONE);

            Glide.with(this).load(new File(filePath1)).into(ivStyle1);
        } else if(requestCode == REQUEST_CODE_IMAGEVIEW2_CROP) {
            btnImage2TakePhoto.setVisibility(View.GONE);
            btnImage2CameraRoll.setVisibility(View.GONE);
            btnImage2Cancel.setVisibility(View.GONE);

            Glide.with(this).load(new File(filePath2)).into(ivStyle2);
        }
        setupPreviewButtonVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips the whole chain, so the slot keeps its previous
        // state; such results are passed to the base class.
        if (resultCode == RESULT_OK) {
            String filepath;
            // The crop shape follows the mode: a square for one image, or a half-square for each
            // image in two-image mode, which is the shape of one side of the composite built in
            // getFinalImage.
            boolean isSquareNeeded = true;
            boolean isHalfSquareNeeded = false;
            if(currentType == TYPE_2_STYLES) {
                isSquareNeeded = false;
                isHalfSquareNeeded = true;
            }
            switch (requestCode) {
                case REQUEST_CODE_IMAGEVIEW1_GALLERY:
                case REQUEST_CODE_IMAGEVIEW2_GALLERY:
                    // A gallery or camera pick is never shown directly. Its path goes into a crop
                    // request whose code names the same slot, and only the crop result lands in
                    // filePath1 or filePath2.
                    filepath = ImagePicker.getGalleryImagePath(data, this);
                    if (requestCode == REQUEST_CODE_IMAGEVIEW1_GALLERY) {
                        ImagePicker.requestCrop(this, REQUEST_CODE_IMAGEVIEW1_CROP, filepath, isSquareNeeded, isHalfSquareNeeded);
                    }
                    if (requestCode == REQUEST_CODE_IMAGEVIEW2_GALLERY) {
                        ImagePicker.requestCrop(this, REQUEST_CODE_IMAGEVIEW2_CROP, filepath, isSquareNeeded, isHalfSquareNeeded);
                    }
                    break;
                case REQUEST_CODE_IMAGEVIEW1_CAMERA:
                case REQUEST_CODE_IMAGEVIEW2_CAMERA:
                    filepath = ImagePicker.getCameraImagePath();
                    if (requestCode == REQUEST_CODE_IMAGEVIEW1_CAMERA) {
                        ImagePicker.requestCrop(this, REQUEST_CODE_IMAGEVIEW1_CROP, filepath, isSquareNeeded, isHalfSquareNeeded);
                    }
                    if (requestCode == REQUEST_CODE_IMAGEVIEW2_CAMERA) {
                        ImagePicker.requestCrop(this, REQUEST_CODE_IMAGEVIEW2_CROP, filepath, isSquareNeeded, isHalfSquareNeeded);
                    }
                    break;
                // The crop step returns its file path in the OUTPUT_PATH extra.
                case REQUEST_CODE_IMAGEVIEW1_CROP:
                    filePath1 = data.getStringExtra(CropImageActivity.OUTPUT_PATH);
                    loadImage(requestCode);
                    break;
                case REQUEST_CODE_IMAGEVIEW2_CROP:
                    filePath2 = data.getStringExtra(CropImageActivity.OUTPUT_PATH);
                    loadImage(requestCode);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 maps to one image and position 1 to two. The files are reset after
        // currentType changes, so setupPageLayout sees empty slots.
        switch (tab.getPosition()) {
            case 0:
                currentType = TYPE_1_STYLE;
                break;
            case 1:
                currentType = TYPE_2_STYLES;
                break;
        }
        resetFiles();
        setupPageLayout();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Nothing happens when storage permission is granted; a refusal shows a toast and closes the
     * screen.
     */
    PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void storagePermissionReceived() {
        }

        @Override
        public void storagePermissionRejected() {
            Toast.makeText(PostStyleActivity.this, R.string.permission_storage, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed on to the helper that made the request.
        mPermissionHelper.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
