package com.example.csoulution;

/** A site's coordinates as the server sends them, in text. */
public class LocationPoJo {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
