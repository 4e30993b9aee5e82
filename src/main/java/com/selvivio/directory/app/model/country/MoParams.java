/*
 * Bundles the message body, short code, message id and short message body that CountryCode carries
 * as its MO settings. Every field starts as an empty string.
 */
package com.selvivio.directory.app.model.country;

public class MoParams {
    private String messageBody = "";
    private String shortCode = "";
    private String messageId = "";
    private String shortMessageBody = "";

    /**
     * Leaves all four fields as empty strings rather than null.
     */
    public MoParams() {

    }

    /**
     * Stores each argument as given, so a null argument replaces the empty-string default.
     * messageId has no setter, so this constructor is the only place it is set.
     */
    public MoParams(String messageBody, String shortCode, String messageId, String shortMessageBody) {

        this.messageBody = messageBody;
        this.shortCode = shortCode;
        this.messageId = messageId;
        this.shortMessageBody = shortMessageBody;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }


    public String getMessageId() {
        return messageId;
    }


    public String getShortMessageBody() {
        return shortMessageBody;
    }

    public void setShortMessageBody(String shortMessageBody) {
        this.shortMessageBody = shortMessageBody;
    }


}
