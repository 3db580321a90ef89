/*
 * Shows a report's responses as rows of author, time and message, reusing inflated rows through a
 * view holder kept in the view tag.
 */
package com.alsavio.jalankita.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsavio.jalankita.R;
import com.alsavio.jalankita.model.Response;
import com.alsavio.jalankita.model.Responses;

public class ResponseAdapter extends BaseAdapter{

    private final Context mContext;
    private final Responses mResponses;

    public ResponseAdapter(Context context, Responses responses){
        mContext = context;
        mResponses = responses;
    }

    @Override
    public int getCount() {
        return mResponses.size();
    }

    @Override
    public Response getItem(int i) {
        return mResponses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids come from each response's own id rather than its position.
        return mResponses.get(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows are inflated and their text fields looked up only when no recycled view is passed
        // in; later binds reuse the holder from the tag.
        if(null == view){
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_response, viewGroup, false);

            HolderView holderView = new HolderView();
            holderView.tvRepliedBy         = (TextView)view.findViewById(R.id.tvRepliedBy);
            holderView.tvDatetime           = (TextView)view.findViewById(R.id.tvTime);
            holderView.tvMessage            = (TextView)view.findViewById(R.id.tvMessage);

            view.setTag(holderView);
        }

        HolderView holderView = (HolderView)view.getTag();

        Response response          = getItem(position);
        // The author name is shown after a fixed "Replied by " prefix.
        holderView.tvRepliedBy.setText("Replied by " + response.getRepiedBy());
        holderView.tvDatetime.setText(response.getDatetime());
        holderView.tvMessage.setText(response.getMessage());

        return view;
    }

    public class HolderView{
        public TextView tvRepliedBy;
        public TextView tvDatetime;
        public TextView tvMessage;
    }
}
