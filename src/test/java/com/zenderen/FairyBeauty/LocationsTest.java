/*
 * Drives the Locations page of the main screen from a simulated GPS fix at KLCC through search to
 * navigation. A location fix and a handler for geo intents are set up before login and before the
 * main screen starts. The test then checks that the places list comes back nearest first and that
 * a search replaces it with only the matching place. It also checks that tapping a place opens its
 * detail, and that the detail's image launches a chooser wrapping a geo intent aimed at the
 * registered maps app.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class LocationsTest extends ApiTestCase {

    /**
     * Asks the adapter for a fresh row view at that position and reads one TextView from it, so
     * rows can be checked even when they are not laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void nearestFirstSearchNarrowsAndMapOffersNavigation() {
        Context app = RuntimeEnvironment.getApplication();
        // This fix sits on the KLCC place, which is why that row shows 0.0km below; the time gives
        // the fix a current time stamp.
        Location klcc = new Location(LocationManager.GPS_PROVIDER);
        klcc.setLatitude(3.1579);
        klcc.setLongitude(101.7116);
        klcc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(klcc);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.MapActivity";
        // Registers com.example.maps for geo intents, the only source in this test of the package
        // name that the last assertions expect.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), maps);

        logIn("amy@example.com", "secret1");
        MainActivity activity = startMain();
        final LocationListFragment places = (LocationListFragment) page(activity, 3);
        final ListView list = (ListView) places.getView().findViewById(R.id.swp_list);
        // Four places in all, with KLCC at position 0, Bangsar at 1 and Penang at 3.
        waitFor(() -> list.getCount() == 4);
        assertEquals("FairyBeauty KLCC", row(list, 0, R.id.ticket_title));
        assertEquals("0.0km", row(list, 0, R.id.ticket_dist));
        assertEquals("FairyBeauty Bangsar", row(list, 1, R.id.ticket_title));
        assertEquals("FairyBeauty Penang", row(list, 3, R.id.ticket_title));

        // All four rows on screen: the list has asked for page 2, and a search starts again at 1.
        waitFor(() -> list.getChildCount() == 4 && places.getPage() == 2);
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                optionsMenu(activity).findItem(R.id.action_search));
        // Passing true submits the query, so the list reloads with the one match.
        search.setQuery("jaya", true);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals("FairyBeauty Petaling Jaya", row(list, 0, R.id.ticket_title));

        shadowOf(list).performItemClick(0);
        waitFor(() -> places.getView().findViewById(R.id.location_name) != null
                && ((TextView) places.getView().findViewById(R.id.location_name)).getText().length() > 0);
        assertEquals("03-7877 5678", ((TextView) places.getView().findViewById(R.id.location_tel)).getText().toString());
        places.getView().findViewById(R.id.location_image).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent navigate = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.maps", navigate.getPackage());
        // The geo URI carries the chosen place's coordinates, not those of the simulated fix.
        assertEquals("geo:3.119,101.623", navigate.getDataString());
    }
}
