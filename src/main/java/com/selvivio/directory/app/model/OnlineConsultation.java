/*
 * Plain holder for one consultation's display fields, all kept as strings, including the dates,
 * the duration and recommendationRead. The date and the duration can be set but have no getter
 * here.
 */
package com.selvivio.directory.app.model;

/**
 * One row of the consultation inbox. Strings start as "" so the inbox can compare them directly.
 */
public class OnlineConsultation {

    /**
     * A setter given null replaces the "" default.
     */
    private String id = "";
    private String doctorName = "";
    private String status = "";
    private String question = "";
    private String date = "";
    private String image = "";
    private String acceptedDate = "";
    private String duration = "";
    private String location_specialty = "";
    private String recommendationRead = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Fills the value that getStatus returns; the setter name is spelled differently from the
     * field, so callers must use it as written.
     */
    public void setStauts(String status) {
        this.status = status;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAcceptedDate() {
        return acceptedDate;
    }

    public void setAcceptedDate(String acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLocation_specialty() {
        return location_specialty;
    }

    public void setLocation_specialty(String location_specialty) {
        this.location_specialty = location_specialty;
    }

    public String getRecommendationRead() {
        return recommendationRead;
    }

    /**
     * Held as a string, so callers compare its text rather than a boolean.
     */
    public void setRecommendationRead(String recommendationRead) {
        this.recommendationRead = recommendationRead;
    }
}
