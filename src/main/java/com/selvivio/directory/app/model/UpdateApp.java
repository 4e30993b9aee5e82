/*
 * Holds update data: whether an update applies, whether it may be dismissed, and two app URLs. It
 * implements Serializable so it can be placed in an Intent or Bundle as a serializable extra.
 */
package com.selvivio.directory.app.model;

import java.io.Serializable;

/**
 * This is the model which holds the updating data
 */
public class UpdateApp implements Serializable {
    /**
     * Boxed Booleans, so their setters can store null even though both start as false.
     */
    private Boolean isUpdate = false,
            isCancelable = false;
    private String symptomAppUrl = "";
    private String selvivioAppUrl = "";

    /**
     * Sets both flags to false again, the same values their initializers already give; the URLs
     * stay "".
     */
    public UpdateApp() {
        isUpdate = false;
        isCancelable = false;
    }

    public String getSelvivioAppUrl() {
        return selvivioAppUrl;
    }

    public void setSelvivioAppUrl(String selvivioAppUrl) {
        this.selvivioAppUrl = selvivioAppUrl;
    }

    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public Boolean getIsCancelable() {
        return isCancelable;
    }

    public void setIsCancelable(Boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public String getSymptomAppUrl() {
        return symptomAppUrl;
    }

    public void setSymptomAppUrl(String symptomAppUrl) {
        this.symptomAppUrl = symptomAppUrl;
    }
}
