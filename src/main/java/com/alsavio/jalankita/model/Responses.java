/*
 * List of Response objects that converts to and from a JSON array, with one object per reply in
 * list order.
 */
package com.alsavio.jalankita.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Responses extends ArrayList<Response> {

    /**
     * Writes id as a number and the other three fields as strings, under the same keys the
     * Response JSON constructor reads.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Response response : this) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", response.getId());
            jsonObject.put("replied_by", response.getRepiedBy());
            jsonObject.put("message", response.getMessage());
            jsonObject.put("datetime", response.getDatetime());

            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * An entry that fails to parse is skipped with a printed stack trace. An array of three
     * entries with one bad entry gives a list of two.
     */
    public static Responses getResponses(JSONArray jsonArray) {
        Responses responses = new Responses();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Response response = new Response(jsonArray.getJSONObject(i));
                responses.add(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responses;
    }
}
