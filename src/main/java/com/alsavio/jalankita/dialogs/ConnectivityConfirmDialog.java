/*
 * Yes/no confirmation dialog that reports a yes back to its hosting activity. onAttach casts the
 * activity to AlertPositiveListener and keeps it. The positive button's listener calls
 * onConfirmUpload on that kept reference, and onCreateDialog builds the dialog from string
 * resources. The cast in onAttach must run before any button click, and the fragment lifecycle
 * gives that order.
 */
package com.alsavio.jalankita.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alsavio.jalankita.R;

public class ConnectivityConfirmDialog extends DialogFragment {
    AlertPositiveListener alertPositiveListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            alertPositiveListener = (AlertPositiveListener) activity;
        } catch (ClassCastException e) {
            // A host activity that lacks the interface fails at attach time rather than when the
            // user taps yes.
            throw new ClassCastException(activity.toString() + "must implement AlertPositiveListener");
        }
    }

    public interface AlertPositiveListener {
        void onConfirmUpload();
    }

    // Positive on click listener
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertPositiveListener.onConfirmUpload();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getText(R.string.label_confirmation));
        b.setMessage(getText(R.string.label_confirma_connect));

        b.setPositiveButton(getText(R.string.action_yes), positiveListener);
        // No listener here, so tapping no only dismisses the dialog and never calls back.
        b.setNegativeButton(getText(R.string.action_no), null);

        AlertDialog d = b.create();
        return d;
    }
}
