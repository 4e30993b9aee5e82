/*
 * Describes one country entry: its name, id and URL, plus optional presentation data (background
 * color, banner image, banner list, footer) and MO settings held in a MoParams. The two longer
 * constructors first chain to the three-argument one and then fill in the optional fields. Any
 * field they leave out stays null, except moActive.
 */
package com.selvivio.directory.app.model.country;

import java.util.List;

public class CountryCode {
    private String name;
    private String id;
    private List<String> operatorPrefix;
    private String backgroundColor;
    private String bannerImageUrl;
    private String footerText;
    private List<BannerInfo> bannerInfo;
    private String countryUrl;
    /**
     * Starts as "0". Only the ten-argument constructor replaces it, so objects built with the
     * other two constructors report "0".
     */
    private String moActive = "0";
    private MoParams moParams;

    public CountryCode(String name, String id, String countryUrl) {
        this.name = name;
        this.id = id;
        this.countryUrl = countryUrl;
    }

    public CountryCode(String name, String id, String countryUrl, String backgroundColor,
                       String bannerImageUrl, List<String> operatorPrefix,
                       List<BannerInfo> bannerInfo, String footerText, String moActive,
                       MoParams moParams) {
        // Delegating first keeps the assignment of name, id and countryUrl in a single
        // constructor.
        this(name, id, countryUrl);
        this.operatorPrefix = operatorPrefix;
        this.bannerInfo = bannerInfo;
        this.bannerImageUrl = bannerImageUrl;
        this.backgroundColor = backgroundColor;
        this.footerText = footerText;
        // Overwrites the "0" default with whatever is passed, null included.
        this.moActive = moActive;
        this.moParams = moParams;
    }

    public CountryCode(String name, String id, String countryUrl, String backgroundColor,
                       String bannerImageUrl, List<String> operatorPrefix,
                       List<BannerInfo> bannerInfo, String footerText) {
        // This overload leaves moActive at "0" and moParams null.
        this(name, id, countryUrl);
        this.operatorPrefix = operatorPrefix;
        this.bannerInfo = bannerInfo;
        this.bannerImageUrl = bannerImageUrl;
        this.backgroundColor = backgroundColor;
        this.footerText = footerText;
    }

    public String getMoActive() {
        return moActive;
    }

    public MoParams getMoParams() {
        return moParams;
    }

    public String getCountryUrl() {
        return countryUrl;
    }

    public void setCountryUrl(String countryUrl) {
        this.countryUrl = countryUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the same list object that was passed to the constructor, so a change made through
     * either reference is seen through both.
     */
    public List<String> getOperatorPrefix() {
        return operatorPrefix;
    }

    public List<BannerInfo> getBannerInfo() {
        return bannerInfo;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
}
