/*
 * Report record that the map clustering library can place as a marker and that can travel between
 * Android components as a Parcelable. The public constructor fills every field. The Parcel
 * constructor and writeToParcel form a pair that must stay in step field for field, because a
 * Parcel is read back in exactly the order it was written. getPosition feeds the clusterer, and
 * toString gives the title for text displays.
 */
package com.alsavio.jalankita.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Report implements ClusterItem, Parcelable {
    private long mId;
    private String mReportId;
    private String mUserId;
    private String mLocation;
    private double mLatitude;
    private double mLongitude;
    private String mDevice;
    private String mImage;
    private String mFileUri;
    private String mFilePath;
    private String mTitle;
    private String mDescription;
    private String mDatetime;
    private Categories mCategories;
    private Violations mViolations;
    private Responses mResponses;
    private String plat_no;
    private boolean mIsRead;

    private String addTest;

    /**
     * Reads in the same order writeToParcel writes: id, report id, user id, location, latitude,
     * longitude, device, title, description, plate, read flag, datetime, image, file URI, file
     * path. Adding a field means adding it at the same position in both methods.
     */
    protected Report(Parcel in) {
        mId = in.readLong();
        mReportId = in.readString();
        mUserId = in.readString();
        mLocation = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mDevice = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        plat_no = in.readString();
        // The read flag travels as one byte, 1 for true and 0 for false, matching the write below.
        mIsRead = in.readByte() != 0;
        mDatetime = in.readString();
        mImage = in.readString();
        mFileUri = in.readString();
        mFilePath = in.readString();
    }

    /**
     * Android uses this creator to rebuild reports from a Parcel and to size arrays of them.
     */
    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    public Report(long id, String report_id, String user_id, String location, double latitude, double longitude,
                  String device, String image, String title, String description, String datetime,
                  Categories categories, String plat, Violations violations, Responses responses, boolean isRead,
                  String fileUri, String filePath) {
        this.mId = id;
        this.mReportId = report_id;
        this.mUserId = user_id;
        this.mLocation = location;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mDevice = device;
        this.mImage = image;
        this.mTitle = title;
        this.mDescription = description;
        this.mDatetime = datetime;
        this.mCategories = categories;
        this.mViolations = violations;
        this.plat_no = plat;
        this.mResponses = responses;
        this.mIsRead = isRead;
        this.mFileUri = fileUri;
        this.mFilePath = filePath;
    }

    public Responses getResponses() {
        return mResponses;
    }

    public long getId() {
        return mId;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDatetime() {
        return mDatetime;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setReportId(String id) {
        mReportId = id;
    }

    public String getReportId() {
        return mReportId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getLocation() {
        return mLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getImage() {
        return mImage;
    }

    public String getFileUri() {
        return mFileUri;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public Categories getCategories() {
        return mCategories;
    }

    public Violations getViolations() {
        return mViolations;
    }

    public String getTest() {
        return addTest;
    }

    public String getPlatNo() {
        return plat_no;
    }

    /**
     * Formats the device's current time, not the stored datetime, as year-month-day
     * hour:minute:second in the default locale. A new formatter is made on each call.
     */
    public String getTanggal() {
        //set format Tanggal
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //get current date time
        Date date = new Date();
        //now date formatting
        return dateFormat.format(date);
    }

    /**
     * Clusters and markers read the location through this, and a new LatLng is built from the
     * stored latitude and longitude on each call.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(this.mLatitude, this.mLongitude);
    }

    /**
     * Returns only the title, so anything that calls toString shows the title, and a null title
     * gives null.
     */
    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mReportId);
        dest.writeString(mUserId);
        dest.writeString(mLocation);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mDevice);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(plat_no);
        // Parcel has no boolean write used here, so true becomes 1 and false becomes 0 in a single
        // byte.
        dest.writeByte((byte) (mIsRead ? 1 : 0));
        dest.writeString(mDatetime);
        dest.writeString(mImage);
        dest.writeString(mFileUri);
        dest.writeString(mFilePath);
    }
}
