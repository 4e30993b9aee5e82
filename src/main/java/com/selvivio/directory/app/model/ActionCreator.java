/*
 * Holds an id, name, type and small image path as strings, each filled through its own setter.
 */
package com.selvivio.directory.app.model;

public class ActionCreator {

    private String id;
    private String name;
    private String type;
    private String imagePathSmall;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImagePathSmall(String imagePathSmall) {
        this.imagePathSmall = imagePathSmall;
    }
}
