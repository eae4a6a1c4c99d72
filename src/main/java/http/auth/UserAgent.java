/*
 * Builds the user agent string once, when the class loads. The string has the form
 * "Apache-HttpClient/<release> (java 1.5)", using the release of the client package from
 * VersionInfo, or "UNAVAILABLE" when that information is missing.
 */
package http.auth;

import cz.msebera.android.httpclient.util.VersionInfo;

public class UserAgent {
    public static final String USER_AGENT;
    public int redirectCount = 0;
    public int retryCount = 0;

    static {
        String release;
        VersionInfo vi = VersionInfo.loadVersionInfo("cz.msebera.android.httpclient.client", UserAgent.class.getClassLoader());
        if (vi != null) {
            release = vi.getRelease();
        } else {
            release = "UNAVAILABLE";
        }
        USER_AGENT = "Apache-HttpClient/" + release + " (java 1.5)";
    }
}
