/*
 * Base for callbacks on the web service's standard envelope: onSuccess reads the four status
 * strings into messages and takes the data object, then checkStatus sends the data to readJson or
 * onProcessFailed, or reports onFailure when success is not "1". The METHOD picked at construction
 * only decides whether server texts appear in an alert dialog; with GET nothing is shown.
 */
package com.selvivio.directory.app.util.loaders;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.selvivio.directory.app.model.ResponseMessages;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response loader json handler for loading data from the web service response
 * with default structure
 * <p/>
 * reads the success and message objects,
 * if success == 1 and process_success == 1 then the data object is passed to readJson()
 * if success == 1 and process_success != 1 then the data object is passed to onProcessFailed()
 * for POST requests the success or error message is shown in a dialog
 */
public abstract class ResponseLoader extends SelvivioHttpHandler {


    private Activity activity = null;
    private LinearLayout progressLL = null;
    private Boolean isFailure = false;
    /**
     * Holds the last parsed envelope so subclasses can read the server texts from inside readJson
     * or onProcessFailed.
     */
    protected ResponseMessages messages;
    private DialogManager dialogManager;
    private METHOD method;

    public enum METHOD {
        GET, POST
    }


    public ResponseLoader(Activity act) {
        isFailure = false;
        activity = act;
        dialogManager = new DialogManager(act);
        // The single-argument constructor defaults to GET, so its loaders never show alert
        // dialogs.
        method = METHOD.GET;
    }


    public ResponseLoader(Activity act, METHOD method) {
        isFailure = false;
        activity = act;
        dialogManager = new DialogManager(act);
        this.method = method;
    }

    public abstract void readJson(JSONObject result) throws JSONException;

    public abstract void onProcessFailed(JSONObject result) throws JSONException;

    public abstract void stopTask();


    @Override
    public void onStart() {
        isFailure = false;
    }


    @Override
    public void onSuccess(String response) {

        super.onSuccess(response);

        try {
            JSONObject jsonObj = new JSONObject(response);

            // getString and getJSONObject throw when a key is missing, so an envelope lacking any
            // of the four strings or the data object goes to onFailure with the raw text and
            // checkStatus never runs.
            String errorMessage = jsonObj.getString(AppConstants.RESPONSE_ERROR_MESSAGE_KEY);
            String successMessage = jsonObj.getString(AppConstants.RESPONSE_SUCCESS_MESSAGE_KEY);
            String processSuccess = jsonObj.getString(AppConstants.RESPONSE_PROCESS_SUCCESS_KEY);
            String success = jsonObj.getString(AppConstants.RESPONSE_SUCCESS_KEY);

            messages = new ResponseMessages(errorMessage, successMessage, processSuccess, success);

            JSONObject data = jsonObj.getJSONObject(AppConstants.RESPONSE_DATA_KEY);

            checkStatus(messages, data);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(null, response);
        }

    }


    @Override
    public void onFailure(Throwable error, String message) {

        super.onFailure(error, message);
        System.out.println(" === === on fal " + message);
        isFailure = true;

    }

    public void Started() {
        isFailure = false;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (progressLL != null) {
            progressLL.setVisibility(View.GONE);
        }
    }


    public void checkStatus(ResponseMessages msgs, JSONObject data) throws JSONException {


        messages = msgs;
        // Matching is case-insensitive against the string "1"; a value such as "true" or "01" is
        // treated as failure.
        if (msgs.getSuccess().equalsIgnoreCase("1")) {

            if (msgs.getProcessSuccess().equalsIgnoreCase("1")) {

                // The alert is shown before readJson, so it still appears if readJson throws and
                // the response ends up in onFailure.
                if (method == METHOD.POST && msgs.getSuccessMessage().length() > 0) {
                    dialogManager.showAlertDialog(msgs.getSuccessMessage());
                }
                readJson(data);

            } else {
                // For example success "1" and process_success "0" on a POST with a non-empty error
                // text: onProcessFailed gets the data first, then the alert appears.
                onProcessFailed(data);
                if (method == METHOD.POST && msgs.getErrorMessage().length() > 0) {
                    dialogManager.showAlertDialog(msgs.getErrorMessage());
                }
            }
        } else {
            // onFailure receives the server's error text here rather than the raw response.
            onFailure(null, msgs.getErrorMessage());
            if (method == METHOD.POST && msgs.getErrorMessage().length() > 0) {
                dialogManager.showAlertDialog(msgs.getErrorMessage());
            }
        }
    }

}
