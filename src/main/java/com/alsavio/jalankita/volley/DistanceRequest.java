/*
 * Asks the Distance Matrix service for distances between the given origin and destination
 * coordinates. It posts jsonRequest as the body and hands the parsed JSON reply to the listener.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DistanceRequest extends JsonObjectRequest {
    private static final String TAG = DistanceRequest.class.getSimpleName();

    public DistanceRequest(final Context context,
                           final String latLngOrigins,
                           final String latLngDestinations,
                           final JSONObject jsonRequest,
                           final Response.Listener<JSONObject> listener,
                           final Response.ErrorListener errorListener) {
        // UrlBuilder builds the URL, including the API key, and inserts origins and destinations
        // without encoding them.
        super(Method.POST,
                UrlBuilder.getUrlDistance(context, latLngOrigins, latLngDestinations),
                jsonRequest,
                listener,
                errorListener);

        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tagged with the simple class name, so cancelling through the queue needs that exact
        // string.
        setTag(TAG);

    }
}
