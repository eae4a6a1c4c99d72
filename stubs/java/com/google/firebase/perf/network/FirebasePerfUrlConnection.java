// Stand-in for Firebase Performance Monitoring (firebase-perf) FirebasePerfUrlConnection: no
// measuring; hands on to URL.openConnection.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
}
