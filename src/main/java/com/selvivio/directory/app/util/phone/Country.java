package com.selvivio.directory.app.util.phone;

/**
 * A country of the phone-number spinner: its region code (e.g. "JO"), shown name and dial code.
 */
public class Country {

    private final String region;
    private final String name;
    private final int countryCode;

    public Country(String region, String name, int countryCode) {
        this.region = region;
        this.name = name;
        this.countryCode = countryCode;
    }

    public String getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /**
     * The dial code with a leading plus, e.g. "+962".
     */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    /**
     * The text of the drop-down rows, e.g. "Jordan +962".
     */
    @Override
    public String toString() {
        return name + " " + getCountryCodeStr();
    }
}
