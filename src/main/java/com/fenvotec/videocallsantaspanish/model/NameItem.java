/*
 * An immutable wrapper that stores one display name and returns it as given.
 */
package com.fenvotec.videocallsantaspanish.model;

/**
 * One row of the name-variant list: the name as shown.
 */
public class NameItem {

    private final String name;

    public NameItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
