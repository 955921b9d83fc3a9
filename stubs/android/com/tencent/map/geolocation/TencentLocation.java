package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's fix: a place and its coordinates.
 */
public interface TencentLocation {
    int ERROR_OK = 0;
    /** No fix could be had (the stand-in: no location is set). */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
