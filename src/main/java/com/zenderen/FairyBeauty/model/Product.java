/*
 * Reads one product from a JSON object: id, name, desc and pic.
 */
package com.zenderen.FairyBeauty.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private int id;
    private String name;
    private String desc;
    private String pic;

    /**
     * Every key is required: getInt and getString throw JSONException when one is absent, so the
     * caller never gets a partial Product.
     */
    public Product(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        desc = json.getString("desc");
        pic = json.getString("pic");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }
}
