/*
 * A popup with three choices for a post. Share link starts a ResultShareImageTask with Share.LINK,
 * Report opens ReportPostDialog for the post's id, and every choice, Cancel included, closes the
 * popup.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.enumeration.Share;
import com.rensavia.pickmystyle.sharing.ResultShareImageTask;

/**
 * The "more" menu of another user's post: share its link, report it, or cancel.
 */
public class ReportCancelDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys under which getInstance stores the post's id, image address and caption.
     */
    private static final String ARGS_POST_ID = "args_post_id";
    private static final String ARGS_POST_IMAGE_URL = "args_post_image_url";
    private static final String ARGS_POST_CAPTION = "args_post_caption";

    /**
     * The values go in the arguments Bundle, not in fields, so they survive a recreation of the
     * fragment.
     */
    public static ReportCancelDialogFragment getInstance(String imageUrl, int postId, String caption) {
        ReportCancelDialogFragment instance = new ReportCancelDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_POST_IMAGE_URL, imageUrl);
        args.putInt(ARGS_POST_ID, postId);
        args.putString(ARGS_POST_CAPTION, caption);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report_cancel, container);
        view.findViewById(R.id.tvShareLink).setOnClickListener(this);
        view.findViewById(R.id.tvReport).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read here, in onClick, because both the share and the report paths need the post id.
        int postId = getArguments().getInt(ARGS_POST_ID);
        switch (v.getId()) {
            case R.id.tvShareLink:
                // The task gets the caption and the post id, and its execute call gets the image
                // address.
                new ResultShareImageTask(getActivity(), Share.LINK, postId, getArguments().getString(ARGS_POST_CAPTION))
                        .execute(getArguments().getString(ARGS_POST_IMAGE_URL));
                break;
            case R.id.tvReport:
                // Shown while this dialog is still attached, so getFragmentManager is not yet
                // null; dismiss follows after.
                ReportPostDialog.getInstance(postId).show(getFragmentManager(), null);
                break;
        }
        dismiss();
    }
}
