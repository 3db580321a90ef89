package com.alsavio.jalankita.volley;

import android.content.Context;

import com.alsavio.jalankita.R;
import com.alsavio.jalankita.util.ServerInfoPref;

/**
 * Utilitas tautan URL.
 */
public class UrlBuilder {
    /**
     * Used for all server URLs through getProtocol; the distance URL hard-codes its own https
     * prefix.
     */
    private static final String HTTP = "http://";
    /**
     * Created on first use by getInstance and then shared; its Context is whichever one arrived
     * first.
     */
    private static UrlBuilder mInstance;
    private Context mCtx;

    private static String urlImageDirectory;

    /**
     * Builds the uploads/ URL for an image name; for example, "a.jpg" becomes the server base
     * followed by "uploads/a.jpg".
     */
    public static String getUrlImageDirectory(Context context, String param) {
        UrlBuilder instance = new UrlBuilder(context);
        return instance.getUrlImageDirectory(param);
    }

    public String getUrlImageDirectory(String param) {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "uploads/"
                + param;
        return URL;
    }

    /**
     * Uses the same base but appends param directly, so param must carry its own folder path
     * relative to the doc root.
     */
    public static String getImageIconCategory(Context context, String param) {
        UrlBuilder instance = new UrlBuilder(context);
        return instance.getCategoryImageIcon(param);
    }

    public String getCategoryImageIcon(String param) {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + param;
        return URL;
    }

    /**
     * Synchronized so that two threads cannot each create an instance; once the instance exists,
     * later Context arguments are ignored.
     */
    private static synchronized UrlBuilder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UrlBuilder(context);
        }
        return mInstance;
    }
    private UrlBuilder(Context context) {
        mCtx = context;
    }

    /**
     * Reads the key from string resources through the stored Context on each call.
     */
    private String getKey(){
        return mCtx.getString(R.string.server_key);
    }

    /**
     * The single place that sets the scheme for server URLs.
     */
    private String getProtocol() {
        return HTTP;
    }

    public static String getUrlDistance(Context context, String latLngOrigins, String latLngDestinations) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlDistance(latLngOrigins, latLngDestinations);
    }
    /**
     * origins and destinations are inserted without encoding, so callers must pass text that is
     * already valid in a query string.
     */
    protected String getUrlDistance(String latLngOrigins, String latLngDestinations) {
        String URL = "https://maps.googleapis.com/maps/api/distancematrix/json?"
                + "origins=" + latLngOrigins
                + "&destinations=" + latLngDestinations
                + "&key=" + getKey();

        return URL;
    }

    public static String getUrlLogin(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlLogin();
    }
    private String getUrlLogin() {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "apis/auth/login";
        return URL;
    }

    public static String getUrlRegister(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlRegister();
    }
    protected String getUrlRegister() {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "apis/auth/register";
        return URL;
    }

    public static String getUrlRegisterLive(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlRegisterLive();
    }

    protected String getUrlRegisterLive() {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "apis/auth/registerLive";
        return URL;
    }

    public static String getUrlForgotPassword(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlForgotPassword();
    }
    protected String getUrlForgotPassword() {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "apis/forgotpassword";
        return URL;
    }

    public static String getUrlUploadImage(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlUploadImage();
    }

    private String getUrlUploadImage() {
        String URL = getProtocol()
                + ServerInfoPref.getIpAddress(mCtx)
                + ServerInfoPref.getDocRoot(mCtx)
                + "apis/FileUpload/doUpload";
        return URL;
    }

    private String getUrlAddReport() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/report/addreport";
        return URL;
    }

    public static String getUrlAddReport(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlAddReport();
    }

    public static String getUrlCategory(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlCategory();
    }
    private String getUrlCategory() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/categoryrequest";
        return URL;
    }

    public static String getUrlViolation(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlViolation();
    }
    private String getUrlViolation() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/violationrequest";
        return URL;
    }

    public static String getUrlFetchReport(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlFetchtReport();
    }
    /**
     * Returns the base that ReportRequest extends with its own start and end query string.
     */
    public String getUrlFetchtReport() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/detailinfo";
        return URL;
    }

    public static String getUrlFetchInbox(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlFetchtInbox();
    }
    public String getUrlFetchtInbox() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/detailinbox";
        return URL;
    }

    public static String getUrlUpdateInbox(Context context) {
        UrlBuilder instance = getInstance(context);
        return instance.getUrlUpdateInbox();
    }

    private String getUrlUpdateInbox() {
        String URL = getProtocol() + ServerInfoPref.getIpAddress(mCtx) + ServerInfoPref.getDocRoot(mCtx) + "apis/updateinbox";
        return URL;
    }
}
