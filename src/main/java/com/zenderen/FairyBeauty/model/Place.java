package com.zenderen.FairyBeauty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A shop; dist is its distance in km from where the list was asked for.
 */
public class Place {
    private int id;
    private String name;
    private String address;
    private String tel;
    private String map;
    private double lat;
    private double lng;
    private double dist;

    public Place(JSONArray array, int index) throws JSONException {
        this(array.getJSONObject(index));
    }

    public Place(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        address = json.getString("address");
        // The callers compare these with "", so an absent value is "".
        tel = json.isNull("tel") ? "" : json.getString("tel");
        map = json.isNull("map") ? "" : json.getString("map");
        lat = json.getDouble("lat");
        lng = json.getDouble("lng");
        dist = json.optDouble("dist", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getMap() {
        return map;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The distance to one decimal, e.g. "1.5".
     */
    public String getDistString() {
        return String.format(Locale.US, "%.1f", dist);
    }
}
