package com.alsavio.jalankita.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends ArrayList<Category> {

    /**
     * Writes each category with the keys the JSON constructor reads.
     */
    public JSONArray getJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Category category : this) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("category_id", category.getCategoryId());
            jsonObject.put("name", category.getName());
            jsonObject.put("icon", category.getIcon());

            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Entries that fail to parse are skipped, so the result may be shorter than the input.
     */
    public static Categories getCategories(JSONArray jsonArray) {
        Categories categories = new Categories();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                categories.add(new Category(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return categories;
    }
}
