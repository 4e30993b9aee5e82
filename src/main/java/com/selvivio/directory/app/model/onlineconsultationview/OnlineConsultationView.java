/*
 * Wraps a response made of an int success value and one ConsultationInfo.
 */
package com.selvivio.directory.app.model.onlineconsultationview;

public class OnlineConsultationView {
    int success;
    ConsultationInfo consultation_info;


    /**
     * Despite the "is" prefix, this returns the raw int rather than a boolean, and 0 when the
     * value was never set.
     */
    public int isSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }


    public ConsultationInfo getConsultationInfo() {
        return consultation_info;
    }

    public void setConsultationInfo(ConsultationInfo consultation_info) {
        this.consultation_info = consultation_info;
    }


}
