/*
 * Abstract hooks for an Activity's resume and pause, passed with the Activity through
 * FirebaseUser.linkWithActivity.
 */
package auth2;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class ActivityCallbacks {

    public abstract void onActivityResumed(@NonNull Activity activity);

    public abstract void onActivityPaused(@NonNull Activity activity);
}
