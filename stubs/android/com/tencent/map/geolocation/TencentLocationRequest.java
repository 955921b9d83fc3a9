package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's request options; the stand-in reports once whatever
 * they say.
 */
public class TencentLocationRequest {
    private long interval;
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
