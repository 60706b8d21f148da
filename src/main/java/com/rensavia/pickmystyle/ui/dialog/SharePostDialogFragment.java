/*
 * Shows a sharing dialog for one post and hands the chosen destination to a share task. A factory
 * packs the post's image URL, id, caption and a just-posted flag into the arguments, and onCreate
 * reads them back into fields. Every share row and the Done button route to the single onClick.
 * Once the activity exists, a storage permission request is made through a helper whose callback
 * closes the dialog if the permission is refused. Picking a destination builds the task from the
 * stored fields, closes the dialog and starts the task with the image URL.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.enumeration.Share;
import com.rensavia.pickmystyle.permission.PermissionCallback;
import com.rensavia.pickmystyle.permission.PermissionHelper;
import com.rensavia.pickmystyle.sharing.ResultShareImageTask;

public class SharePostDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys are shared by getInstance (writes) and onCreate (reads), so renaming a key on
     * one side only loses that value.
     */
    private static final String ARGS_POST_ID="args_post_id";
    private static final String ARGS_POST_IMAGE_URL="args_post_image_url";
    private static final String ARGS_POST_CAPTION="args_post_caption";
    private static final String ARGS_JUST_POSTED = "args_just_posted";

    int postId;
    String imageUrl;
    String postCaption;
    /**
     * The Done button is shown only when this is true; it is read with a false default, so
     * arguments without the key hide the button.
     */
    boolean justPosted;

    PermissionHelper mPermissionHelper;
    /**
     * Receives the helper's outcome. A grant needs no action because sharing waits for a tap. A
     * refusal shows a long toast and closes the dialog with the state-loss variant, so it does not
     * throw if the state is already saved.
     */
    PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void storagePermissionReceived() {

        }

        @Override
        public void storagePermissionRejected() {
            Toast.makeText(getActivity(),R.string.permission_storage,Toast.LENGTH_LONG).show();
            dismissAllowingStateLoss();
        }
    };


    /**
     * The data goes into the arguments Bundle so it is restored when the system recreates the
     * fragment; plain fields set in a constructor would be lost.
     */
    public static SharePostDialogFragment getInstance(String imageUrl, int postId,String caption,boolean justPosted) {
        SharePostDialogFragment instance = new SharePostDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_POST_IMAGE_URL, imageUrl);
        args.putInt(ARGS_POST_ID, postId);
        args.putBoolean(ARGS_JUST_POSTED, justPosted);
        args.putString(ARGS_POST_CAPTION, caption);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getArguments().getInt(ARGS_POST_ID);
        imageUrl = getArguments().getString(ARGS_POST_IMAGE_URL);
        postCaption = getArguments().getString(ARGS_POST_CAPTION);
        justPosted = getArguments().getBoolean(ARGS_JUST_POSTED,false);
        // Remove default dialog title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_share,container);
        view.findViewById(R.id.tvShareFacebook).setOnClickListener(this);
        view.findViewById(R.id.tvShareInstagram).setOnClickListener(this);
        view.findViewById(R.id.tvAndroidShare).setOnClickListener(this);
        view.findViewById(R.id.tvShareTwitter).setOnClickListener(this);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        // Done appears only right after posting. For example, getInstance(url, 7, caption, false)
        // hides it, leaving the share rows and an outside tap (cancelable is true) as the ways to
        // close.
        if(!justPosted){
            btnDone.setVisibility(View.GONE);
        }
        // Created here, but it must exist before onActivityCreated and onRequestPermissionsResult,
        // which both use it.
        mPermissionHelper = new PermissionHelper(this,mPermissionCallback);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for storage access as soon as the dialog is attached, before any share row is
        // tapped.
        mPermissionHelper.getStoragePermission();
    }

    private void share(Share type){
        // The task takes the activity while the fragment is still attached; the dialog is then
        // closed and the task started with the image URL, so the task does not depend on this
        // dialog after dismiss.
        ResultShareImageTask resultShareImageTask = new ResultShareImageTask(getActivity(), type, postId, postCaption);
        dismiss();
        resultShareImageTask.execute(imageUrl);
    }

    @Override
    public void onClick(View v) {
        // Each share row maps to one Share value passed to share(), Done only closes, and any
        // other id does nothing.
        switch (v.getId()){
            case R.id.tvShareFacebook:{
                share(Share.FACEBOOK);
            }
            break;

            case R.id.tvShareInstagram:{
                share(Share.INSTAGRAM);
            }
            break;

            case R.id.tvShareTwitter:{
                share(Share.TWITTER);
            }
            break;

            case R.id.btnDone:{
                dismiss();
            }
            break;

            case R.id.tvAndroidShare:{
                share(Share.ANDROID);
            }
            break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the permission answer to the helper, which then calls back into
        // mPermissionCallback.
        mPermissionHelper.handleOnRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
