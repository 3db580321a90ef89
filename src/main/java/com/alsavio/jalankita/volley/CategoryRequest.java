/*
 * Fetches the category list from the server with a plain GET and hands the raw response text to
 * the caller's listener; newInstance is the only way to build one.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class CategoryRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.CATEGORY_REQUEST";

    public static CategoryRequest newInstance(Context context,
                                              Response.Listener<String> listener,
                                              Response.ErrorListener errorListener) {
        CategoryRequest request = new CategoryRequest(context, listener, errorListener);
        return request;
    }

    private CategoryRequest(Context context,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, UrlBuilder.getUrlCategory(context), listener, errorListener);

        // A 10-second first timeout and 3 retries; with the default backoff multiplier of 1 each
        // retry doubles the timeout, giving attempts of 10, 20, 40 and 80 seconds.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);
    }
}
