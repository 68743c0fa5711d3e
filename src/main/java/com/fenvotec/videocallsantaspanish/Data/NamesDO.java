/*
 * Plain mutable holder with one getter and setter per field and no checks; name is null and count
 * is 0 until set.
 */
package com.fenvotec.videocallsantaspanish.Data;

/**
 * The DynamoDB item of a requested name: the name and how many times it was requested.
 */
public class NamesDO {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
