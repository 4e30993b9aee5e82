/*
 * Holds one answer to a post-call question: the answer id, its body, the id of the question
 * answered, dates, status and a service id. It is held by OnlineConsultationServiceQuestion. All
 * fields are package-private strings that start null.
 */
package com.selvivio.directory.app.model.onlineconsultationview;

public class PostCallAnswerContents {
    String post_call_answer_id;
    String answer_body;
    /**
     * Carries the same kind of id as the post_call_question_id field of
     * OnlineConsultationServiceQuestion.
     */
    String post_call_question_id;
    String date_modified;
    String date_added;
    String status;
    String service_id;

    public String getPostCallAnswerID() {
        return post_call_answer_id;
    }

    public void setPostCallAnswerID(String post_call_answer_id) {
        this.post_call_answer_id = post_call_answer_id;
    }

    public String getAnswerBody() {
        return answer_body;
    }

    public void setAnswerBody(String answer_body) {
        this.answer_body = answer_body;
    }


    public String getPostCallQuestionID() {
        return post_call_question_id;
    }

    public void setPostCallQuestionID(String post_call_question_id) {
        this.post_call_question_id = post_call_question_id;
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
     * service_id here is its own field; nothing in this code ties it to service_type_id on the
     * question object.
     */
    public String getServiceID() {
        return service_id;
    }

    public void setServiceID(String service_id) {
        this.service_id = service_id;
    }


}
