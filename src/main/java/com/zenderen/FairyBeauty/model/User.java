/*
 * Holds a signed-in user's profile, with the address fields inherited from Address. It moves that
 * data between a server JSON reply, this object and the app's stored preferences. saveUserAccount
 * writes the fields out, getUserAccount reads them back into this same instance, and
 * removeUserAccount overwrites each stored value with null or 0. The id is set only by a
 * constructor and is neither stored nor restored.
 */
package com.zenderen.FairyBeauty.model;

import android.content.Context;

import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Address {
    private int id;
    private String fname;
    private String lname;
    private String email;
    private String mobile;
    private String gender;
    private String dob;
    private String pic;

    public User() {
    }

    public User(int id, String fname, String lname, String email, String mobile, String gender, String dob, String pic) {
        this.id = id;
        this.fname = fname;
        this.lname = lname;
        this.email = email;
        this.mobile = mobile;
        this.gender = gender;
        this.dob = dob;
        this.pic = pic;
    }

    /**
     * Expects the profile nested under a "response" key. All reads share one try block, so the
     * first missing key stops parsing. Later fields then stay null, the address is not read, and
     * the exception is only printed.
     */
    public User(JSONObject response) {
        try {
            response = response.getJSONObject("response");
            this.id = response.getInt("id");
            this.fname = response.getString("first_name");
            this.lname = response.getString("last_name");
            this.email = response.getString("email");
            this.mobile = response.getString("mobile");
            this.gender = response.getString("gender");
            this.dob = response.getString("dob");
            this.pic = response.getString("pic");

            // The address fields are filled from the same inner object as the profile.
            addressJSON(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getPic() {
        return pic;
    }

    /**
     * Stores every profile and address field, including both numeric address ids, so that
     * getUserAccount can rebuild the same values later.
     */
    public void saveUserAccount(Context context) {
        Common.AppPreferences appPrefs = new Common.AppPreferences(context);
        appPrefs.saveUserEmail(email);
        appPrefs.saveUserFname(fname);
        appPrefs.saveUserLname(lname);
        appPrefs.saveUserGender(gender);
        appPrefs.saveUserBirthday(dob);
        appPrefs.saveUserMobile(mobile);
        appPrefs.saveUserPic(pic);

        appPrefs.saveUserAddress(getStreet());
        appPrefs.saveUserCity(getCity());
        appPrefs.saveUserPostcode(getPostcode());
        appPrefs.saveUserCountry(getCountry());
        appPrefs.saveUserState(getState());

        appPrefs.saveUserCountryID(getCountryId());
        appPrefs.saveUserStateID(getStateId());

    }

    /**
     * Overwrites this instance's fields instead of making a new User, and returns this so the call
     * can be chained on new User(). The id keeps whatever value it already had.
     */
    public User getUserAccount(Context context) {
        Common.AppPreferences appPrefs = new Common.AppPreferences(context);
        email = appPrefs.getUserEmail();
        fname = appPrefs.getUserFname();
        lname = appPrefs.getUserLname();
        gender = appPrefs.getUserGender();
        dob = appPrefs.getUserBirthday();
        mobile = appPrefs.getUserMobile();
        pic = appPrefs.getUserPic();

        setStreet(appPrefs.getUserAddress());
        setCity(appPrefs.getUserCity());
        setPostcode(appPrefs.getUserPostcode());
        setCountry(appPrefs.getUserCountry());
        setState(appPrefs.getUserState());

        setCountryId(appPrefs.getUserCountryID());
        setStateId(appPrefs.getUserStateID());

        return this;
    }

    /**
     * Text fields are cleared with null, while the country and state ids use 0 as their empty
     * value.
     */
    public void removeUserAccount(Context context) {
        Common.AppPreferences appPrefs = new Common.AppPreferences(context);
        appPrefs.saveUserEmail(null);
        appPrefs.saveUserFname(null);
        appPrefs.saveUserLname(null);
        appPrefs.saveUserGender(null);
        appPrefs.saveUserBirthday(null);
        appPrefs.saveUserMobile(null);
        appPrefs.saveUserPic(null);

        appPrefs.saveUserAddress(null);
        appPrefs.saveUserCity(null);
        appPrefs.saveUserPostcode(null);
        appPrefs.saveUserCountry(null);
        appPrefs.saveUserState(null);

        appPrefs.saveUserCountryID(0);
        appPrefs.saveUserStateID(0);
    }
}
