/*
 * Keeps a single process-wide instance, created on the first getInstance call, that holds
 * PublicConsultation objects by id and one CampaignPopup.
 */
package com.selvivio.directory.app.util;

import com.selvivio.directory.app.model.PublicConsultation;
import com.selvivio.directory.app.util.components.CampaignPopup;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    private static DataHolder anInstance;
    Map <String,PublicConsultation> data = new HashMap();

    CampaignPopup sendQuestionCampaignText=null;
    private DataHolder(){    }

    public static DataHolder getInstance(){
        if (anInstance == null){
            anInstance = new DataHolder();
        }
        return anInstance;
    }

    /**
     * Saving under an existing id replaces the earlier object.
     */
    public void save(String id, PublicConsultation object){
        data.put(id,object);
    }

    /**
     * Returns null for an id that was never saved.
     */
    public PublicConsultation retrieve(String id){
        PublicConsultation objectWeakReference  = data.get(id);
        return objectWeakReference;
    }

    /**
     * Returns the live map, so changes made through it affect every caller.
     */
    public Map<String, PublicConsultation> getData() {
        return data;
    }

    public void saveCampaign(CampaignPopup campaignText) {
        this.sendQuestionCampaignText = campaignText;
    }
    public CampaignPopup getCampaignData() {
        return sendQuestionCampaignText;
    }
}
