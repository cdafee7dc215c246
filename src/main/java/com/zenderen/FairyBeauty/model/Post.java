/*
 * Holds the fields of one news post as given to the constructor, with no parsing or checks;
 * getters hand them back unchanged, and desc and pic stay strings for the caller to render or
 * load.
 */
package com.zenderen.FairyBeauty.model;

/**
 * One news post; published_on is "yyyy-MM-dd HH:mm:ss".
 */
public class Post {
    private int id;
    private String title;
    private String desc;
    private String published_on;
    private String pic;

    public Post(int id, String title, String desc, String published_on, String pic) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.published_on = published_on;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPublished_on() {
        return published_on;
    }

    public String getPic() {
        return pic;
    }
}
