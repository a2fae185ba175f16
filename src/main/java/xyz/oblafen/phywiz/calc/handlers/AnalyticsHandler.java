/*
 * Sends app events to Firebase Analytics and mirrors a chosen subset to the Facebook events logger
 * under its standard event names. The static methods report messages and exceptions to Crashlytics
 * alone and need no instance. The instance methods build Firebase bundles from key/value pairs
 * first, then map selected event or content names onto Facebook events.
 */
package xyz.oblafen.phywiz.calc.handlers;

import android.content.Context;
import android.os.Bundle;

import adnetwork.AdError;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsHandler
{
	private final FirebaseAnalytics firebaseAnalytics;
	private final AppEventsLogger facebookLogger;

	public AnalyticsHandler(Context context)
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		facebookLogger = AppEventsLogger.newLogger(context);
	}

	public static void logCrashlyticsError(AdError exception)
	{
		// The new Error keeps only the message and takes its stack trace here, not from the given
		// exception.
		Error error = new Error(exception.getMessage());
		FirebaseCrashlytics.getInstance().recordException(error);
	}

	public static void logMessage(String tag, String message)
	{
		try
		{
			// Any exception from Crashlytics here is swallowed, so a logging failure does not
			// reach the caller.
			FirebaseCrashlytics.getInstance().log(tag + " | " + message);
		}
		catch (Exception ignored) {}
	}

	public static void logException(Throwable throwable)
	{
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}

	public FirebaseAnalytics getFirebaseAnalytics()
	{
		return firebaseAnalytics;
	}

	public void setDefaultUserProperties()
	{
		firebaseAnalytics.setUserProperty("Tier", "free");
		firebaseAnalytics.setUserProperty("Theme", "light");
	}

	public void logEvent(String event, String... params)
	{
		Bundle firebaseParams = new Bundle();
		// Reads params as alternating key and value; a trailing unpaired key is dropped, so ("a",
		// "1", "b") sends only a=1, and an empty array sends an empty bundle.
		for (int i = 0; i < params.length - 1; i += 2)
		{
			firebaseParams.putString(params[i], params[i + 1]);
		}
		firebaseAnalytics.logEvent(event, firebaseParams);

		Bundle fbParams = new Bundle();
		// Only these two event names are mirrored to Facebook; every other event goes to Firebase
		// alone.
		switch (event)
		{
			case "tutorial_complete":
				fbParams.putInt("fb_success", 1);
				facebookLogger.logEvent("fb_mobile_tutorial_completion", fbParams);
				break;
			case "rate":
				// The rate event forwards the same key/value bundle that was sent to Firebase
				// rather than a Facebook-specific one.
				facebookLogger.logEvent("fb_mobile_rate", firebaseParams);
				break;
		}
	}

	public void logSelectContent(String contentType, String id)
	{
		// Routing through logEvent sends the Firebase event first; its event-name switch matches
		// nothing for select_content, so the content-type switch below does all the Facebook
		// mapping.
		logEvent(
				"select_content",
				FirebaseAnalytics.Param.CONTENT_TYPE, contentType,
				FirebaseAnalytics.Param.ITEM_ID, id);

		Bundle fbParams = new Bundle();
		switch (contentType)
		{
			case "open_ad":
				fbParams.putString("ad_type", id);
				facebookLogger.logEvent("AdImpression", fbParams);
				break;
			case "open_calculator":
			case "open_practice":
				fbParams.putString("fb_content_type", contentType);
				fbParams.putString("fb_content_id", id);
				facebookLogger.logEvent("fb_mobile_content_view", fbParams);
				break;
			case "click_purchase":
				// For purchases the id, not the content type, is reported as the Facebook content
				// type.
				fbParams.putString("fb_content_type", id);
				facebookLogger.logEvent("fb_mobile_initiated_checkout", fbParams);
				break;
			case "search":
				fbParams.putString("fb_search_string", id);
				facebookLogger.logEvent("fb_mobile_search", fbParams);
				break;
		}
	}

	public void logViewItem(String itemCategory, String itemId, String itemName)
	{
		logEvent("view_item",
				FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory,
				FirebaseAnalytics.Param.ITEM_ID, itemId,
				FirebaseAnalytics.Param.ITEM_NAME, itemName);
	}

	public void logViewItemWithValue(String itemCategory, String itemId, String itemName, long value)
	{
		// Builds the bundles directly instead of calling logEvent because the value must be
		// numeric; the long is widened to a double.
		Bundle firebaseParams = new Bundle();
		firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
		firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value);
		firebaseAnalytics.logEvent("view_item", firebaseParams);

		Bundle fbParams = new Bundle();
		fbParams.putString("fb_content_type", itemCategory);
		fbParams.putString("fb_content", itemName);
		fbParams.putString("fb_content_id", itemId);
		facebookLogger.logEvent("fb_mobile_content_view", fbParams);
	}
}
