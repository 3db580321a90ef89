/*
 * Immutable category record built either from plain values or from a JSON object with category_id,
 * name and icon keys.
 */
package com.alsavio.jalankita.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String mId;
    private String mName;
    private String mIcon;

    public Category(String id, String name, String icon) {
        this.mId = id;
        this.mName = name;
        this.mIcon = icon;
    }

    /**
     * getString throws JSONException when any of the three keys is missing, so no half-built
     * category is returned.
     */
    public Category(JSONObject jsonObject) throws JSONException {
        this.mId = jsonObject.getString("category_id");
        this.mName = jsonObject.getString("name");
        this.mIcon = jsonObject.getString("icon");
    }

    public String getCategoryId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }
}
