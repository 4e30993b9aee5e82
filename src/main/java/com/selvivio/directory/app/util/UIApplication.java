/*
 * Sets up the process-wide services when the app starts and hands them to the rest of the program.
 * onCreate does the work in this order: it initialises the crash reporting, image and font
 * libraries, and publishes the instance through static fields. It then fixes the production
 * settings in AppConstants and installs a crash handler that relaunches the app. Next it
 * configures Adjust listeners that copy attribution data into SessionManager, and last it
 * registers lifecycle callbacks that track the foreground activity and app state. The Volley
 * request queue, the image loader and the Mixpanel client are created lazily on first request and
 * then reused.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import com.selvivio.directory.app.R;

public class UIApplication extends MultiDexApplication{

	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static UIApplication mInstance;
	public static final String TAG = UIApplication.class.getSimpleName();
    /**
     * Incremented on each activity start and decremented on each stop, so it counts started
     * activities and zero means none is visible; for example, start A gives 1, start B gives 2,
     * stop A gives 1.
     */
    public static int numRunningActivities = 0;
	/**
	 * Starts as "closed"; the lifecycle callbacks set "open" on any resume and "background" on any
	 * pause, so switching between two activities goes open, background, open.
	 */
	public static String AppStatus = "closed";
	/**
	 * Turns true once either attribution listener has stored attribution properties, and nothing
	 * here sets it back.
	 */
	public static Boolean adjustListenerEnabled = false;

	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;

	private MixpanelAPI mixpanel;

	/**
	 * Last activity that was created, started or resumed; it is not cleared on stop or destroy, so
	 * it can refer to an activity no longer on screen.
	 */
	private Activity currentActivity;

	/**
	 * Application context published statically for code that has no context of its own, including
	 * the Adjust listeners below, which read it when they fire.
	 */
	public static Context context;

	public synchronized static UIApplication getInstance() 
	{
		return mInstance;
	}
	private String environment;
	@Override
	public void onCreate() {
		super.onCreate();

		// Crash reporting is started first so that failures in the rest of this setup are
		// reported.
		Fabric.with(this, new Crashlytics());
		Fresco.initialize(this);
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build());

		mInstance = this;
		context = this;

		// Production settings: IS_DEVELOPMENT is false, so the uncaught-exception handler below is
		// installed.
		AppConstants.LIVE_BASE_URL = "https://www.app-host.example";
		AppConstants.IS_DEVELOPMENT = false;
		this.environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AppConstants.ANALYTICS_ENVIRONOMENT_ID = 4;
		// In production, report crashes and relaunch the app
		if(!AppConstants.IS_DEVELOPMENT)
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {

					// This replaces the default handler, so the exception goes only through
					// handleUncaughtException and the platform handler is not called.
					handleUncaughtException (thread,  e);
				}
			});

		String appToken = "YOUR_ADJUST_APP_TOKEN";
		// The environment field set above decides whether Adjust reports to its production or
		// sandbox backend.
		AdjustConfig config = new AdjustConfig(this, appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {

				// Only a non-null click label overwrites AppInit.adjustLabel, and an empty one
				// still does, unlike the non-empty filter used for the properties below.
				if(attribution.clickLabel != null){
					AppInit.adjustLabel = attribution.clickLabel;
				}

				System.out.println("sth Adjust onAttributionChanged "+ attribution.clickLabel);
				try {
					SessionManager sessionManager = new SessionManager(UIApplication.context);


					// Each attribution field is added only when it is non-null and non-empty, so
					// the stored JSON holds at most five keys and is "{}" when nothing is known.
					JSONObject properties = new JSONObject();

					if(attribution.clickLabel != null && !attribution.clickLabel.isEmpty())
						properties.put("`Adjust Click Label`", attribution.clickLabel);

					if(attribution.network != null && !attribution.network.isEmpty())
						properties.put("Adjust Network", attribution.network);

					if(attribution.campaign != null && !attribution.campaign.isEmpty())
						properties.put("Adjust Campaign", attribution.campaign);

					if(attribution.adgroup != null && !attribution.adgroup.isEmpty())
						properties.put("Adjust Adgroup", attribution.adgroup);

					if(attribution.creative != null && !attribution.creative.isEmpty())
						properties.put("Adjust Creative", attribution.creative);

					// Replaces whatever SessionManager held before with this JSON string.
					sessionManager.setMixPanelProperties(properties.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				adjustListenerEnabled = true;
			}
		});



		config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
			@Override
			public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
				try {
					// Follows the same flow as the attribution listener but reads the raw server
					// response; when the response has no "attribution" object, nothing is stored
					// and adjustListenerEnabled keeps its value.
					if(sessionSuccessResponseData.jsonResponse.has("attribution")) {
						JSONObject attribution = sessionSuccessResponseData.jsonResponse.getJSONObject("attribution");
						System.out.println("sth Adjust setOnSessionTrackingSucceededListener "+ attribution);
						// Keys are only checked for presence here, so a present but empty value is
						// copied, unlike in the attribution listener.
						if(attribution.has("click_label"))
							AppInit.adjustLabel = attribution.getString("click_label");
						try {
							SessionManager sessionManager = new SessionManager(UIApplication.context);


							JSONObject properties = new JSONObject();

							if(attribution.has("click_label"))
								properties.put("`Adjust Click Label`", attribution.getString("click_label"));

							if(attribution.has("network"))
								properties.put("Adjust Network", attribution.getString("network"));

							if(attribution.has("campaign"))
								properties.put("Adjust Campaign", attribution.getString("campaign"));

							if(attribution.has("adgroup"))
								properties.put("Adjust Adgroup", attribution.getString("adgroup"));

							if(attribution.has("creative"))
								properties.put("Adjust Creative", attribution.getString("creative"));

							sessionManager.setMixPanelProperties(properties.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						adjustListenerEnabled = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
			@Override
			public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
				System.out.println("sth Adjust setOnSessionTrackingFailedListener "+ sessionFailureResponseData);
			}
		});

		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			@Override
			public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				System.out.println("sth Adjust setOnEventTrackingFailedListener "+ eventFailureResponseData);
			}
		});

		// All listeners are set on config before it is handed to Adjust here.
		Adjust.onCreate(config);

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				numRunningActivities--;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				currentActivity = activity;
				numRunningActivities++;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
				AppStatus = "open";
				// Adjust relies on onResume and onPause for session tracking; calling them from
				// these callbacks covers every activity without per-activity code.
				Adjust.onResume();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				AppStatus = "background";
				Adjust.onPause();
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				currentActivity = activity;
			}
		});
	}

	/**
	 * Logs the throwable to Crashlytics, then schedules the launcher intent through AlarmManager
	 * at the current time so it fires once the process is gone, and finally ends the process with
	 * status 2.
	 */
	private void handleUncaughtException(Thread thread, Throwable e) {

		Crashlytics.logException(e);
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Schedule the launcher activity to restart the app right away
		mgr.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(getBaseContext(), 0, i, 0));
		System.exit(2);
	}


	/**
	 * Creates the Volley queue on first use with the application context, so the queue is not tied
	 * to an activity; later calls return the same queue.
	 */
	public RequestQueue getRequestQueue()
	{
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public ImageLoader getImageLoader()
	{
		// Called for its side effect, so mRequestQueue is non-null before the loader is built on
		// it.
		getRequestQueue();

		if (mImageLoader == null) 
		{
			// Built once; decoded bitmaps stay in the LruBitmapCache across calls.
			mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
		}

		return this.mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) 
	{
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) 
	{
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) 
	{
		// Does nothing if no request was ever queued, because the queue is only created on demand.
		if (mRequestQueue != null)
		{
			mRequestQueue.cancelAll(tag);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed before classes from secondary dex files are loaded, which
		// is why it runs here rather than in onCreate.
		MultiDex.install(this);
	}

	/**
	 * Uses the current activity as context when there is one and falls back to the application
	 * context otherwise. It fetches the client again on every call and overwrites the cached
	 * field.
	 */
	public MixpanelAPI instanceMixpanel(){

		if(currentActivity != null) {
			mixpanel = MixpanelAPI.getInstance(currentActivity, AppConstants.MixPanelProjectToken);
		}
		else{
			mixpanel = MixpanelAPI.getInstance(context, AppConstants.MixPanelProjectToken);
		}
		return mixpanel;
	}

	public MixpanelAPI getMixPanel(){

		// Calls instanceMixpanel only on first use; later calls return the cached client.
		return mixpanel == null ? instanceMixpanel() : mixpanel;

	}
}
