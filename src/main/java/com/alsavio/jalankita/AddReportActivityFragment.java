package com.alsavio.jalankita;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.adapter.PickCategoryAdapter;
import com.alsavio.jalankita.adapter.PickViolationAdapter;
import com.alsavio.jalankita.db.contract.CategoryContract;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.contract.ViolationContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violation;
import com.alsavio.jalankita.model.Violations;
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.AddReportRequest;
import com.alsavio.jalankita.volley.CategoryRequest;
import com.alsavio.jalankita.volley.UrlBuilder;
import com.alsavio.jalankita.volley.ViolationRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report form: photo, location text, description, categories and, for category "6", the
 * vehicle plate number and the violations.
 */
public class AddReportActivityFragment extends Fragment {
    /** The last fix of AddReportActivity's tracker. */
    public static Location mLastLocation;
    /** The violation section, shown by PickCategoryAdapter while category "6" is checked. */
    public static LinearLayout llViolationAddReport;
    public static EditText mNoKendaraan;

    private RequestQueue mRequestQueue;
    private EditText mEditTextLocation;
    private EditText mEditTextDescription;
    private ListView mListViewCategory;
    private ListView mListViewViolation;
    private PickCategoryAdapter mCategoryAdapter;
    private PickViolationAdapter mViolationAdapter;
    private String mFilePath;
    private String mFileUri;

    public AddReportActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = VolleyUtil.getInstance(getContext().getApplicationContext()).getRequestQueue();
        mFilePath = getActivity().getIntent().getStringExtra(MainActivity.EXTRA_FILE_PATH);
        mFileUri = getActivity().getIntent().getStringExtra(MainActivity.EXTRA_FILE_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_report, container, false);
        mEditTextLocation = (EditText) view.findViewById(R.id.etLocation);
        mEditTextDescription = (EditText) view.findViewById(R.id.etDescription);
        mListViewCategory = (ListView) view.findViewById(R.id.lvCategory);
        mListViewViolation = (ListView) view.findViewById(R.id.lvViolation1);
        llViolationAddReport = (LinearLayout) view.findViewById(R.id.llViolationAddReport);
        mNoKendaraan = (EditText) view.findViewById(R.id.etNoKendaraan);

        ImageView imageView = (ImageView) view.findViewById(R.id.ivReport);
        if (mFilePath != null && new File(mFilePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(mFilePath, options));
        }

        SQLiteDatabase db = getDatabase();
        showCategories(new CategoryContract().getCategories(db));
        showViolations(new ViolationContract().getViolations(db));
        fetchCategories();
        fetchViolations();
        return view;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(getContext().getApplicationContext(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    private void showCategories(Categories categories) {
        mCategoryAdapter = new PickCategoryAdapter(getActivity(), categories);
        mListViewCategory.setAdapter(mCategoryAdapter);
    }

    private void showViolations(Violations violations) {
        mViolationAdapter = new PickViolationAdapter(getActivity(), violations);
        mListViewViolation.setAdapter(mViolationAdapter);
    }

    /** Downloads the categories, stores them and shows them. */
    private void fetchCategories() {
        mRequestQueue.add(CategoryRequest.newInstance(getContext().getApplicationContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (!result.getString("status").equals("success") || !isAdded()) return;
                            Categories categories = Categories.getCategories(result.getJSONArray("data"));
                            CategoryContract contract = new CategoryContract();
                            SQLiteDatabase db = getDatabase();
                            for (Category category : categories) {
                                if (!contract.update(db, category)) contract.insert(db, category);
                            }
                            showCategories(categories);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null));
    }

    /** Downloads the violations, stores them and shows them. */
    private void fetchViolations() {
        mRequestQueue.add(ViolationRequest.newInstance(getContext().getApplicationContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (!result.getString("status").equals("success") || !isAdded()) return;
                            Violations violations = Violations.getViolations(result.getJSONArray("data"));
                            ViolationContract contract = new ViolationContract();
                            SQLiteDatabase db = getDatabase();
                            for (Violation violation : violations) {
                                if (!contract.update(db, violation)) contract.insert(db, violation);
                            }
                            showViolations(violations);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null));
    }

    /**
     * Marks each empty text field; false while one is empty, no category is checked or no fix is
     * known.
     */
    public boolean checkForm() {
        boolean valid = true;
        if (mEditTextLocation.getText().toString().trim().length() == 0) {
            mEditTextLocation.setError(getString(R.string.empty_location));
            valid = false;
        }
        if (mEditTextDescription.getText().toString().trim().length() == 0) {
            mEditTextDescription.setError(getString(R.string.empty_description));
            valid = false;
        }
        if (valid && !mCategoryAdapter.anyCheked()) {
            Toast.makeText(getActivity(), R.string.empty_category, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (valid && mLastLocation == null) {
            Toast.makeText(getActivity(), R.string.waiting_location, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /** The report as the form holds it; plate number and violations only for category "6". */
    private Report buildReport(String reportId, String fileUri, String filePath) {
        boolean violation = llViolationAddReport.getVisibility() == View.VISIBLE;
        String location = mEditTextLocation.getText().toString().trim();
        return new Report(0, reportId,
                SessionBuilder.getSessionBuilder(getContext().getApplicationContext()).getUserId(),
                location, mLastLocation.getLatitude(), mLastLocation.getLongitude(), Build.MODEL,
                new File(mFilePath).getName(), location,
                mEditTextDescription.getText().toString().trim(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                mCategoryAdapter.getCheckedCategory(),
                violation ? mNoKendaraan.getText().toString().trim() : "",
                violation ? mViolationAdapter.getCheckedViolations() : new Violations(),
                new Responses(), false, fileUri, filePath);
    }

    /** Sends the photo, then the report; the stored report takes the server's report_id. */
    @SuppressWarnings("deprecation")
    public void upload() {
        final Report report = buildReport(null, "", "");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(UrlBuilder.getUrlUploadImage(getContext().getApplicationContext()));
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                            new AndroidMultiPartEntity.ProgressListener() {
                                @Override
                                public void transferred(long num) {
                                }
                            });
                    entity.addPart("image", new FileBody(new File(mFilePath)));
                    post.setEntity(entity);
                    HttpResponse response = client.execute(post);
                    return response.getStatusLine().getStatusCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                if (statusCode == 200) {
                    sendReport(report);
                } else {
                    Toast.makeText(getActivity(), R.string.failed_report, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void sendReport(final Report report) {
        mRequestQueue.add(AddReportRequest.newInstance(getContext().getApplicationContext(),
                report.getUserId(), report.getDatetime(), report.getLocation(), report.getDescription(),
                Double.toString(report.getLatitude()), Double.toString(report.getLongitude()),
                report.getDevice(), report.getImage(), report.getCategories(), report.getPlatNo(),
                report.getViolations(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("status").equals("success")) {
                                report.setReportId(result.getString("report_id"));
                                new ReportContract().insert(getDatabase(), report);
                                showSuccess();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), R.string.failed_report, Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), R.string.failed_report, Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /** Keeps the report, with its photo's path and uri, as a draft to send later. */
    public void UploadToLokal() {
        try {
            new ReportDraftContract().insert(getDatabase(), buildReport("", mFileUri, mFilePath));
            showSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSuccess() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, new SuccessReportingFragment())
                .commit();
    }
}
