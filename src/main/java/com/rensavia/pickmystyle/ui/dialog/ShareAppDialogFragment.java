/*
 * A popup with three buttons. The first opens the system share chooser with a Play Store link to
 * this app and records an analytics event, and the other two call Utils.remindLaterForShare with
 * true or false. Whatever button is pressed, the popup then closes.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

/**
 * Invites the user to share the app with friends, or to be reminded later, or not again.
 */
public class ShareAppDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_app, container);
        view.findViewById(R.id.btnShareApp).setOnClickListener(this);
        view.findViewById(R.id.btnRemindLater).setOnClickListener(this);
        view.findViewById(R.id.btnDontRemind).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareApp:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The link is built from the running package name, so a build with another
                // application id shares its own store page.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text,
                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(Intent.createChooser(share, getString(R.string.share_app_title)));
                // Logged when the chooser opens, whether or not the user actually shares.
                GAHelper.trackEvent(getActivity(), GAConstants.EVENT_SHARE_APP, GAConstants.ACTION_SHARE, "");
                break;
            case R.id.btnRemindLater:
                // Only the boolean passed to Utils.remindLaterForShare separates this button from
                // btnDontRemind.
                Utils.remindLaterForShare(true);
                break;
            case R.id.btnDontRemind:
                Utils.remindLaterForShare(false);
                break;
        }
        // Runs after each of the three buttons, so no click leaves the dialog open.
        dismiss();
    }
}
