/*
 * Holds one reward: its id, title, picture, description, the points it requires and the points
 * already collected. It is built either from plain values or from a server JSON object. The JSON
 * is read in three separately guarded blocks, so a missing optional key does not lose the required
 * ones, and the reverse.
 */
package com.zenderen.FairyBeauty.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward {
    private int id;
    private String title;
    private int required_points;
    private int collected_points;
    private String pic;
    private int count;
    private String desc;

    public final String TAG = "RewardModel";

    /**
     * The argument order puts collected points before required points, in both value constructors.
     */
    public Reward(int id, String title, int collected_points, int required_points) {
        this.id = id;
        this.title = title;
        this.required_points = required_points;
        this.collected_points = collected_points;
    }

    public Reward(int id, String title, int collected_points, int required_points, String pic) {
        this.id = id;
        this.title = title;
        this.collected_points = collected_points;
        this.required_points = required_points;
        this.pic = pic;
    }

    /**
     * Keys read are id, name, pic and required_pts, then desc and collected_pts. In the first
     * block, a missing key stops the rest of that block. For example, if "pic" is absent, id and
     * title are set but pic stays null and required_points stays 0. A missing desc leaves it null,
     * and a missing collected_pts leaves it 0. Each exception is only printed.
     */
    public Reward(JSONObject response) {
        // REQUIRED PROPERTIES :
        try {
            this.id = response.getInt("id");
            this.title = response.getString("name");
            this.pic = response.getString("pic");
            this.required_points = response.getInt("required_pts");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // OPTIONAL PROPERTIES :
        try {
            this.desc = response.getString("desc");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.collected_points = response.getInt("collected_pts");
        } catch(JSONException ex) { ex.printStackTrace(); }

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRequired_points() {
        return required_points;
    }

    public void setRequired_points(int required_points) {
        this.required_points = required_points;
    }

    public int getCollected_points() {
        return collected_points;
    }

    public void setCollected_points(int collected_points) {
        this.collected_points = collected_points;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
