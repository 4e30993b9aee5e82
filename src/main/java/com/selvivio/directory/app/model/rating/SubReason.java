/*
 * Read-only id, text and hint of one sub-reason; each starts as an empty string, and the class has
 * no setters.
 */
package com.selvivio.directory.app.model.rating;

public class SubReason {

    private String reasonId = "";
    private String reasonText = "";
    private String hint = "";

    public String getReasonId() {
        return reasonId;
    }

    public String getReasonText() {
        return reasonText;
    }

    public String getHint() {
        return hint;
    }
}
