/*
 * Drives an expandable inbox of reports. Each group row shows the title, time and a response-count
 * badge, and its single child shows the description and a nested list of responses. Rendering a
 * group reads its read state from the report table. Rendering it expanded marks the report read in
 * the database and passes the new state to the host through OnUpdateInbox, which the context given
 * to the constructor must implement.
 */
package com.alsavio.jalankita.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.R;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Response;

/**
 * Expandable inbox with one group per report. Each group has one child, which shows the report
 * and the list of all its responses.
 */
public class InboxAdapter extends BaseExpandableListAdapter {
    private static final String TAG = InboxAdapter.class.getSimpleName();
    /**
     * Report list shared with the caller; group positions index straight into it.
     */
    private final Reports mReports;
    private final OnUpdateInbox mListener;

    /**
     * Application context, so inflation and database access don't hold the host; the host itself
     * is kept only as mListener.
     */
    private Context mContext;

    public InboxAdapter(Context context, Reports reports) {
        mContext = context.getApplicationContext();
        mReports = reports;

        // Throws ClassCastException if the context does not implement OnUpdateInbox.
        mListener = (OnUpdateInbox)context;
    }

    @Override
    public int getGroupCount() {
        return mReports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every report has exactly one child row, which holds its whole response list in a nested
        // ListView.
        return 1;
    }

    @Override
    public Report getGroup(int groupPosition) {
        return mReports.get(groupPosition);
    }

    @Override
    public Response getChild(int groupPosition, int childPosition) {
        // Returns the response at childPosition; with one child per group, this is the first
        // response.
        return getGroup(groupPosition).getResponses().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mReports.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if(null == view) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_inbox, viewGroup, false);

            HolderViewGroup holderView = new HolderViewGroup();
            holderView.rlNotif      = (RelativeLayout)view.findViewById(R.id.rlNotif);
            holderView.civBlue      = (ImageView) view.findViewById(R.id.civBlue);
            holderView.civRed       = (ImageView) view.findViewById(R.id.civRed);
            holderView.ivArrow      = (ImageView) view.findViewById(R.id.ivArrow);
            holderView.tvAmount     = (TextView)view.findViewById(R.id.tvAmmountInbox);
            holderView.tvTime       = (TextView)view.findViewById(R.id.tvTime);
            holderView.tvTitle      = (TextView)view.findViewById(R.id.tvTitle);

            view.setTag(holderView);
        }

        HolderViewGroup holderView = (HolderViewGroup)view.getTag();

        Report report       = getGroup(groupPosition);
        holderView.tvTitle.setText(report.getTitle());
        holderView.tvTime.setText(report.getDatetime());
        // Read state comes from the database by report id, not from the Report object, so it
        // reflects updates made by earlier expansions.
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        ReportContract reportContract = new ReportContract();
        boolean isRead = reportContract.IsRead(db, report.getReportId());
        if(isExpanded){
            holderView.ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            // Runs on every bind of an expanded group, not only the first expansion; the state is
            // read back after the update, so the host receives the stored value.
            int chagedRow = reportContract.updateRead(db, report.getReportId(), true);
            isRead = reportContract.IsRead(db, report.getReportId());
            mListener.updateInbox(report, isRead);
            Log.d(TAG, "Total changed row="+chagedRow + " is read:"+isRead);
        }
        else{
            holderView.ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        // The badge appears only for reports with responses: red marks unread, blue marks read,
        // and the number is the response count.
        if(report.getResponses().size() > 0) {

            holderView.rlNotif.setVisibility(View.VISIBLE);

            if(isRead) {
                holderView.civRed.setVisibility(View.GONE);
                holderView.civBlue.setVisibility(View.VISIBLE);
            } else {
                holderView.civRed.setVisibility(View.VISIBLE);
                holderView.civBlue.setVisibility(View.GONE);
            }

            // Concatenating with "" makes the count text; passing the int alone would be taken as
            // a string resource id.
            holderView.tvAmount.setText(""+report.getResponses().size());

        } else {
            holderView.rlNotif.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if(null == view) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_inbox_expanded, viewGroup, false);

            HolderViewChild holderView = new HolderViewChild();
            holderView.tvTitle          = (TextView)view.findViewById(R.id.tvTitle);
            holderView.tvDescription    = (TextView)view.findViewById(R.id.tvDescription);
            holderView.lvResponse       = (ListView)view.findViewById(R.id.lvResponse);

            view.setTag(holderView);
        }

        HolderViewChild holderView = (HolderViewChild)view.getTag();

        Report report = getGroup(groupPosition);
        holderView.tvTitle.setText(report.getTitle());
        holderView.tvDescription.setText(report.getDescription());
        // A new ResponseAdapter is built on every bind, so the nested list always shows this
        // report's current responses.
        holderView.lvResponse.setAdapter(new ResponseAdapter(mContext, report.getResponses()));

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Implemented by the host context; called from getGroupView with the report and its read state
     * after it was marked read.
     */
    public interface OnUpdateInbox{
        public void updateInbox(Report report, boolean isRead);
    }

    public class HolderViewGroup{
        public RelativeLayout rlNotif;
        public ImageView civBlue;
        public ImageView civRed;
        public ImageView ivArrow;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvAmount;
    }

    public class HolderViewChild{
        public TextView tvTitle;
        public TextView tvDescription;
        public ListView lvResponse;
    }
}
