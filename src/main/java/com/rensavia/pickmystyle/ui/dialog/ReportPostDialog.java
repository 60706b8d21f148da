/*
 * Dialog that lets the user flag a post, with a typed reason. It reuses the two-button
 * GenericDialogFragment layout, fills a stub with a reason box and replaces both button listeners
 * with its own. The positive button sends the post id and reason through the REST client, then
 * thanks the user and closes.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.network.APIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPostDialog extends GenericDialogFragment {

    int postId;

    /**
     * Title and message are stored as Strings, which the parent reads back as CharSequences.
     * Button texts fall back to okay and cancel.
     */
    public static ReportPostDialog getInstance(int postId) {
        ReportPostDialog f = new ReportPostDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ARGS_TITLE, "Flag Content?");
        args.putString(BUNDLE_ARGS_MESSAGE, "Please let us know why you want to flag this post.");
        args.putInt(BUNDLE_ARGS_TYPE, TYPE_NORMAL);
        args.putInt(ARGS_POST_ID, postId);

        f.setArguments(args);
        return f;
    }

    EditText etReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Rebinding after super.onCreateView replaces the listeners the parent attached. This
        // class's listener fields are separate from the parent's private ones of the same name.
        btnNegative.setOnClickListener(mNegativeClickListener);
        btnPositive.setOnClickListener(mPostiveClickListener);

        ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.reason_box);
        stub.inflate();

        postId = getArguments().getInt(ARGS_POST_ID);

        // The reason field can only be found after the stub has been inflated with reason_box.
        etReason = (EditText) view.findViewById(R.id.etReason);

        return view;
    }

    private View.OnClickListener mPostiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            APIInterface.getRestClient().flagPost(postId, etReason.getText().toString()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });

            // The toast and dismiss run right after enqueue, without waiting for the response.
            // Both callbacks are empty, so success and failure look the same to the user.
            Toast.makeText(getActivity(), "Thank you for your feedback. We will review the post " +
                    "soon.", Toast.LENGTH_LONG).show();

            dismiss();
        }
    };

    private View.OnClickListener mNegativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private static final String ARGS_POST_ID = "args_post_id";
}
