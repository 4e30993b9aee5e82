/*
 * Holds an insurance company's location id and its Arabic and English names. The language code
 * passed to the constructor has no setter and decides which name toString gives.
 */
package com.selvivio.directory.app.model.country;

public class InsuranceCompany {
    private String locationId;
    private String companyArabic;
    private String companyEnglish;
    private String lang;

    public InsuranceCompany(String locationId, String companyArabic, String companyEnglish, String lang) {
        this.locationId = locationId;
        this.companyArabic = companyArabic;
        this.companyEnglish = companyEnglish;
        this.lang = lang;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCompanyArabic() {
        return companyArabic;
    }

    public void setCompanyArabic(String companyArabic) {
        this.companyArabic = companyArabic;
    }

    public String getCompanyEnglish() {
        return companyEnglish;
    }

    public void setCompanyEnglish(String companyEnglish) {
        this.companyEnglish = companyEnglish;
    }

    @Override
    public String toString() {
        // The match is exact and case-sensitive: lang "ar" yields companyArabic, while any other
        // value, such as "en" or "AR", yields companyEnglish. equals is called on lang, so lang
        // must not be null.
        return (lang.equals("ar") ? companyArabic : companyEnglish);
    }
}
