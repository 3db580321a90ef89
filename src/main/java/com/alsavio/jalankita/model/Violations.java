/*
 * List of Violation objects that converts to and from a JSON array, with one object per violation
 * in list order.
 */
package com.alsavio.jalankita.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Violations extends ArrayList<Violation> {

    /**
     * Also writes jp_aktif, but reading the array back with getViolations does not use it, so
     * every rebuilt entry is active.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Violation violation : this) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jp_id", violation.getViolationId());
            jsonObject.put("jp_nama", violation.getViolationName());
            jsonObject.put("jp_denda", violation.getViolationPay());
            jsonObject.put("jp_aktif", violation.getViolationActive());

            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * An entry that fails to parse is dropped and the loop moves on. An array of four entries with
     * one bad entry gives three.
     */
    public static Violations getViolations(JSONArray jsonArray) {
        Violations violations = new Violations();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Violation violation = new Violation(jsonArray.getJSONObject(i));
                violations.add(violation);
            } catch (JSONException e) {
                e.getMessage();
            }
        }

        return violations;
    }
}
