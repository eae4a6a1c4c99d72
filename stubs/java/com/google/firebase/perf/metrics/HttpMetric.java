// Stand-in for Firebase Performance Monitoring (firebase-perf) HttpMetric: plain; keeps the values
// it is given and sends them nowhere.
package com.google.firebase.perf.metrics;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private int httpResponseCode;
    private long responsePayloadSize;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
    }

    public void stop() {
    }

    public void setHttpResponseCode(int responseCode) {
        this.httpResponseCode = responseCode;
    }

    public void setResponsePayloadSize(long bytes) {
        this.responsePayloadSize = bytes;
    }
}
