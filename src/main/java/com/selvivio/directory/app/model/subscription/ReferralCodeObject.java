/*
 * Serializable holder for referral content: top, bottom, details and share texts, the referral
 * code, an email subject and body, and an invitation link. Each value is a private string that is
 * read and written only through its getter and setter, with no checks or formatting.
 */
package com.selvivio.directory.app.model.subscription;

import java.io.Serializable;

public class ReferralCodeObject implements Serializable {

    private String contentTopText;
    private String contentButtomText;
    /**
     * Details text, email subject, email body and invitation link start empty, so their getters
     * return non-null until set to null; the other four start as null.
     */
    private String detailsContentText = "";
    private String shareContentText;
    private String referralCode;
    private String emailSubject = "";
    private String emailBody = "";

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getContentTopText() {
        return contentTopText;
    }

    public void setContentTopText(String contentTopText) {
        this.contentTopText = contentTopText;
    }

    public String getContentButtomText() {
        return contentButtomText;
    }

    public void setContentButtomText(String contentButtomText) {
        this.contentButtomText = contentButtomText;
    }

    public String getDetailsContentText() {
        return detailsContentText;
    }

    public void setDetailsContentText(String detailsContentText) {
        this.detailsContentText = detailsContentText;
    }

    public String getShareContentText() {
        return shareContentText;
    }

    public void setShareContentText(String shareContentText) {
        this.shareContentText = shareContentText;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getInvitationLink() {
        return invitationLink;
    }

    public void setInvitationLink(String invitationLink) {
        this.invitationLink = invitationLink;
    }

    /**
     * Although declared last, this initializer still runs during construction, before any setter
     * can be called.
     */
    private String invitationLink = "";
}
