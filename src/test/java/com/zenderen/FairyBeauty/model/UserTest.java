/*
 * Saves, reads back and removes a User built from an account reply, checks when an address counts
 * as complete, and checks how a Place formats its distance and fills missing values. account
 * builds a reply in the same shape the API server sends, with the account under response and state
 * and country as id and name objects.
 */
package com.zenderen.FairyBeauty.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the postcode varies, so tests can make an address with one part empty.
     */
    private static JSONObject account(String postcode) throws Exception {
        return new JSONObject().put("response", new JSONObject().put("id", 7).put("first_name", "Amy")
                .put("last_name", "Tan").put("email", "amy@example.com").put("mobile", "012").put("gender", "female")
                .put("dob", "1990-04-12").put("pic", "").put("address", "12 Jalan Mawar").put("city", "Petaling Jaya")
                .put("postcode", postcode).put("state", new JSONObject().put("id", 1).put("name", "Selangor"))
                .put("country", new JSONObject().put("id", 1).put("name", "Malaysia")));
    }

    @Test
    public void savedAccountReadsBackAndIsRemoved() throws Exception {
        new User(account("46000")).saveUserAccount(context);
        User saved = new User().getUserAccount(context);
        assertEquals("Amy", saved.getFname());
        assertEquals("1990-04-12", saved.getDob());
        assertEquals(1, saved.getStateId());
        assertEquals("Malaysia", saved.getCountry());
        assertTrue(saved.validateAddress());
        // The full address joins address, then city with postcode, then state and country, all
        // separated by commas.
        assertEquals("12 Jalan Mawar, Petaling Jaya 46000, Selangor, Malaysia", saved.getFullAddress());

        saved.removeUserAccount(context);
        User removed = new User().getUserAccount(context);
        // After removal a fresh read gives a null postcode and country id 0, and such an account
        // fails validateAddress.
        assertNull(removed.getPostcode());
        assertEquals(0, removed.getCountryId());
        assertFalse(removed.validateAddress());
    }

    @Test
    public void addressNeedsEveryPart() throws Exception {
        // An empty postcode alone makes the address invalid.
        assertFalse(new User(account("")).validateAddress());
        User noCountry = new User(account("46000"));
        noCountry.setCountry("");
        assertFalse(noCountry.validateAddress());
    }

    @Test
    public void placeDistanceHasOneDecimalAndMissingTelIsEmpty() throws Exception {
        JSONArray places = new JSONArray().put(new JSONObject().put("id", 2).put("name", "PJ").put("address", "SS2")
                .put("tel", JSONObject.NULL).put("lat", 3.1).put("lng", 101.6).put("dist", 1.46));
        Place place = new Place(places, 0);
        // A distance of 1.46 is shown with one decimal, as 1.5.
        assertEquals("1.5", place.getDistString());
        assertEquals("", place.getTel());
        assertEquals("", place.getMap());
    }
}
