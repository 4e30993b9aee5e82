/*
 * Holds five campaign popup strings set once in the constructor; there are no setters, and values
 * are stored as given, null included.
 */
package com.selvivio.directory.app.util.components;

/**
 * Texts and images of the campaign popup sent with the start-up dialogs.
 */
public class CampaignPopup {

    private String image;
    private String header;
    private String description;
    private String footer;
    private String dialogImage;

    /**
     * All five parameters are Strings, so swapping two still compiles but shows the wrong text or
     * image.
     */
    public CampaignPopup(String image, String header, String description, String footer, String dialogImage) {
        this.image = image;
        this.header = header;
        this.description = description;
        this.footer = footer;
        this.dialogImage = dialogImage;
    }

    public String getImage() {
        return image;
    }

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

    public String getFooter() {
        return footer;
    }

    public String getDialogImage() {
        return dialogImage;
    }
}
