package com.zenderen.FairyBeauty.model;

/**
 * One cell of the stamp card: pic 1 is stamped, 0 is empty.
 */
public class Stamp {
    private int id;
    private int pic;

    public Stamp(int id, int pic) {
        this.id = id;
        this.pic = pic;
    }

    public int getPic() {
        return pic;
    }
}
