/*
 * Protected helpers that turn fields of a dashboard JSON object into an ActionCreator or into
 * boolean flags, throwing JSONException when a required key is missing.
 */
package com.selvivio.directory.app.util.json;

import com.selvivio.directory.app.model.ActionCreator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// read json Object

public class DashBoardJsonReader {
    /**
     * The getter returns this same list object, not a copy, so changes a caller makes are seen
     * here.
     */
    private ArrayList<String> imagePathSmallList = new ArrayList<String>();


    /**
     * All four keys are required: getString throws JSONException if one is absent, and no partly
     * filled ActionCreator is returned.
     */
    protected ActionCreator getActionCreator(JSONObject jsonActionCreatorObj)
            throws JSONException {
        ActionCreator actionCreator = new ActionCreator();

        actionCreator
                .setId(jsonActionCreatorObj.getString("actionCreatorId"));
        actionCreator.setName(jsonActionCreatorObj
                .getString("actionCreatorName"));
        actionCreator.setType(jsonActionCreatorObj
                .getString("actionCreatorType"));
        actionCreator.setImagePathSmall(jsonActionCreatorObj
                .getString("imagePathSmall"));

        return actionCreator;
    }

    public ArrayList<String> getImagePathSmallList() {
        return imagePathSmallList;
    }

    /**
     * The flag is read as an integer, where any nonzero value, including a negative one, means
     * true; a missing key throws.
     */
    protected Boolean checkPrivate(JSONObject jsonObj) throws JSONException {
        int checkPrivate = jsonObj.getInt("checkPrivate");
        return (checkPrivate != 0);
    }

    protected Boolean checkIsExist(JSONObject jsonObj) throws JSONException {
        int isExist = jsonObj.getInt("isExist");
        return (isExist != 0);
    }

    protected Boolean checkFollow(JSONObject jsonContentObj)
            throws JSONException {
        if (jsonContentObj.has("checkFollow")) {
            // Accepts the flag as a number or as a JSON boolean. getInt fails on true or false, so
            // the fallback reads the value with getBoolean; an absent key gives false.
            try {
                int checkFollow = jsonContentObj.getInt("checkFollow");
                return (checkFollow != 0);
            } catch (Exception e) {
                boolean checkFollow = jsonContentObj.getBoolean("checkFollow");
                return checkFollow;
            }

        }
        return false;

    }


}
