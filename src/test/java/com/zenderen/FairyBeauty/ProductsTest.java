/*
 * Checks the Products page: the list fills with three items and a tap opens that product's detail
 * under the child fragment tag events. The second test starts the main screen from a push intent
 * naming event 2. It then shows that the opened product stays a single back-stack entry after the
 * page's view is rebuilt and after the whole activity is recreated.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProductsTest extends ApiTestCase {

    @Test
    public void listFillsAndTapOpensProduct() {
        logIn("amy@example.com", "secret1");
        final ProductListFragment products = (ProductListFragment) page(startMain(), 1);
        final ListView list = (ListView) products.getView().findViewById(R.id.swp_list);
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        assertEquals("Gel polish set", ((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString());
        assertEquals("Twelve colours that last.", ((TextView) list.getChildAt(0).findViewById(R.id.list_desc)).getText().toString());

        shadowOf(list).performItemClick(1);
        waitFor(() -> products.getChildFragmentManager().findFragmentByTag("events") != null
                && ((TextView) products.getView().findViewById(R.id.news_title)).getText().toString().equals("Argan hair oil"));
    }

    @Test
    public void pushedProductOpensOnceThoughPageAndScreenAreRebuilt() {
        logIn("amy@example.com", "secret1");
        // gcm_type event with gcm_id 2 makes the main screen open that product on the Products
        // page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("gcm_type", "event").putExtra("gcm_id", 2)).setup();
        final ProductListFragment products = (ProductListFragment) page(main.get(), 1);
        waitFor(() -> products.getChildFragmentManager().getBackStackEntryCount() == 1);

        // Once the pager has slid to a far tab, the page's view is dropped; coming back makes it again.
        page(main.get(), 3);
        // Frames are drawn so the slide to page 3 completes before going back to page 1.
        drawFrames(main.get(), 1000);
        page(main.get(), 1);
        // Still 1, so coming back to the page did not open the pushed product a second time.
        assertEquals(1, products.getChildFragmentManager().getBackStackEntryCount());

        main.recreate();
        // After recreate the page must be looked up again from the new activity; its child stack
        // still holds exactly one entry.
        assertEquals(1, page(main.get(), 1).getChildFragmentManager().getBackStackEntryCount());
    }
}
