/*
 * Holds the status, country, country code, region and city of a location lookup. Only status, code
 * and region can be read, and toString joins all five.
 */
package com.mitario.baseapp.api;

/**
 * The user's location as a location service answers it.
 */
public class Country {
    private String status;
    private String country;
    private String countryCode;
    private String region;
    private String city;

    public String getStatus() {
        return status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "Country{" + status + ", " + country + ", " + countryCode + ", " + region + ", " + city + "}";
    }
}
