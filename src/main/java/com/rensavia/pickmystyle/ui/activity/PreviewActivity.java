/*
 * Shows the post built by PostStyleActivity: its image, its caption, and a title and VS marker
 * chosen by style count. Done starts the upload and returns to MainActivity. The PostToUpload
 * arrives as a serializable intent extra and is passed on to both the upload service and
 * MainActivity.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.models.PostToUpload;
import com.rensavia.pickmystyle.network.UploadPostService;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;

import java.io.File;

public class PreviewActivity extends BaseActivity {

    PostToUpload postToUpload;
    File file;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // The post must be present in the intent, because initViews and setupToolbar read from it
        // right away.
        postToUpload = (PostToUpload) getIntent().getSerializableExtra(Constants.EXTRA_POST);
        callbackManager = CallbackManager.Factory.create();
        initViews();
        setupToolbar();
        GAHelper.trackScreenView(this, GAConstants.SCREEN_PREVIEW);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Any count other than TWO_STYLES gets the one-style title.
        if (postToUpload.getNumberOfStyles() == Constants.TWO_STYLES) {
            tvTitle.setText(R.string.crop_styles_2);
        } else {
            tvTitle.setText(R.string.crop_styles_1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void initViews() {
        ImageView ivPostImage = (ImageView) findViewById(R.id.ivPostImage);
        file = new File(postToUpload.getImagePath());
        Glide.with(this).load(file).into(ivPostImage);
        TextView tvPostCaption = (TextView) findViewById(R.id.tvPostCaption);
        tvPostCaption.setText(postToUpload.getQuestion());
        ImageView ivVS = (ImageView) findViewById(R.id.ivVS);
        // The VS marker appears for any count other than ONE_STYLE.
        if (postToUpload.getNumberOfStyles() == Constants.ONE_STYLE) {
            ivVS.setVisibility(View.GONE);
        } else {
            ivVS.setVisibility(View.VISIBLE);
        }
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(mDoneCLickListener);
    }

    private View.OnClickListener mDoneCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            proceedToMain();
        }
    };

    private void proceedToMain() {
        Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity,
        // including this one and the post screen, and delivers the intent to that instance instead
        // of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.EXTRA_POST, postToUpload);
        // The upload starts before navigation, so it runs in the service while MainActivity comes
        // up.
        UploadPostService.startUploadService(PreviewActivity.this, postToUpload);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results also go to the Facebook callback manager, so any Facebook SDK flow started from
        // this screen receives its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
