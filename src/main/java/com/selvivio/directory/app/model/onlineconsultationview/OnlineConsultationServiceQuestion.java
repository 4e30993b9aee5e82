/*
 * Describes one post-call question: its id, body, type, service type id, dates and status,
 * together with the answer recorded for it as a PostCallAnswerContents. Instances appear as
 * elements of ConsultationInfo's post-call list. All fields are package-private and start null.
 */
package com.selvivio.directory.app.model.onlineconsultationview;

public class OnlineConsultationServiceQuestion {
    /**
     * PostCallAnswerContents holds a field with the same name, so an answer can carry the id of
     * the question it answers.
     */
    String post_call_question_id;
    String question_body;
    String question_type;
    String service_type_id;
    String date_modified;
    String date_added;
    String status;
    /**
     * Unlike the other fields, this name starts with a capital letter; its accessors are
     * getPostCallAnswerContent and setPostCallAnswerContent.
     */
    PostCallAnswerContents PostCallAnswer;

    public String getPostCallQuestionID() {
        return post_call_question_id;
    }

    public void setPostCallQuestionID(String post_call_question_id) {
        this.post_call_question_id = post_call_question_id;
    }

    public String getQuestionBody() {
        return question_body;
    }

    public void setQuestionBody(String question_body) {
        this.question_body = question_body;
    }


    public String getQuestionType() {
        return question_type;
    }

    public void setQuestionType(String question_type) {
        this.question_type = question_type;
    }


    public String getServiceTypeID() {
        return service_type_id;
    }

    public void setServiceTypeID(String service_type_id) {
        this.service_type_id = service_type_id;
    }


    public String getDateModified() {
        return date_modified;
    }

    public void setDateModified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getDateAdded() {
        return date_added;
    }

    public void setDateAdded(String date_added) {
        this.date_added = date_added;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Returns null when no answer has been set for this question.
     */
    public PostCallAnswerContents getPostCallAnswerContent() {
        return PostCallAnswer;
    }

    public void setPostCallAnswerContent(PostCallAnswerContents PostCallAnswer) {
        this.PostCallAnswer = PostCallAnswer;
    }


}
