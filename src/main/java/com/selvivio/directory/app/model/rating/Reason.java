package com.selvivio.directory.app.model.rating;

/**
 * A flat rating reason read by Gson; checked is also the tick state kept by the reasons grid.
 */
public class Reason {

    private String reasonId = "";
    private String reasonText = "";
    private String filePath = "";
    private boolean checked;

    public String getReasonId() {
        return reasonId;
    }

    public String getReasonText() {
        return reasonText;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
