/*
 * Adds two blocking dialog helpers to the base location utility class. Both build a non-cancelable
 * AlertDialogFragment on the given activity, so the user must tap a button. Both close the
 * activity when the negative button is tapped. askEnableProviders sends the positive tap to the
 * system location settings screen, while showMessageOKExit hands it to a caller-supplied listener.
 */
package com.alsavio.jalankita.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

public class LocationUtils extends fr.quentinklein.slt.LocationUtils {

    /**
     * Show a dialog (AlertDialog) to the user to enabled the location providers (GPS or Network).
     * @param context the activity
     * @param messageResource the message of the dialog
     * @param positiveLabelResource the positive button label
     * @param negativeLabelResource the negative button label
     */
    @UiThread
    public static void askEnableProviders(@NonNull final FragmentActivity context,
                                          @StringRes int messageResource, @StringRes int positiveLabelResource,
                                          @StringRes int negativeLabelResource) {
        new AlertDialogFragment.Builder(context)
                .setMessage(messageResource)
                .setCancelable(false)
                .setPositiveButton(positiveLabelResource, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the settings screen; the activity stays open, and nothing
                        // here rechecks the providers when the user returns.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(negativeLabelResource, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity passed in must be an AppCompatActivity, or this cast throws
                        // ClassCastException on the negative tap.
                        AppCompatActivity activity = (AppCompatActivity) context;
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Same non-cancelable shape as askEnableProviders, but what the positive tap does is left
     * wholly to okListener.
     */
    @UiThread
    public static void showMessageOKExit(@NonNull final FragmentActivity context, @StringRes int messageResource,
                                         @StringRes int positiveLabelResource, @StringRes int negativeLabelResource,
                                         DialogInterface.OnClickListener okListener)
    {
        new AlertDialogFragment.Builder(context)
                .setMessage(messageResource)
                .setCancelable(false)
                .setPositiveButton(positiveLabelResource, okListener)
                .setNegativeButton(negativeLabelResource, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same cast rule applies here: a FragmentActivity that is not an
                        // AppCompatActivity throws at this line.
                        AppCompatActivity activity = (AppCompatActivity) context;
                        activity.finish();
                    }
                })
                .show();
    }
}
