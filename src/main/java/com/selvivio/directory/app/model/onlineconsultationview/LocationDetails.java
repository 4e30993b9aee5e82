/*
 * Holds a doctor's image and Arabic and English name and specialty; the snake_case field names are
 * the keys Gson matches, and each starts as an empty string.
 */
package com.selvivio.directory.app.model.onlineconsultationview;

/**
 * The doctor of a consultation, read by Gson from consultation_info.location.
 */
public class LocationDetails {
    String image = "";
    String name_ar = "";
    String name_en = "";
    String specialty_ar = "";
    String specialty_en = "";

    public String getImage() {
        return image;
    }

    public String getNameAr() {
        return name_ar;
    }

    public String getNameEn() {
        return name_en;
    }

    public String getSpecialtyAr() {
        return specialty_ar;
    }

    public String getSpecialtyEn() {
        return specialty_en;
    }
}
