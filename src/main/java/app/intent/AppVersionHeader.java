package app.intent;

import android.content.Context;

import app.util.CommonUtil;

public class AppVersionHeader extends b3.a_2 {
    public AppVersionHeader(Context context) {
        String versionName;
        // A null context gives "maplusPlus,android,ver.unknown".
        if (context != null) {
            versionName = CommonUtil.getAppVersionName(context);
        } else {
            versionName = "unknown";
        }
        r("maplusPlus,android,ver." + versionName);
    }
}
