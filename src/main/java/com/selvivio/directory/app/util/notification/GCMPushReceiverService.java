/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived parses the
 * payload's "message" string as JSON and hands it to handleMessage. handleMessage picks the nested
 * "notification" string by "type" and routes it through generateNotification to
 * normalNotification. Generic notifications that carry a notificationAction go to
 * prepareActionNotification, which either forces a logout or builds an Intent for
 * NotificationViewActivity and passes it as a PendingIntent to pushNotification. The static
 * SessionManager and notificationId are shared by every call and overwritten each time.
 */
package com.selvivio.directory.app.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvivio.directory.app.activities.NotificationViewActivity;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.util.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMPushReceiverService extends GcmListenerService {
	private final static String TAG = "GCMPushReceiverService";
	private static SessionManager sessionManager;
	private static DialogManager dialogManager;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		
		// The payload carries JSON as a string under "message". A missing key or malformed JSON
		// throws, is caught below, and the push is dropped without any notification.
		String message = data.getString("message");
		try {
			JSONObject json = new JSONObject(message);
			handleMessage(json, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set to a fresh random value before each PendingIntent and each notify call, so it keeps no
	 * count across messages.
	 */
	private static int notificationId = 0;

	private static Boolean isChange = false;

	private static String msg = "";

	private static void generateNotification(Context context, String message, String type) {
		Log.i(TAG, "Message is: " + message);
		Log.i(TAG, "type is: " + type);

		// A null type, or any type other than "notification" and "paidMessage", produces nothing.
		if (type != null) {
			switch (type) {
				case "notification":
					normalNotification(context, message);
					break;
				case "paidMessage":
					paidlNotification(context,message);
					break;
			}
		}
	}

	private static void paidlNotification(Context context,String message) {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(message);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private static void normalNotification(Context context,String message) {
		if (message != null) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				// Only notificationType "generic" with a notificationAction leads to a
				// notification. Any other type reads contentType instead; if that key is absent,
				// the JSONException is caught and printed.
				if (jsonObject.has("notificationType")) {
					if (jsonObject.getString("notificationType").equals("generic")) {
						if (jsonObject.has("notificationAction")) {
							String notificationAction = jsonObject.getString("notificationAction");
							prepareActionNotification(context, notificationAction, jsonObject);
						}
					}
					else
					{
						String contentType  = jsonObject.getString("contentType");
						if(contentType.equals("answer"))
						{

						}
						else if(contentType.equals("member"))
						{

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Logs the member out through a SessionManager built with the true flag. If that throws, it
	 * writes the marker file selvivioDoctorLogout/selvivioDoctorLogout.txt under external storage
	 * instead. I/O errors while writing that file are only printed.
	 */
	private static void forceLogout(Context context) {

		try {
			sessionManager = new SessionManager(context,true);
			sessionManager.logoutMember();

		}catch (Exception ex)
		{
			// Logout failed: leave a marker file on external storage
			try {
				File logoutFolder = new File(Environment.getExternalStorageDirectory(),"selvivioDoctorLogout");
				if(!logoutFolder.exists())
					logoutFolder.mkdirs();

				File gpxfile = new File(logoutFolder, "selvivioDoctorLogout.txt");
				FileWriter writer = null;
				writer = new FileWriter(gpxfile);
				writer.append("selvivioDoctorLogout");

				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static void prepareActionNotification(Context context, String notificationAction, JSONObject jsonObject) {

		String notificationTitle = "";
		String notificationBody = "";
		String notificationActivityTitle = "";
		String notificationActivityBody = "";

		try {
			String notificationActivityImage = "";
			Intent notificationIntent = new Intent(context,NotificationViewActivity.class);
			notificationIntent.putExtra("isNotification",true);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// A logout action forces the logout and returns without posting any notification.
			if(notificationAction.equals("logout"))
			{
				try {
					forceLogout(context);
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else {

				// Each field is optional, and missing ones stay as empty strings. All four page
				// extras are put on the intent either way.
				if (jsonObject.has("notificationtitle"))
					notificationTitle = jsonObject.getString("notificationtitle");

				if (jsonObject.has("notificationMessage"))
					notificationBody = jsonObject.getString("notificationMessage");

				if (jsonObject.has("notificationPageTitle"))
					notificationActivityTitle = jsonObject.getString("notificationPageTitle");

				if (jsonObject.has("notificationPageMessage"))
					notificationActivityBody = jsonObject.getString("notificationPageMessage");


				if (jsonObject.has("notificationPageImage"))
					notificationActivityImage = jsonObject.getString("notificationPageImage");

				if (jsonObject.has("loginObject"))
					notificationIntent.putExtra("loginObject", jsonObject.getJSONObject("loginObject").toString());

				// visitedMember is null when nobody is logged in. Any SessionManager failure is
				// swallowed and the extra is left unset, but the notification is still posted.
				Member visitedMemberObj = null;
				try {
					sessionManager = new SessionManager(context, true);
					if(sessionManager.isLoggedIn())
						visitedMemberObj = sessionManager.getMemberDetails();

					notificationIntent.putExtra("visitedMember", visitedMemberObj);
				}catch (Exception ex)
				{

				}


				 notificationIntent.putExtra("notificationPageTitle", notificationActivityTitle);

			  	 notificationIntent.putExtra("notificationPageMessage", notificationActivityBody);

				 notificationIntent.putExtra("notificationPageImage", notificationActivityImage);

				 notificationIntent.putExtra("notificationAction", notificationAction);

				if (jsonObject.has("urlToken"))
					notificationIntent.putExtra("urlToken", jsonObject.getString("urlToken"));

				if (jsonObject.has("consultation_id"))
					notificationIntent.putExtra("consultationId", jsonObject.getString("consultation_id"));

				// nextInt(990) + 10 gives a request code from 10 to 999; for example, a draw of 0
				// becomes 10. Distinct codes keep the PendingIntents apart, and
				// FLAG_CANCEL_CURRENT replaces an earlier one only when a code repeats.
				Random rand = new Random();
				notificationId = rand.nextInt(1000 - 10) + 10;
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				pushNotification(context, pendingIntent, notificationTitle, notificationBody);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void pushNotification(Context context, PendingIntent pendingIntent, CharSequence notificationTitle, CharSequence notificationBody) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.core_ic_notification;
		long when = System.currentTimeMillis();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// An empty title falls back to the app name, while a null title is left as it is.
		if (notificationTitle != null && notificationTitle.length() == 0) {
			notificationTitle = context.getString(R.string.app_name);
		}

		NotificationCompat.BigTextStyle bigStyle= new NotificationCompat.BigTextStyle();
		bigStyle.setBigContentTitle(notificationTitle);
		bigStyle.bigText(notificationBody);
		mBuilder.setStyle(bigStyle);

		Notification notification = mBuilder.setContentIntent(pendingIntent).setSmallIcon(icon)
				.setTicker(notificationTitle).setWhen(when).setAutoCancel(true).setContentTitle(notificationTitle)
				.setContentText(notificationBody).build();

		// Default sound and vibration are added after build. FLAG_AUTO_CANCEL matches what
		// setAutoCancel already set, so the notification is removed when tapped.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		try {
			Random rand = new Random();
			// The pre-increment posts under an id from 11 to 1000. A random id usually gives each
			// message its own slot, and a repeated id replaces the earlier notification.
			notificationId = rand.nextInt(1000 - 10) + 10;
			notificationManager.notify(++notificationId, notification);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleMessage(JSONObject data, Context context) {
		Log.i(TAG, "Received message");
		try {
			String type = null;
			if (data.has("type"))
				type = data.getString("type");

			// Both known types read the nested "notification" string. An unknown type leaves
			// message empty, and generateNotification then ignores it.
			String message = "";
			if (type != null) {
				switch (type) {
					case "notification":
						message = data.getString("notification");
						break;
					case "paidMessage":
						message = data.getString("notification");
						break;
				}
				generateNotification(context, message, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
