package com.zenderen.FairyBeauty.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's postal address; state and country carry both their name and their id.
 */
public class Address {
    private String street;
    private String city;
    private String postcode;
    private String state;
    private String country;
    private int stateId;
    private int countryId;

    /**
     * Reads address, city, postcode, state {id, name} and country {id, name} of an account.
     */
    public void addressJSON(JSONObject account) throws JSONException {
        street = account.getString("address");
        city = account.getString("city");
        postcode = account.getString("postcode");
        JSONObject stateJSON = account.getJSONObject("state");
        stateId = stateJSON.getInt("id");
        state = stateJSON.getString("name");
        JSONObject countryJSON = account.getJSONObject("country");
        countryId = countryJSON.getInt("id");
        country = countryJSON.getString("name");
    }

    /**
     * True only when street, city, postcode, state and country are all filled.
     */
    public boolean validateAddress() {
        return !TextUtils.isEmpty(street) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(postcode)
                && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(country);
    }

    /**
     * One line, e.g. "1 Jalan Mawar, Petaling Jaya 46000, Selangor, Malaysia".
     */
    public String getFullAddress() {
        return street + ", " + city + " " + postcode + ", " + state + ", " + country;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
}
