/*
 * Base for HTTP callbacks that block the screen with a progress dialog while a request runs:
 * onStart shows the dialog, onFinish dismisses it, and onSuccess parses the response text as one
 * JSON object and hands it to the subclass's readJson.
 */
package com.selvivio.directory.app.util.loaders;

import android.app.Activity;
import android.content.Intent;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionDataLoader extends SelvivioHttpHandler {

	DialogManager dialogManager = null;
	private Activity activity = null;
	private String msg = "";

	private Boolean isFailure = false;

	/*
	 * dialogManager here for showing dialogs , and progress dialog
	 */
	public ActionDataLoader(Activity act) {
		dialogManager = new DialogManager(act);
		activity = act;
		msg = act.getResources().getString(R.string.core_please_wait);
	}

	public ActionDataLoader(Activity act, String message, Intent goTo) {
		isFailure = false;
		dialogManager = new DialogManager(act);
		activity = act;
		// message must not be null; an empty string falls back to the localized please-wait text,
		// which the single-argument constructor always uses.
		if (!message.isEmpty()) {
			msg = message;
		} else {
			msg = act.getResources().getString(R.string.core_please_wait);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isFailure = false;
		dialogManager.showProgressDialog();
	}

	public abstract void readJson(JSONObject result) throws JSONException;

	public abstract void stopTask();

	@Override
	public void onSuccess(String responce) {
		super.onSuccess(responce);

		try {
			JSONObject json = new JSONObject(responce);
			readJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException thrown by readJson also lands here, so subclass parsing errors are
			// reported through onFailure with the raw response, the same way as malformed text.
			onFailure(null, responce);
		}

	}

	@Override
	public void onFailure(Throwable error, String message) {
		super.onFailure(error, message);
		System.out.println("onFailure " + message);
		isFailure = true;

	}

	@Override
	public void onFinish() {
		super.onFinish();
		dialogManager.dismissProgressDialog();
	}

}
