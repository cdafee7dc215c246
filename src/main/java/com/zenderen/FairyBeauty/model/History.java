/*
 * Holds one history row as its caller builds it; the id, reference and creation time are read back
 * through getters.
 */
package com.zenderen.FairyBeauty.model;

/**
 * One recorded visit or redemption; created_on is "yyyy-MM-dd HH:mm:ss".
 */
public class History {
    private int id;
    private String ref;
    private String created_on;
    private String name;

    public History(int id, String ref, String created_on, String name) {
        this.id = id;
        this.ref = ref;
        this.created_on = created_on;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getRef() {
        return ref;
    }

    public String getCreated_on() {
        return created_on;
    }
}
