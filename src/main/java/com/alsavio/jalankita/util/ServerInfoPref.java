/*
 * Process-wide holder for the server address and document root, stored in a private
 * SharedPreferences file. One instance is created on the first getServerInfoPref call and reused
 * after that. The static helpers each fetch that instance and delegate to its getters and setters.
 * Reads fall back to default values from string resources when no value has been saved.
 */
package com.alsavio.jalankita.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavio.jalankita.R;

public class ServerInfoPref {
    private static ServerInfoPref sServerInfoPref;
    private Context mContext;
    private SharedPreferences mSharedPref;

    /**
     * Keeps the Context from the first caller for as long as the process lives, because the
     * singleton is never replaced.
     */
    private ServerInfoPref(Context context) {
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(mContext.getString(R.string.server_info_sp_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads racing on first use cannot build two instances. The context
     * passed on later calls is ignored.
     */
    public static synchronized ServerInfoPref getServerInfoPref(Context context) {
        if (sServerInfoPref == null) {
            sServerInfoPref = new ServerInfoPref(context);
        }

        return sServerInfoPref;
    }

    public static String getIpAddress(Context context) {
        ServerInfoPref serverInfoPref = ServerInfoPref.getServerInfoPref(context);
        return serverInfoPref.getIpAddress();
    }

    public static String getDocRoot(Context context) {
        ServerInfoPref serverInfoPref = ServerInfoPref.getServerInfoPref(context);
        return serverInfoPref.getDocRoot();
    }

    public String getIpAddress() {
        return mSharedPref.getString(mContext.getString(R.string.server_info_ip_address_key),
                mContext.getString(R.string.server_info_ip_address_default_value));
    }

    public String getDocRoot() {
        return mSharedPref.getString(mContext.getString(R.string.server_info_doc_root_key),
                mContext.getString(R.string.server_info_doc_root_default_value));
    }

    /**
     * apply writes in the background, but later reads through the same preferences object already
     * see the new value.
     */
    public void setDocRoot(final String docRoot) {
        mSharedPref.edit().putString(mContext.getString(R.string.server_info_doc_root_key), docRoot).apply();
    }

    public static void saveIpAddress(Context context, String ipAddress) {
        ServerInfoPref serverInfoPref = ServerInfoPref.getServerInfoPref(context);
        serverInfoPref.setIpAddress(ipAddress);
    }

    public static void saveDocRoot(Context context, String docRoot) {
        ServerInfoPref serverInfoPref = ServerInfoPref.getServerInfoPref(context);
        serverInfoPref.setDocRoot(docRoot);
    }

    public void setIpAddress(final String ipAddress) {
        mSharedPref.edit().putString(mContext.getString(R.string.server_info_ip_address_key), ipAddress).apply();
    }
}
