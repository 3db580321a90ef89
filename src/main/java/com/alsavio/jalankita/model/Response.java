/*
 * Reply record tied to a report, built from plain values or from a JSON object with id,
 * replied_by, datetime and message keys.
 */
package com.alsavio.jalankita.model;

import org.json.JSONObject;

public class Response {
    private long mId;
    private String mRepliedBy;
    private String mMessage;
    private String mDatetime;

    public Response(long id, String replied_by, String datetime, String message) {
        mId = id;
        mRepliedBy = replied_by;
        mDatetime = datetime;
        mMessage = message;
    }

    /**
     * Throws when a key is missing. Long.parseLong throws NumberFormatException when id is not a
     * decimal whole number: 12 parses, but 12a does not.
     */
    public Response(JSONObject jsonObject) throws Exception {
        mId = Long.parseLong(jsonObject.getString("id"));
        mRepliedBy = jsonObject.getString("replied_by");
        mDatetime = jsonObject.getString("datetime");
        mMessage = jsonObject.getString("message");
    }

    public long getId() {
        return mId;
    }

    public String getRepiedBy() {
        return mRepliedBy;
    }

    public String getDatetime() {
        return mDatetime;
    }

    public String getMessage() {
        return mMessage;
    }
}
