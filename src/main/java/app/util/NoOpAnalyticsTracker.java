/*
 * Holds a context and offers tracker-style methods whose bodies are empty, so calls to it record
 * nothing.
 */
package app.util;

import android.content.Context;

public class NoOpAnalyticsTracker {
    public Context context;

    public NoOpAnalyticsTracker(Context context) {
        this.context = context;
    }

    public void trackEvent(String category, String action, String label) {
    }
    public void trackDirectionApiCall( String directionCause ) {
    }
    public void trackScreen(String screenName) {
    }

}
