/*
 * Holds an int id with an Arabic and an English name, each filled through its own setter.
 */
package com.selvivio.directory.app.model;

public class CommonPhrElement {

    private int id;
    private String arabicName;
    private String englishName;

    public void setId(int id) {
        this.id = id;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }
}
