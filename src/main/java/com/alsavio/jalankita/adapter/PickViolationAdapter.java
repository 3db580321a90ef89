/*
 * Backs a list of checkable violations in the same way as the category picker. A boolean list
 * parallel to the violations holds each row's checked state, and the checkbox listener writes into
 * it. getCheckedViolations, anyChecked and setCheckedList read or replace that state for the form
 * that hosts the list.
 */
package com.alsavio.jalankita.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alsavio.jalankita.R;
import com.alsavio.jalankita.model.Violation;
import com.alsavio.jalankita.model.Violations;

import java.util.ArrayList;

public class PickViolationAdapter extends BaseAdapter{

    private final Context mContext;
    private final Violations mViolations;
    /**
     * Entry i is the checked state of violation i; setCheckedList swaps in a new list.
     */
    private ArrayList<Boolean> mIsCheckedList;

    public PickViolationAdapter(Context context, Violations violations){
        mContext = context;
        mViolations = violations;
        mIsCheckedList = new ArrayList<>();
        for(int i=0; i<mViolations.size(); i++){
            mIsCheckedList.add(false);
        }
    }

    @Override
    public int getCount() {
        return mViolations.size();
    }

    @Override
    public Violation getItem(int i) {
        return mViolations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_pick_violation, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cbViolation  = (CheckBox)convertView.findViewById(R.id.cbViolation);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        viewHolder.cbViolation.setText(getItem(position).getViolationName());
        // Bound before setChecked so a recycled checkbox's change callback updates this position,
        // not the one the view showed earlier.
        viewHolder.cbViolation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsCheckedList.set(position, isChecked);
            }
        });

        viewHolder.cbViolation.setChecked(mIsCheckedList.get(position));

        return convertView;
    }

    public class ViewHolder{
        public CheckBox cbViolation;
    }

    public ArrayList<Boolean> getCheckedList(){
        return mIsCheckedList;
    }

    /**
     * Returns a new list of the checked violations in their original order; it is empty when
     * nothing is checked.
     */
    public Violations getCheckedViolations(){
        Violations violations = new Violations();
        for(int i=0; i<mIsCheckedList.size(); i++){
            if(mIsCheckedList.get(i)){
                violations.add(mViolations.get(i));
            }
        }
        return violations;
    }

    public boolean anyChecked() {
        for (Boolean isChecked : mIsCheckedList){
            if(isChecked) return true;
        }
        return false;
    }
    /**
     * Rebuilds the state from the given violations using contains; the list view isn't notified,
     * so rows update on their next bind.
     */
    public void setCheckedList(Violations violations){
        mIsCheckedList = new ArrayList<>();
        for(int i=0; i< mViolations.size(); i++){
            if(violations.contains(mViolations.get(i))){
                mIsCheckedList.add(true);
            }else{
                mIsCheckedList.add(false);
            }
        }
    }
}
