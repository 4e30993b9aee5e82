/*
 * Holds a blood group's numeric id and Arabic name, settable only through setters.
 */
package com.selvivio.directory.app.model.phr;

public class BloodGroup {

    private int id;
    private String arabicName;

    public void setId(int id) {
        this.id = id;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }
}
