/*
 * Holds one banner's text, color, url and size strings, all given together to the single
 * constructor and read back through getters. CountryCode keeps a list of these.
 */
package com.selvivio.directory.app.model.country;

public class BannerInfo {
    private String font;
    private String text;
    private String color;
    private String url;
    private String size;

    public BannerInfo(String text, String color, String url, String size) {
        this.text = text;
        this.color = color;
        this.url = url;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public String getFont() {
        return font;
    }

    public String getSize() {
        return size;
    }
}
