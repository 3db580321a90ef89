/*
 * Backs a list of checkable categories for the add-report form. A boolean list, one entry per
 * category in the same order, holds the checked state. The checkbox listener keeps it in sync and,
 * on each change, shows AddReportActivityFragment's violation section only while a category with
 * id "6" is checked, then moves focus to AddReportActivityFragment.mNoKendaraan.
 * getCheckedCategory, anyCheked and setCheckedList read or replace that state.
 */
package com.alsavio.jalankita.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.alsavio.jalankita.AddReportActivityFragment;
import com.alsavio.jalankita.R;
import com.alsavio.jalankita.ViolationFragment;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickCategoryAdapter extends BaseAdapter{

    private ImageLoader mImageLoader;
    private final Context mContext;
    private final Categories mCategories;
    /**
     * Parallel to mCategories: entry i is the checked state of category i; setCheckedList replaces
     * it rather than editing it.
     */
    private ArrayList<Boolean> mIsCheckedList;

    public PickCategoryAdapter(Context context, Categories categories){
        mContext = context;
        mCategories = categories;
        mIsCheckedList = new ArrayList<>();
        for(int i=0; i< mCategories.size(); i++){
            mIsCheckedList.add(false);
        }
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int i) {
        return mCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Always 0, so item ids don't identify categories.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_pick_category, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cbCategory   = (CheckBox)convertView.findViewById(R.id.cbCategory);
            viewHolder.iVCategory   = (ImageView)convertView.findViewById(R.id.ivCategory);

            convertView.setTag(viewHolder);
        }

        mImageLoader        = VolleyUtil.getInstance(convertView.getContext().getApplicationContext()).getImageLoader();

        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        viewHolder.cbCategory.setText(getItem(position).getName());


        // The listener is bound to this row's position before setChecked runs, so the change
        // callback on a recycled view writes into this entry, not the position the view held
        // before.
        viewHolder.cbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsCheckedList.set(position, isChecked);
                // Violation section is shown only when category "6" is checked
                AddReportActivityFragment.llViolationAddReport.setVisibility(View.GONE);
                // The section is hidden first and shown again if any checked category has that id,
                // so the result depends on the whole list, not only on the box just changed.
                for(Category obj : getCheckedCategory()){
                    if(obj.getCategoryId().equals("6")) AddReportActivityFragment.llViolationAddReport.setVisibility(View.VISIBLE);
                }
                AddReportActivityFragment.mNoKendaraan.requestFocus();
            }
        });

        // Restores this row's stored state; if it differs from the recycled view's state, the
        // listener above fires and reruns the visibility check.
        viewHolder.cbCategory.setChecked(mIsCheckedList.get(position));

        return convertView;
    }

    public ArrayList<Boolean> getCheckedList(){
        return mIsCheckedList;
    }

    /**
     * Returns a new list of the checked categories in list order; it is empty when none is
     * checked.
     */
    public Categories getCheckedCategory(){
        Categories categories = new Categories();
        for(int i=0; i<mIsCheckedList.size(); i++){
            if(mIsCheckedList.get(i)){
                categories.add(mCategories.get(i));
            }
        }
        return categories;
    }

    public boolean anyCheked(){
        for (Boolean isChecked : mIsCheckedList){
            if(isChecked) return true;
        }
        return false;
    }

    /**
     * Checks each category that the given list contains; the list view isn't notified, so rows
     * show the new state only when next bound.
     */
    public void setCheckedList(Categories categories){
        mIsCheckedList = new ArrayList<>();
        for(int i=0; i< mCategories.size(); i++){
            if(categories.contains(mCategories.get(i))){
                mIsCheckedList.add(true);
            }else{
                mIsCheckedList.add(false);
            }
        }
    }
    /**
     * Writes the bitmap compressed as JPEG at quality 70 into the app's files directory; a write
     * failure is only logged and the File is returned anyway, so it may not exist.
     */
    private static File persistImage(Context context, Bitmap bitmap, String name) {
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, name + ".png");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("", "Error writing bitmap", e);
        }
        return imageFile;
    }

    public class ViewHolder{
        public ImageView iVCategory;
        public CheckBox cbCategory;
    }
    private void showViolationDialog(){
        ViolationFragment violationFragment = new ViolationFragment();
        FragmentManager supportFragmentManager = violationFragment.getFragmentManager();
        FragmentTransaction tx = supportFragmentManager.beginTransaction();
        tx.replace(R.id.lvViolation1, violationFragment);
        tx.commit();
        violationFragment.setCancelable(true);
        violationFragment.show(tx, "Pelanggaran");

        // Jalankan Fragment Pelanggaran //
    }




}
