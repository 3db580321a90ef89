/*
 * Stores the signed-in user's id and email in the same preferences file that ServerInfoPref uses,
 * under separate keys. login saves both values, and logout overwrites both with empty strings. The
 * getters return an empty string when nothing is saved, so an empty value means no session.
 */
package com.alsavio.jalankita.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavio.jalankita.R;

public class SessionBuilder {
    private static SessionBuilder sSessionPref;
    private final Context mContext;
    private final SharedPreferences mSharedPref;

    /**
     * The constructor is public, so callers can make extra instances besides the shared one, and
     * all of them read and write the same file.
     */
    public SessionBuilder(Context context) {
        this.mContext = context;
        mSharedPref = mContext.getSharedPreferences(mContext.getString(R.string.server_info_sp_file_key), Context.MODE_PRIVATE);
    }

    public static synchronized SessionBuilder getSessionBuilder(Context context) {
        if (sSessionPref == null) {
            sSessionPref = new SessionBuilder(context);
        }

        return sSessionPref;
    }

    public String getUserId() {
        return mSharedPref.getString(
                mContext.getString(R.string.session_user_id_key), "");
    }

    public String getEmail() {
        return mSharedPref.getString(
                mContext.getString(R.string.session_email_key), "");
    }

    public void saveUserId(final String userId) {
        this.mSharedPref.edit()
                .putString(mContext.getString(R.string.session_user_id_key), userId)
                .apply();
    }

    public void saveEmail(final String email) {
        this.mSharedPref.edit()
                .putString(mContext.getString(R.string.session_email_key), email)
                .apply();
    }

    /**
     * Makes two separate edits, user id first, and each edit is applied on its own.
     */
    public void login(final String userId, final String email) {
        saveUserId(userId);
        saveEmail(email);
    }

    public void logout() {
        saveEmail("");
        saveUserId("");
    }
}
