/*
 * Shows a dialog with a title, a message and one OK button. newInstance stores both strings in the
 * fragment's arguments, and onCreateDialog reads them back, so a dialog that the fragment manager
 * rebuilds after recreation shows the same text.
 */
package com.pelrilor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogSupportFragment extends DialogFragment {

    public static AlertDialogSupportFragment newInstance(String title, String message) {
        AlertDialogSupportFragment fragment = new AlertDialogSupportFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the OK button means pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
