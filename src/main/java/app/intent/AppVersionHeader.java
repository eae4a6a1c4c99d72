/*
 * Builds an AsyncHttpClient whose user agent carries the app version name read from the context,
 * or the text "unknown" when the context is null.
 */
package app.intent;

import android.content.Context;

import app.util.CommonUtil;

import com.loopj.android.http.AsyncHttpClient;

public class AppVersionHeader extends AsyncHttpClient {
    public AppVersionHeader(Context context) {
        String versionName;
        if (context != null) {
            versionName = CommonUtil.getAppVersionName(context);
        } else {
            versionName = "unknown";
        }
        setUserAgent("maplusPlus,android,ver." + versionName);
    }
}
