/*
 * Popup dialog with a title, a message and up to two buttons, or a bare progress view. getInstance
 * packs the texts and a type into arguments. onCreate reads them back and picks the style, and
 * onCreateView runs after it and inflates the matching layout. Button listeners are applied only
 * in onCreateView, so the setters must be called before the dialog is shown. Subclasses reach the
 * views through the protected fields.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;

public class GenericDialogFragment extends DialogFragment {

    private CharSequence title;

    private CharSequence message;

    private CharSequence positive;

    private CharSequence negative;

    protected TextView tvTitle;

    protected TextView tvDescription;

    protected Button btnNegative;

    protected Button btnPositive;

    /**
     * The type decides layout and buttons: TYPE_PROGRESS shows only the progress layout,
     * TYPE_SINGLE hides the negative button, and TYPE_NORMAL shows both.
     */
    public static int TYPE_SINGLE = 1;

    public static int TYPE_NORMAL = 2;

    public static int TYPE_PROGRESS = -1;

    int type;

    private View.OnClickListener mNegativeClickListener;

    private View.OnClickListener mPositiveClickListener;

    /**
     * Argument keys, shared with subclasses that build their own argument bundles.
     */
    protected static String BUNDLE_ARGS_MESSAGE = "agrs_message";

    protected static String BUNDLE_ARGS_TITLE = "agrs_title";

    protected static String BUNDLE_ARGS_POSITIVE = "agrs_postivie";

    protected static String BUNDLE_ARGS_NEGATIVE = "agrs_negative";

    protected static String BUNDLE_ARGS_TYPE = "agrs_type";

    /**
     * No button texts are stored here, so onCreate falls back to the okay and cancel strings.
     */
    public static GenericDialogFragment getInstance(CharSequence title, CharSequence message, int type) {
        GenericDialogFragment f = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(BUNDLE_ARGS_TITLE, title);
        args.putCharSequence(BUNDLE_ARGS_MESSAGE, message);
        args.putInt(BUNDLE_ARGS_TYPE, type);
        f.setArguments(args);
        return f;
    }

    public static GenericDialogFragment getInstance(CharSequence title, CharSequence message, int type,
                                                    CharSequence pos, CharSequence neg) {
        GenericDialogFragment f = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(BUNDLE_ARGS_TITLE, title);
        args.putCharSequence(BUNDLE_ARGS_MESSAGE, message);
        args.putInt(BUNDLE_ARGS_TYPE, type);
        args.putCharSequence(BUNDLE_ARGS_POSITIVE, pos);
        args.putCharSequence(BUNDLE_ARGS_NEGATIVE, neg);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Progress dialogs inflate no buttons or text views, so those fields stay null for
        // TYPE_PROGRESS.
        if (type == TYPE_PROGRESS) {
            view = inflater.inflate(R.layout.progress_dialog, container);
        } else {
            view = inflater.inflate(R.layout.fragment_popupdialog, container);

            btnNegative = (Button) view.findViewById(R.id.tv_popup_negitive);
            // If no listener was set beforehand, the button gets a null listener and no click
            // action.
            btnNegative.setOnClickListener(mNegativeClickListener);
            btnNegative.setText(negative);

            btnPositive = (Button) view.findViewById(R.id.tv_popup_positive);
            btnPositive.setOnClickListener(mPositiveClickListener);
            btnPositive.setText(positive);

            tvDescription = (TextView) view.findViewById(R.id.tv_popup_description);
            tvDescription.setText(message);
            tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(title);

            if (type == TYPE_SINGLE) {
                btnNegative.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setNegativeClickListener(View.OnClickListener negativeClickListener) {
        this.mNegativeClickListener = negativeClickListener;
    }

    public void setPositiveClickListener(View.OnClickListener positiveClickListener) {
        this.mPositiveClickListener = positiveClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getArguments().getInt(BUNDLE_ARGS_TYPE);
        title = getArguments().getCharSequence(BUNDLE_ARGS_TITLE);
        message = getArguments().getCharSequence(BUNDLE_ARGS_MESSAGE);
        // The second argument is the fallback used when the key is absent. The three-argument
        // getInstance, for example, leaves out both button keys.
        positive = getArguments().getCharSequence(BUNDLE_ARGS_POSITIVE, getActivity().getString(R.string.okay));
        negative = getArguments().getCharSequence(BUNDLE_ARGS_NEGATIVE, getActivity().getString(R.string.cancel));

        // The progress type uses its own window style, and every other type uses PopupDialog.
        if (type == TYPE_PROGRESS) {
            setStyle(STYLE_NO_TITLE, R.style.ProgressDialogPopup);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
        }
    }
}
