package com.alsavio.jalankita.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;

/**
 * The reports of one map cluster, a row each showing the report's title.
 */
public class ReportOnMapAdapter extends ArrayAdapter<Report> {

    public ReportOnMapAdapter(Context context, Reports reports) {
        super(context, android.R.layout.simple_list_item_1, reports);
    }
}
