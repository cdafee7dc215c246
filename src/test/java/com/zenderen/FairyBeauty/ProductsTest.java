package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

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
}
