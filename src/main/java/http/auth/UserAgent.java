package http.auth;

public class UserAgent {
    public static final String USER_AGENT;
    public int redirectCount = 0;
    public int retryCount = 0;

    static {
        String release;
        // If no version info is found, the header becomes Apache-HttpClient/UNAVAILABLE (java
        // 1.5).
        m4.i_2 vi = m4.i_2.c("cz.msebera.android.httpclient.client", UserAgent.class.getClassLoader());
        if (vi != null) {
            release = vi.b();
        } else {
            release = "UNAVAILABLE";
        }
        USER_AGENT = "Apache-HttpClient/" + release + " (java 1.5)";
    }
}
