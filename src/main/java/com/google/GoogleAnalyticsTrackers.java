package com.google;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a tracker class which can be used to track events helps in google
 * analytics using various trackers
 */
public final class GoogleAnalyticsTrackers {

	private static String googleProfileId;

	// this variable is used to store last send screen name to server
	private static String lastScreenName = null;

	private static GoogleAnalyticsTrackers sInstance;

	private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

	private final Context mContext;

	/**
	 * Get google analytics profile id
	 *
	 * @return google profile id
	 */
	public static String getGoogleProfileId() {
		return googleProfileId;
	}

	/**
	 * Set google analytics profile id
	 *
	 * @param profileId
	 *            google profile id
	 */
	public static void setGoogleProfileId(final String profileId) {
		googleProfileId = profileId;
	}

	/**
	 * May be called only once per process; a second call throws IllegalStateException. The profile
	 * id is stored statically and read when the APP tracker is first built.
	 */
	public static synchronized void initialize(final Context context,
			final String googleProfileId) {
		if (sInstance != null) {
			throw new IllegalStateException(
					"Extra call to initialize analytics trackers");
		}

		sInstance = new GoogleAnalyticsTrackers(context);
		setGoogleProfileId(googleProfileId);
	}

	public static synchronized GoogleAnalyticsTrackers getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"Call initialize() before getInstance()");
		}

		return sInstance;
	}

	private GoogleAnalyticsTrackers(final Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Trackers are built lazily, once per target, and cached, so later calls return the same
	 * instance. Synchronized so that two threads cannot both build one and install two exception
	 * handlers.
	 */
	public synchronized Tracker get(final Target target) {
		if (!mTrackers.containsKey(target)) {
			switch (target) {
			case APP:
				// The profile id is read only here. Calling setGoogleProfileId after the tracker
				// is cached has no effect on it.
				final Tracker tracker = GoogleAnalytics
						.getInstance(mContext).newTracker(
								getGoogleProfileId());

				// Chains to the handler installed before this one, so uncaught exceptions are
				// reported to the tracker and then still reach the previous handler. This happens
				// only on the first get(APP).
				final ExceptionReporter myHandler = new ExceptionReporter(
						tracker, Thread.getDefaultUncaughtExceptionHandler(),
						mContext);
				Thread.setDefaultUncaughtExceptionHandler(myHandler);
				GoogleAnalytics.getInstance(mContext)
						.setLocalDispatchPeriod(1);
				GoogleAnalytics.getInstance(mContext).getLogger()
						.setLogLevel(3);
				mTrackers.put(target, tracker);
				break;
			// APP is the only constant of Target, so this branch runs only if a constant is added
			// without a case.
			default:
				throw new IllegalArgumentException(
						"Unhandled analytics target " + target);
			}
		}

		return mTrackers.get(target);
	}

	public enum Target {
		APP,
	}

	/**
	 * get current object of google analytics(this is Synchronized method)
	 */
	public synchronized Tracker getGoogleAnalyticsTracker() {
		final GoogleAnalyticsTrackers analyticTrackerInstance = GoogleAnalyticsTrackers
				.getInstance();
		return analyticTrackerInstance.get(Target.APP);
	}

	private void trackScreenView(final Tracker t, final String category,
			final int dimension, final String dimesionsTracker) {
		// The screen name stays set on the tracker, so later hits carry it too.
		t.setScreenName(category);
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(
				dimension, dimesionsTracker).build());
	}

	/**
	 * Sends an event, preceded by a screen view if the screen changed.
	 *
	 * @param screenName
	 *            screenName - will be used while showing on google
	 * @param category
	 *            analytics mainCategory as per google analytics name
	 * @param action
	 *            action as per google analytics
	 * @param label
	 *            label as per google analytics
	 * @param dimensionNumber
	 *            index of the custom dimension as per google analytics
	 * @param dimesnionValue
	 *            value which is corresponding to the dimension
	 */
	public void trackEvent(final String screenName, final String category,
			final String action, final String label, final int dimensionNumber,
			final String dimesnionValue) {
		final Tracker t = getGoogleAnalyticsTracker();

		// first check that last send screen name is matching then it will not
		// send screen event to server and it will drop it.
		if ((needToSendScreenView(screenName))) {
			trackScreenView(t, screenName, dimensionNumber, dimesnionValue);

			// store current updated tag

			lastScreenName = screenName;
		}

		// Set again because the screen view above may have been skipped.
		t.setScreenName(screenName);
		t.send(new HitBuilders.EventBuilder()
				.setCustomDimension(dimensionNumber, dimesnionValue)
				.setCategory(category).setAction(action).setLabel(label)
				.build());
	}


	/**
	 * need to send screen view to google analytics
	 * if the screen name is not null and differs (ignoring case) from the
	 * last sent one then it will return true else false
	 * @param mScreenName the screen name to check
	 * @return whether a screen view should be sent
	 */
	public boolean needToSendScreenView(String mScreenName){
		boolean check = false;
		if ((mScreenName != null)){
			if(lastScreenName == null){
				check = true;
			}else if(!(lastScreenName
					.equalsIgnoreCase(mScreenName))){
				check = true;
			}
		}
		return check;
	}

}
