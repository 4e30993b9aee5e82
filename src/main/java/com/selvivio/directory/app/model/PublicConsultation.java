/*
 * Holds one public consultation question as four strings: id, question text, and the asker's
 * gender and date of birth, with getters and setters.
 */
package com.selvivio.directory.app.model;

/**
 * Class holds data related to public consultation question.
 */
public class PublicConsultation {
    private String publicConsultationId;
    private String questionBody;
    private String gender;
    /**
     * The date of birth is kept as text; nothing here parses or checks its format.
     */
    private String dateOfBirth;

    /**
     * Stores each argument as given, with no null or format checks; every field can later be
     * replaced through its setter.
     */
    public PublicConsultation(String publicConsultationId, String questionBody, String gender, String dateOfBirth) {
        this.publicConsultationId = publicConsultationId;
        this.questionBody = questionBody;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
    }

    public String getPublicConsultationId() {
        return publicConsultationId;
    }

    public void setPublicConsultationId(String publicConsultationId) {
        this.publicConsultationId = publicConsultationId;
    }

    public String getQuestionBody() {
        return questionBody;
    }

    public void setQuestionBody(String questionBody) {
        this.questionBody = questionBody;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
