/*
 * Handles the response of an app-update check. While the request runs it shows a progress dialog,
 * unless the check was started from the splash screen. On success it parses the update flags and
 * store links into an UpdateApp, records the update state in shared preferences and passes the
 * object to the subclass through goTo. A response that fails to parse is routed to onFailure, so
 * goTo runs only after a full parse.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvivio.directory.app.model.UpdateApp;
import com.selvivio.directory.app.util.loaders.SelvivioHttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class UpdateDataLoader extends SelvivioHttpHandler{

	/**
	 * Static, so all loaders share it; each constructor call and each successful response replace
	 * it.
	 */
	private static UpdateApp updateAppObj = null;

	private Context context = null;
	private DialogManager dialogManager = null;

	private Boolean fromSplachScreen = false;
	private Boolean isFailure = false;

	private String APP_UPDATE_STATE  = "APP_UPDATE_STATE";
	private String APP_UPDATE_STATE_VALUE  = "APP_UPDATE_STATE_VALUE";

	public UpdateDataLoader(Context context , Boolean fromSplachScreen) {

		updateAppObj = new UpdateApp();
		this.context = context;
		dialogManager = new DialogManager(this.context);

		this.fromSplachScreen = fromSplachScreen;
	}

	@Override
	public void onStart() {
		super.onStart();
		isFailure = false;

		if(!fromSplachScreen)
			dialogManager.showProgressDialog();

	}

	@Override
	public void onSuccess(String response) {
		super.onSuccess(response);

		try 
		{				
			JSONObject jsonResponce = new JSONObject(response);

			updateAppObj = new UpdateApp();

			// The flags arrive as integers and go through getBoolean; a missing key or a
			// non-numeric value throws JSONException, which ends in onFailure.
			updateAppObj.setIsCancelable(getBoolean (jsonResponce.getInt("isCancelable"))); 
			updateAppObj.setIsUpdate(getBoolean (jsonResponce.getInt("isUpdate")));

			updateAppObj.setSymptomAppUrl(jsonResponce.getString("symptomAppUrl"));

			updateAppObj.setSelvivioAppUrl(jsonResponce.getString("selvivioAppUrl"));

			SharedPreferences settings = context.getSharedPreferences(APP_UPDATE_STATE,0);

			// The stored value is "noUpdate", "cancableUpdate" or "noCancableUpdate"; for example,
			// isUpdate 1 with isCancelable 0 gives "noCancableUpdate". commit writes synchronously
			// before goTo runs.
			if (updateAppObj.getIsUpdate()) 
			{
				SharedPreferences.Editor editor = settings.edit();

				if (updateAppObj.getIsCancelable()) 
				{
					editor.putString(APP_UPDATE_STATE_VALUE, "cancableUpdate");  
				}
				else
				{
					editor.putString(APP_UPDATE_STATE_VALUE, "noCancableUpdate");
				}
				editor.commit();
			}
			else 
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(APP_UPDATE_STATE_VALUE, "noUpdate");
				editor.commit();
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// onFailure dismisses the dialog, and the return keeps goTo from being called with a
			// partly filled object.
			onFailure(null , response);
			return;
		}

		if(!fromSplachScreen)
			dialogManager.dismissProgressDialog();

		goTo(updateAppObj);

	}

	/**
	 * Any non-zero value is true, so 1 and 2 both give true and only 0 gives false.
	 */
	public Boolean getBoolean (int value){
		return value != 0;
	}

	@Override
	public void onFailure(Throwable throwable, String responseString) {
		super.onFailure(throwable, responseString);

		if(!fromSplachScreen)
			dialogManager.dismissProgressDialog();
		isFailure = true;

	}

	@Override
	public void onFinish() 
	{
		super.onFinish();
	}
	abstract public void goTo (UpdateApp updateAppObj);



}
