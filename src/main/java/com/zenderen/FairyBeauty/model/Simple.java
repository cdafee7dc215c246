package com.zenderen.FairyBeauty.model;

/**
 * An id with a name, as the country and state choosers list them.
 */
public class Simple {
    private int id;
    private String name;

    public Simple(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
