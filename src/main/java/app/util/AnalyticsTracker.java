/*
 * Sends app events and user properties to Firebase Analytics and echoes each one to Logger2. The
 * constructor takes the FirebaseAnalytics instance from the activity's application context. With a
 * null activity every field stays null, and each tracking method then does nothing because it
 * checks analytics first. Direction events are echoed through Logger2.error, which prints whatever
 * the debug mode, while the other events use Logger2.debug.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.direction.DirectionConditions;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class AnalyticsTracker {
    public Context context = null;
	public FirebaseAnalytics analytics = null;
    public MainActivity mainActivity = null;
    
	public AnalyticsTracker(MainActivity act) {
        if( act != null ) {
        	mainActivity = act;
            context = mainActivity.getApplicationContext();
            analytics = FirebaseAnalytics.getInstance( context ) ;
        }
    }
	public void setUserProperty( String propKey, String propValue ) {
        if( analytics != null ) {
			analytics.setUserProperty(propKey, propValue);
        }
	}
	/**
	 * Each call sends one DirectionApiCall event carrying the cause string and a totalCallCount of
	 * 1.
	 */
	public void trackDirectionApiCall( String directionCause ) {
        if( analytics != null ) {
            Logger2.error("FirebaseAnalytics ConsiderHeading","(non error) trackingDirectionAPI  cause: "+directionCause);
			Bundle params = new Bundle();
			params.putString("DirectionApiCause",directionCause);
			params.putInt("totalCallCount",1);
			analytics.logEvent("DirectionApiCall",params);
		}
	}
	public void trackHeadingLimited() {
		if( analytics != null) {
			// Uses the same DirectionApiCall event name as trackDirectionApiCall but carries a
			// HeadingLimited parameter instead of a cause. The value gets a _DBG suffix when
			// DirectionConditions.isAutoStartEnabled is true.
			String zuibiKigenStr = DirectionConditions.isAutoStartEnabled ? "HeadingLimited(A)" + "_DBG" : "HeadingLimited(A)";
			Logger2.error("FirebaseAnalytics ConsiderHeading", "(non error) trackingDirectionAPIHeadingLimited  HeadingLimited: " + zuibiKigenStr);
			Bundle params = new Bundle();
			params.putString("HeadingLimited", zuibiKigenStr);
			analytics.logEvent("DirectionApiCall", params);
		}
	}
    /**
     * category only reaches the log. action is sent as content_type and label as item_id of a
     * standard SELECT_CONTENT event.
     */
    public void trackSelectContent(String category, String action, String label) {
        if( analytics != null) {
            Logger2.debug("FirebaseAnalytics", " trackingEvent  category: " + category + ", action: " + action + ", label: " + label);
            Bundle params = new Bundle();
            params.putString("content_type", action);
            params.putString("item_id", label);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }
	/**
	 * Character use is reported under the standard POST_SCORE event, with a custom character
	 * parameter.
	 */
	public void trackCharaUse(String label) {
		if( analytics != null ) {
			Logger2.debug("FirebaseAnalytics", " trackingEventCharaUse  charactor: " + label);
			Bundle params = new Bundle();
			params.putString("character", label);
			analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE,params);
		}
	}

	public void trackSearch(String query) {
		if( analytics != null) {
			Logger2.debug("FirebaseAnalytics", " trackingEventSearch  keyword: " + query);
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
			analytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
		}
	}
	public void trackScreen(String str) {
        if( analytics != null ) {
            Logger2.debug("FirebaseAnalytics", " Screen track : " + str);
			// Passes mainActivity as the screen's activity. A non-null analytics implies the
			// constructor received a non-null activity, so mainActivity is set whenever this runs.
			analytics.setCurrentScreen(mainActivity,str, null /* class override */);
        }
	}
}
