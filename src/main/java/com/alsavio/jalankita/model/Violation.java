/*
 * Violation record holding id, name, pay and active values, built either from plain values or from
 * a JSON object keyed jp_id, jp_nama and jp_denda.
 */
package com.alsavio.jalankita.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Violation {

    private String mId;
    private String mName;
    private String mPay;
    private boolean mActive;

    public Violation(String id, String name, String pay, boolean active) {
        this.mId = id;
        this.mName = name;
        this.mPay = pay;
        this.mActive = active;
    }

    /**
     * Active is set to true for every parsed object, and any jp_aktif key in the JSON is not read.
     * A missing key throws JSONException.
     */
    public Violation(JSONObject jsonObject) throws JSONException {
        this.mId = jsonObject.getString("jp_id");
        this.mName = jsonObject.getString("jp_nama");
        this.mPay = jsonObject.getString("jp_denda");
        this.mActive = true;
    }

    public String getViolationId() {
        return mId;
    }

    public String getViolationName() {
        return mName;
    }

    public String getViolationPay() {
        return mPay;
    }

    public boolean getViolationActive() {
        return mActive;
    }
}
