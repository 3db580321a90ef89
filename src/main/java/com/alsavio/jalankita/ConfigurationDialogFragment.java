/*
 * Edits the server IP address and document root kept in ServerInfoPref; BaseActivity builds its
 * server URL from that IP. Both fields are pre-filled with the stored values. Save writes the
 * trimmed values only when both are non-empty, and Cancel closes the dialog.
 */
package com.alsavio.jalankita;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alsavio.jalankita.util.ServerInfoPref;

public class ConfigurationDialogFragment extends DialogFragment {

    /**
     * Both fields are assigned in onCreateDialog and then read by the Save listener and by
     * checkForm.
     */
    private EditText mEditTextIpAddress;
    private EditText mEditTextDocRoot;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View layout = inflater.inflate(R.layout.fragment_dialog_configuration, null);
        mEditTextIpAddress = (EditText) layout.findViewById(R.id.etIpAddress);
        mEditTextDocRoot = (EditText) layout.findViewById(R.id.etDocRoot);

        mEditTextIpAddress.setText(ServerInfoPref.getIpAddress(getContext()));
        mEditTextDocRoot.setText(ServerInfoPref.getDocRoot(getContext()));


        builder.setTitle(getString(R.string.title_dialog_configuration))
        		.setView(layout)
                .setPositiveButton(R.string.button_dialog_positive_save, new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   // AlertDialog closes on a button click either way. When checkForm fails,
            		   // the errors are set, nothing is saved, and the dialog still closes.
            		   if( checkForm() ){
            			   String ipAddress = mEditTextIpAddress.getText().toString().trim();
            			   String docRoot = mEditTextDocRoot.getText().toString().trim();

            			   ServerInfoPref.saveIpAddress(getContext(), ipAddress);
            			   ServerInfoPref.saveDocRoot(getContext(), docRoot);

                       }

            	   }
               })

               .setNegativeButton(R.string.button_dialog_negative_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       ConfigurationDialogFragment.this.getDialog().cancel();
                   }
               });
        return builder.create();
    }

    private boolean checkForm() {
    	// Lengths are taken after trimming, so a field holding only spaces, such as "   ", counts
    	// as empty.
    	int ipAddressLength = mEditTextIpAddress.getText().toString().trim().length();
    	int docRootLength = mEditTextDocRoot.getText().toString().trim().length();

		// Both fields are checked before returning, so both errors can appear at once instead of
		// stopping at the first.
		if (ipAddressLength == 0) {
			mEditTextIpAddress.setError("Ip address is empty");
		}

		if (docRootLength == 0) {
			mEditTextDocRoot.setError("Doc root is empty");
		}

		return (ipAddressLength > 0) && (docRootLength > 0);
    }

}
