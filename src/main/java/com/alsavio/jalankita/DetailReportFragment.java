/*
 * Shows one Report as a custom dialog. newInstance stores the report in the arguments, onCreate
 * restores it and takes the shared Volley ImageLoader, and onCreateDialog builds the window
 * through createCostumDialog. That method fills the text views from the report, joins category and
 * violation names from their JSON arrays, sums the violation fines into one amount, and hides the
 * plate and fine rows when there is no plate number. The photo is fetched by URL through the
 * ImageLoader and rotated by the EXIF orientation found in the Volley cache before it is shown.
 * mReport and mImageLoader must both be set before the dialog is built.
 */
package com.alsavio.jalankita;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.volley.UrlBuilder;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class DetailReportFragment extends DialogFragment {
    private static final String TAG = DetailReportFragment.class.getSimpleName();
    private TextView mTitle, mTanggal, mJenPel, mTvInformation, mTvLocation, mNoPlat, mDenda, tvmJP, lblPlat, lblDenda;
    private Button mButtonOk;
    /**
     * Set by newInstance and again in onCreate; createCostumDialog, AlertCostumizeTest and
     * attachImage all dereference it without a null check.
     */
    private Report mReport;
    private ImageView mIvReport;
    /**
     * Shared loader taken from VolleyUtil in onCreate; createCostumDialog and AlertCostumizeTest
     * both call get on it, so neither may run before onCreate.
     */
    private ImageLoader mImageLoader;
    private static Resources resources;
    private TextView mCategory;

    /**
     * The report is also kept in the arguments, from which onCreate sets it again when the
     * fragment is recreated. createCostumDialog reads it without a null check, so instances must
     * be created here.
     */
    public static DetailReportFragment newInstance(Report report) {
        DetailReportFragment detailReportFragment = new DetailReportFragment();
        detailReportFragment.setReport(report);
        Bundle arguments = new Bundle();
        arguments.putParcelable("report", report);
        detailReportFragment.setArguments(arguments);

        return detailReportFragment;
    }

    @Override
    @SuppressLint("WrongViewCast")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        resources = Resources.getSystem();

        // The fragment lifecycle runs onCreate before onCreateDialog, so mReport and mImageLoader
        // are already set when the dialog is built here.
        return createCostumDialog();
    }

    /**
     * The decoded bitmap has no EXIF data, so the orientation is read from the downloaded file
     * that Volley keeps in its cache under the image URL; 1 (normal) when it is not there.
     */
    private int getOrientation(String url) throws IOException {
        // Corrupt or non-image bytes can make ExifInterface throw IOException, which the image
        // listener catches and answers with the no_image_69 placeholder.
        Cache.Entry original = VolleyUtil.getInstance(getContext().getApplicationContext())
                .getRequestQueue().getCache().get(url);
        return original == null ? ExifInterface.ORIENTATION_NORMAL
                : new ExifInterface(new ByteArrayInputStream(original.data))
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReport(getArguments().<Report>getParcelable("report"));

        mImageLoader = VolleyUtil
                .getInstance(getContext().getApplicationContext())
                .getImageLoader();
    }

    /**
     * Rotates whatever the image view currently draws, taken from its drawing cache, by an EXIF
     * orientation read by passing the image URL from UrlBuilder to ExifInterface as a file name;
     * any failure along the way is only logged and leaves the view as it was.
     */
    private void attachImage() {
        Matrix mMatrix = new Matrix();

        try {
            ExifInterface exif = new ExifInterface(UrlBuilder.getUrlImageDirectory(
                    getContext().getApplicationContext(),
                    mReport.getImage()));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only 90, 180 and 270 add a rotation; every other orientation value keeps the
            // identity matrix, so createBitmap returns an unrotated copy.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                mMatrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                mMatrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                mMatrix.postRotate(270);
            }
            Bitmap bmp = mIvReport.getDrawingCache();
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mMatrix, true);
            mIvReport.setImageBitmap(bmp);
        } catch (Exception e) {
            Log.d("Image", "ExifException");
            e.printStackTrace();
        }
    }

    private void setReport(Report report) {
        mReport =  report;
    }

    //ini buat date
    private String parseDateToddMMyyyy(String time) {
        // Turns a "yyyy-MM-dd HH:mm:ss" string into day, abbreviated month name and year with the
        // same time. Both formats use the default locale, so the month text follows the device
        // language. On a ParseException the stack trace is printed and null is returned, which
        // setText shows as empty text.
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    private Dialog createCostumDialog() {
        // The window size is a fraction of the screen: on a 1080x1920 display this gives 918 by
        // 854 pixels (1080*0.85 and 1920*0.445, truncated).
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.445);

        final Dialog dialog = new Dialog(getActivity(), R.style.CardView);
        // This content is replaced by dialogView further down. Every view below is looked up in
        // dialogView, not in this first inflation.
        dialog.setContentView(R.layout.fragment_detail_report);
        dialog.getWindow().setLayout(width, height);
        // The transparent colour is replaced at once by the rounded-corner drawable set next,
        // which is the background the window keeps.
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_corners));

        // set the custom dialog components - text, image and button

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_detail_report, null);
        dialog.setContentView(dialogView);

        mTvLocation = (TextView) dialogView.findViewById(R.id.tvLocation);
        mTvLocation.setText(mReport.getLocation());

        mTvInformation = (TextView) dialogView.findViewById(R.id.tvInformation);
        mTvInformation.setText(mReport.getDescription());

        mTanggal = (TextView) dialogView.findViewById(R.id.tvTanggal);
        mTanggal.setText(parseDateToddMMyyyy(mReport.getDatetime()));

        lblPlat =(TextView) dialogView.findViewById(R.id.lblNoPlat);
        mNoPlat = (TextView) dialogView.findViewById(R.id.tvNoPlat);
        mNoPlat.setText(mReport.getPlatNo());
        mCategory = (TextView) dialogView.findViewById(R.id.category);
        mDenda = (TextView) dialogView.findViewById(R.id.tvDenda);
        mJenPel = (TextView) dialogView.findViewById(R.id.lblJenPeg);
        lblDenda =(TextView) dialogView.findViewById(R.id.lblDenda);
        tvmJP = (TextView) dialogView.findViewById(R.id.tvJP);


        //hide plat no if empty
        if (TextUtils.isEmpty(mNoPlat.getText())) {
            int x = (int)(getResources().getDisplayMetrics().heightPixels*0.40700000000000003);
            dialog.getWindow().setLayout(width, x);
            mNoPlat.setVisibility(View.GONE);
            tvmJP.setVisibility(View.GONE);
            lblPlat.setVisibility(View.GONE);
            mDenda.setVisibility(View.GONE);
            mJenPel.setVisibility(View.GONE);
            lblDenda.setVisibility(View.GONE);

        }
        //Get Category and Denda
        try{

            // Any JSON error, or a null from either getter, ends this block at that point: text
            // already appended stays, and mDenda keeps its layout text because its setText runs
            // only after both loops.
            JSONArray data = mReport.getCategories().getJSONArray();
            JSONArray result = mReport.getViolations().getJSONArray();
            String[] mVal = new String[data.length()];
            String[] mRes = new String[result.length()];
            String[] mtot = new String[result.length()];

            // The first name gets a trailing space and later names a leading comma, so names A and
            // B read "A , B"; each piece is appended after any text the view already holds.
            for(int i = 0 ;i<data.length();i++){
                if(i>0) {
                    mVal[i] = ", " + data.getJSONObject(i).getString("name");
                }else {
                    mVal[i] = data.getJSONObject(i).getString("name") + " ";
                }
                mCategory.append(mVal[i]);
            }

            Double amount;
            Double x = 0.0;
            // Violation names join as "X, Y". Each jp_denda is read as a double, turned into a
            // string, parsed back and added to x, so fines 50000 and 100000 give 150000.0.
            for (int j=0;j<result.length();j++)
            {
                if(j>0) {
                    mRes[j] = ", " + result.getJSONObject(j).getString("jp_nama");
                } else  {
                    mRes[j] = result.getJSONObject(j).getString("jp_nama");
                }

                mtot[j] = result.getJSONObject(j).getDouble("jp_denda")+"";
                amount = Double.parseDouble(mtot[j]);
                x += amount;
                tvmJP.append(mRes[j]);

            }
            // Uses the default locale's digit grouping with at most three fraction digits, so
            // 150000.0 shows as "Rp. 150,000" in an English locale. An empty violations array
            // shows "Rp. 0".
            mDenda.setText("Rp. " + NumberFormat.getInstance().format(x));

        }catch(Exception e){
            System.out.println(e.getMessage());
        }

        mButtonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        // if button is clicked, close the custom dialog
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        mTitle.setText(mReport.getTitle());

        mIvReport = (ImageView) dialogView.findViewById(R.id.ivReport);
        try
        {
            // Volley's ImageLoader can call onResponse first with a null bitmap while the request
            // is still running. getWidth then throws, the catch below shows no_image_69, and the
            // later call carrying the downloaded bitmap replaces it.
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Matrix mMatrix = new Matrix();
                    try {
                        Bitmap mBitmap = response.getBitmap();
                        // A missing file or tag yields 1 (normal). That value, and any orientation
                        // other than 90, 180 or 270 (flips included), leaves the matrix as
                        // identity and the bitmap unrotated.
                        int orientation = getOrientation(response.getRequestUrl());
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            mMatrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            mMatrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            mMatrix.postRotate(270);
                        }
                        // A 90 or 270 turn swaps the sides, e.g. 400x300 becomes 300x400; filter
                        // true smooths the resampling.
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true); // rotating bitmap
                        mIvReport.setImageBitmap(mBitmap);
                    } catch (Exception e) {
                        Log.d("Image", "ExifException");
                        e.printStackTrace();
                        mIvReport.setImageResource(R.drawable.no_image_69);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download shows not_found, which differs from no_image_69, used when
                    // a bitmap arrived but could not be rotated.
                    mIvReport.setImageResource(R.drawable.not_found);
                }
            };
            // getOrientation later looks up the Volley cache under response.getRequestUrl, the URL
            // passed here.
            mImageLoader.get(UrlBuilder.getUrlImageDirectory(
                    getContext().getApplicationContext(),
                    mReport.getImage()), listener);
        }
        catch(Exception e)
        {
            e.getMessage();
        }
        dialog.show();
        return dialog;
    }

    /**
     * Builds an AlertDialog from the same layout with the same image loading. Unlike
     * createCostumDialog, it keeps the plate row and writes placeholder text when the plate number
     * is empty, and it adds an Ok button. That button's handler, like the layout button's, cancels
     * the fragment's dialog through getDialog.
     */
    private Dialog AlertCostumizeTest() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_detail_report, null);

        mIvReport = (ImageView) dialogView.findViewById(R.id.ivReport);
        try
        {
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Matrix mMatrix = new Matrix();
                    try {
                        Bitmap mBitmap = response.getBitmap();
                        int orientation = getOrientation(response.getRequestUrl());
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            mMatrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            mMatrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            mMatrix.postRotate(270);
                        }
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true); // rotating bitmap
                        mIvReport.setImageBitmap(mBitmap);
                    } catch (Exception e) {
                        Log.d("Image", "ExifException");
                        e.printStackTrace();
                        mIvReport.setImageResource(R.drawable.no_image_69);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    mIvReport.setImageResource(R.drawable.not_found);
                }
            };
            mImageLoader.get(UrlBuilder.getUrlImageDirectory(
                    getContext().getApplicationContext(),
                    mReport.getImage()), listener);

            mTvLocation = (TextView) dialogView.findViewById(R.id.tvLocation);
            mTvLocation.setText(mReport.getLocation());

            mTvInformation = (TextView) dialogView.findViewById(R.id.tvInformation);
            mTvInformation.setText(mReport.getDescription());

            mTanggal = (TextView) dialogView.findViewById(R.id.tvTanggal);
            mTanggal.setText(parseDateToddMMyyyy(mReport.getDatetime()));

            lblPlat =(TextView) dialogView.findViewById(R.id.lblNoPlat);
            mNoPlat = (TextView) dialogView.findViewById(R.id.tvNoPlat);
            mNoPlat.setText(mReport.getPlatNo());
            mCategory = (TextView) dialogView.findViewById(R.id.category);
            mDenda = (TextView) dialogView.findViewById(R.id.tvDenda);




            //show placeholder if plat no is empty
            if (TextUtils.isEmpty(mNoPlat.getText())) {
                mNoPlat.setText("Tidak Ada");
            }


            //Get Category and Denda
            try{
                JSONArray data = mReport.getCategories().getJSONArray();
                JSONArray result = mReport.getViolations().getJSONArray();
                String[] mVal = new String[data.length()];
                String[] mRes = new String[result.length()];
                String[] mtot = new String[result.length()];

                for(int i = 0 ;i<data.length();i++){
                    if(i>0) {
                        mVal[i] = ", " + data.getJSONObject(i).getString("name");
                    }else {
                        mVal[i] = data.getJSONObject(i).getString("name") + " ";
                    }
                    mCategory.append(mVal[i]);
                }

                Double amount;
                Double x=0.0;
                for (int j=0;j<result.length();j++)
                {
                    mRes[j] = ", "+result.getJSONObject(j).getString("jp_nama");
                    // The string fine has its first character dropped and every comma removed
                    // before parsing, so a value such as "#1,500" becomes 1500.0.
                    mtot[j] = result.getJSONObject(j).getString("jp_denda").substring(1).replace(",","");
                    amount = Double.valueOf(mtot[j]);
                    x = amount;
                    mJenPel.append(mRes[j]);
                    mDenda.setText("Rp."+x);
                }


            }catch(Exception e){
                System.out.println(e.getMessage());
            }

            mButtonOk = (Button) dialogView.findViewById(R.id.buttonOk);
            // if button is clicked, close the custom dialog
            mButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().cancel();
                }
            });
            mTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            mTitle.setText(mReport.getTitle());

            builder.setView(dialogView)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getDialog().cancel();
                        }
                    });

        }
        catch(Exception e)
        {
            e.getMessage();
        }
        // Exceptions in the block above are dropped, so the builder can return a dialog with only
        // some views filled.
        return builder.create();
    }
}
