package com.alsavio.jalankita;

import android.support.v4.app.DialogFragment;

/**
 * Dialog of violations, named only by PickCategoryAdapter.showViolationDialog.
 */
public class ViolationFragment extends DialogFragment {
}
