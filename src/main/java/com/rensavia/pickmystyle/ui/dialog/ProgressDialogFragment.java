/*
 * Progress dialog that delegates to an inner TYPE_PROGRESS GenericDialogFragment built in the
 * constructor. show and dismiss act on that inner dialog, not on this fragment. If the normal call
 * throws, show commits a transaction that allows state loss and dismiss uses
 * dismissAllowingStateLoss.
 */
package com.rensavia.pickmystyle.ui.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ProgressDialogFragment extends GenericDialogFragment {

    private GenericDialogFragment mDialog;

    public ProgressDialogFragment() {
        super();
        mDialog = GenericDialogFragment.getInstance(null, null, TYPE_PROGRESS);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            mDialog.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(mDialog, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            mDialog.dismissAllowingStateLoss();
        }
    }
}
