/*
 * Resolves the launcher activity through a package manager query for ACTION_MAIN with
 * CATEGORY_LAUNCHER, builds it up to resumed and drains the main looper. It then prints the
 * activity title and a text outline of the visible view tree to standard output and asserts
 * nothing. print walks the tree depth first, skipping a hidden view together with everything
 * beneath it.
 */
package com.alsavio.jalankita;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: launches the launcher activity under Robolectric and prints what its
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.alsavio.jalankita");
        // Takes the first matching activity; with no match, get(0) throws.
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ") ==");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Fields print their hint and text, non-empty TextViews print their text with a Button tag
     * when they are buttons, and other clickable views with a content description print as
     * buttons; indent is passed on unchanged, so every line has the same prefix.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[field] " + field.getHint() + ": " + field.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println(indent + "[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
