/*
 * The host activity supplies the listener by implementing the nested interface; onAttach casts the
 * context to it and the OK button calls it, leaving what happens next entirely to the activity.
 */
package com.alsavio.jalankita;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown once a report was sent or kept as a draft; OK hands on to the host activity.
 */
public class SuccessReportingFragment extends Fragment {
    private OnSuccessFragmentInteraction mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement OnSuccessFragmentInteraction,
        // so a wrong host fails at attach rather than on the first click.
        mListener = (OnSuccessFragmentInteraction) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success_reporting, container, false);
        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.ok();
            }
        });
        return view;
    }

    public interface OnSuccessFragmentInteraction {
        void ok();
    }
}
