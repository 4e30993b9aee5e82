/*
 * Holds one online consultation: several ids, dates, status, question text, a LocationDetails, a
 * payment transaction id, rating and sharing texts, and a list of post-call questions with their
 * answers. OnlineConsultationView wraps one instance. The fields are package-private and
 * snake_case, while most accessors use different camelCase names, so a getter's name does not
 * always follow from its field's name.
 */
package com.selvivio.directory.app.model.onlineconsultationview;

import java.util.ArrayList;

public class ConsultationInfo {
    String consultation_id;
    String member_id;
    String service_question_id;
    String sub_category_id;
    String location_member_id;
    String date_added;
    String conference_session_id;
    String updated_date;
    String accepted_date;
    /**
     * question, rated, socialSharingText and social_invite_content start as empty strings, so
     * their getters return "" until set. Every other field here starts null.
     */
    String question = "";
    String status;
    LocationDetails location;
    String payment_transaction_id;
    /**
     * Each element pairs a post-call question with its answer, held as a PostCallAnswerContents.
     */
    ArrayList<OnlineConsultationServiceQuestion> post_call_answers;
    String country_id;
    String rated = "";
    String socialSharingText = "";
    String social_invite_content = "";

    public String getSocial_invite_content() {
        return social_invite_content;
    }

    public void setSocial_invite_content(String social_invite_content) {
        this.social_invite_content = social_invite_content;
    }

    public String getSocialSharingText() {
        return socialSharingText;
    }

    public void setSocialSharingText(String socialSharingText) {
        this.socialSharingText = socialSharingText;
    }


    public String getRated() {
        return rated;
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public String getConsultationId() {
        return consultation_id;
    }

    public void setConsultationId(String consultation_id) {
        this.consultation_id = consultation_id;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes elements changes this
     * object's contents. Returns null until a list is set.
     */
    public ArrayList<OnlineConsultationServiceQuestion> getPost_call_answers() {
        return post_call_answers;
    }

    public void setPost_call_answers(ArrayList<OnlineConsultationServiceQuestion> post_call_answers) {
        this.post_call_answers = post_call_answers;
    }

    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String member_id) {
        this.member_id = member_id;
    }


    public String getServiceQuestionId() {
        return service_question_id;
    }

    public void setServiceQuestionId(String service_question_id) {
        this.service_question_id = service_question_id;
    }


    /**
     * Returns location_member_id, a separate field from the member_id that getMemberId returns.
     */
    public String getLocation_MemberId() {
        return location_member_id;
    }

    public void setLocation_MemberId(String location_member_id) {
        this.location_member_id = location_member_id;
    }


    public String getDateAdded() {
        return date_added;
    }

    public void setDateAdded(String date_added) {
        this.date_added = date_added;
    }


    public String getConferenceSessionId() {
        return conference_session_id;
    }

    public void setConferenceSessionId(String conference_session_id) {
        this.conference_session_id = conference_session_id;
    }


    public String getUpdatedDate() {
        return updated_date;
    }

    public void setUpdatedDate(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getAccepteddDate() {
        return accepted_date;
    }

    public void setAccepteddDate(String accepted_date) {
        this.accepted_date = accepted_date;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Backed by the field payment_transaction_id.
     */
    public String getTransactionId() {
        return payment_transaction_id;
    }

    public void setTransactionId(String payment_transaction_id) {
        this.payment_transaction_id = payment_transaction_id;
    }


    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Backed by the field named location; returns null until set.
     */
    public LocationDetails getLocationDetails() {
        return location;
    }

    public void setLocationDetails(LocationDetails location) {
        this.location = location;
    }


}
