/*
 * Holds a country's id with its Arabic and English names. The language code given to the
 * constructor cannot be changed later and selects the name toString returns.
 */
package com.selvivio.directory.app.model.country;

public class InsuranceCountry {
    private String countryId;
    private String countryArabic;
    private String countryEnglish;
    private String lang;

    public InsuranceCountry(String countryId, String countryArabic, String countryEnglish, String lang) {
        this.countryId = countryId;
        this.countryArabic = countryArabic;
        this.countryEnglish = countryEnglish;
        this.lang = lang;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryArabic() {
        return countryArabic;
    }

    public void setCountryArabic(String countryArabic) {
        this.countryArabic = countryArabic;
    }

    public String getCountryEnglish() {
        return countryEnglish;
    }

    public void setCountryEnglish(String countryEnglish) {
        this.countryEnglish = countryEnglish;
    }

    @Override
    public String toString() {
        // Only an exact "ar" picks countryArabic; every other code, for example "en" or "Ar",
        // picks countryEnglish. A null lang throws NullPointerException here.
        return (lang.equals("ar") ? countryArabic : countryEnglish);
    }
}
