/*
 * Carries a location lookup's status, country, code, region and city, with setters for every field
 * except status. toString serializes the object through a new Gson instance, so the field names
 * become the JSON keys.
 */
package com.mitario.baseapp.api;

import com.google.gson.Gson;

/**
 * The answer of ip-api.com/json; toString gives it back as JSON.
 */
public class CountryIpApi {
    private String status;
    private String country;
    private String countryCode;
    private String region;
    private String city;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // With Gson's default settings, fields that are null are left out of the JSON.
        return new Gson().toJson(this);
    }
}
