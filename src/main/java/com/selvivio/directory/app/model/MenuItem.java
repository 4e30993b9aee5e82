/*
 * Holds one menu entry's title, two int drawable values and a selection flag, all mutable through
 * plain getters and setters.
 */
package com.selvivio.directory.app.model;

public class MenuItem {
    private String titleString = "";
    private int imageDrawable;
    private int stateDrawable;
    /**
     * Boxed Boolean starting at false; setIsSelected accepts null, after which getIsSelected
     * returns null.
     */
    private Boolean isSelected = false;

    /**
     * Replaces the "" default title with the given value, which may be null; the selection flag
     * keeps its false default.
     */
    public MenuItem(String titleString, int imageDrawable, int stateDrawable) {
        this.titleString = titleString;
        this.imageDrawable = imageDrawable;
        this.stateDrawable = stateDrawable;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean flag) {
        isSelected = flag;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getStateDrawable() {
        return stateDrawable;
    }

    public void setStateDrawable(int stateDrawable) {
        this.stateDrawable = stateDrawable;
    }
}
