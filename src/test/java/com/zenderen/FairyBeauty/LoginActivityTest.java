package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends ApiTestCase {

    @Test
    public void launchWithLocationOnShowsLoginPanel() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.location_services_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.social_login_container).getVisibility());
    }
}
