package com.selvivio.directory.app.model.Guide;

import java.util.ArrayList;

/**
 * One page of the help guide, read by Gson from the help_en.txt / help_ar.txt assets.
 */
public class Guide {

    private String pageTitle = "";
    private ArrayList<Content> content = new ArrayList<>();

    public String getPageTitle() {
        return pageTitle;
    }

    public ArrayList<Content> getContent() {
        return content;
    }
}
