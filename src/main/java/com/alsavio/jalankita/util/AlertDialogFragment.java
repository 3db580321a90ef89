/*
 * A Builder writes the message, button labels and listeners straight into a new fragment's fields,
 * and show() adds that fragment through the activity's support FragmentManager. Later,
 * onCreateDialog turns those fields into an AppCompat AlertDialog.
 */
package com.alsavio.jalankita.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a message and two buttons, shown through the activity's support FragmentManager.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * String resource ids, not text; onCreateDialog hands them to the AlertDialog builder's
     * resource-id setters.
     */
    private int mMessage;
    private int mPositiveLabel;
    private int mNegativeLabel;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(mPositiveLabel, mPositiveListener)
                .setNegativeButton(mNegativeLabel, mNegativeListener)
                .create();
    }

    public static class Builder {
        private final FragmentActivity mActivity;
        /**
         * One fragment per Builder; every setter writes into it, so all settings must be made
         * before show().
         */
        private final AlertDialogFragment mFragment = new AlertDialogFragment();

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder setMessage(int message) {
            mFragment.mMessage = message;
            return this;
        }

        /**
         * Goes through DialogFragment.setCancelable, so it governs dismissal by Back and outside
         * touches rather than a field read in onCreateDialog.
         */
        public Builder setCancelable(boolean cancelable) {
            mFragment.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int label, DialogInterface.OnClickListener listener) {
            mFragment.mPositiveLabel = label;
            mFragment.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int label, DialogInterface.OnClickListener listener) {
            mFragment.mNegativeLabel = label;
            mFragment.mNegativeListener = listener;
            return this;
        }

        public void show() {
            // The class's simple name is the tag, so findFragmentByTag with that name finds the
            // shown fragment.
            mFragment.show(mActivity.getSupportFragmentManager(), AlertDialogFragment.class.getSimpleName());
        }
    }
}
