package com.selvivio.directory.app.model.rating;

import java.util.ArrayList;
import java.util.List;

/**
 * A reason group read by Gson from a reasons[] entry. A group without "subReasonsList" keeps it
 * null; the adapters then show the free-text box for it.
 */
public class RatingDoctorReasons {

    private String groupId = "";
    private String reasonTitle = "";
    private String reasonImagePath = "";
    private ArrayList<SubReason> subReasonsList;

    public String getGroupId() {
        return groupId;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public String getReasonImagePath() {
        return reasonImagePath;
    }

    public List<SubReason> getSubReasonsList() {
        return subReasonsList;
    }
}
