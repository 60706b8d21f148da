/*
 * Dialog offering three choices for a profile picture: gallery, camera or cancel. It asks for
 * storage permission as soon as its activity is created, and closes itself with a toast if that is
 * refused. A chosen source becomes an ImagePicker intent, which is started from the parent
 * fragment. The dialog must therefore be shown as a child of a fragment that handles the
 * PROFILE_IMAGE request codes.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.imaging.ImagePicker;
import com.rensavia.pickmystyle.permission.PermissionCallback;
import com.rensavia.pickmystyle.permission.PermissionHelper;
import com.rensavia.pickmystyle.ui.fragments.ProfileFragment;

public class ChosePictureSourceDialogFragment extends DialogFragment implements View.OnClickListener {

    PermissionHelper mPermissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_chose_picture_source, container);
        view.findViewById(R.id.tvPickPhoto).setOnClickListener(this);
        view.findViewById(R.id.tvCamera).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);

        // The helper is given this fragment, and permission results reach
        // onRequestPermissionsResult below, which hands them back to the helper.
        mPermissionHelper = new PermissionHelper(this, mPermissionCallback);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPermissionHelper.getStoragePermission();
    }

    @Override
    public void onClick(View v) {
        // Cancel matches no case, so intent stays null and the tap only dismisses.
        Intent intent = null;
        int requestCode = 0;

        switch (v.getId()) {
            case R.id.tvPickPhoto:
                requestCode = ProfileFragment.PROFILE_IMAGE_GALLEY_REQUEST;
                intent = ImagePicker.pickImageFromGalleryIntent(getActivity());
                break;

            case R.id.tvCamera:
                requestCode = ProfileFragment.PROFILE_IMAGE_CAMERA_REQUEST;
                intent = ImagePicker.imageFromCameraIntent(getActivity());
                break;
        }

        // The dialog is dismissed before the picker starts. startActivityForResult is called on
        // the parent fragment, which then receives the result with the chosen request code.
        dismiss();

        if (intent != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        mPermissionHelper.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    PermissionCallback mPermissionCallback = new PermissionCallback() {

        // Nothing happens when permission is granted; the dialog stays open for a choice.
        @Override
        public void storagePermissionReceived() {
        }

        @Override
        public void storagePermissionRejected() {
            Toast.makeText(getActivity(), R.string.permission_storage, Toast.LENGTH_LONG)
                    .show();

            // dismissAllowingStateLoss does not throw if the host state has already been saved.
            dismissAllowingStateLoss();
        }
    };
}
