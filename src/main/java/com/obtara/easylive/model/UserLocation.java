package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * The last known location of the user. Both coordinates stay 0 until a location is found.
 */
public class UserLocation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String city;
    private double longitude;
    private double latitude;

    public UserLocation() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
