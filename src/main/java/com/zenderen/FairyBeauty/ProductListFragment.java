/*
 * Lists products a page at a time in a swipe-to-refresh list and opens a product's detail in a
 * child fragment container. The root view, the list and the adapter are created once and kept, so
 * a recreated view keeps its rows and does not load again. loadListItem overrides the base class
 * hook: it requests getPage() and either replaces the rows or appends to them. When the fragment
 * is created with a product ID above 0, that product's detail opens once after the activity
 * exists. Each detail fragment goes onto the child fragment manager's back stack.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderen.FairyBeauty.adapter.ProductAdapter;
import com.zenderen.FairyBeauty.model.Product;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends BaseListFragment {
    private static final String TAG = "FairyBeauty.fragment.event.list";

    private ProductAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mListView;

    private ViewGroup mRootView;

    private int mItemID;

    /**
     * The ID is stored under "item_id". A value above 0 makes the fragment open that product's
     * detail on first creation.
     */
    public static ProductListFragment newInstance(int id) {
        ProductListFragment f = new ProductListFragment();

        Bundle args = new Bundle();
        args.putInt("item_id", id);
        f.setArguments(args);

        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        try {
            // The default 0, and the catch for missing arguments, both mean no detail is opened
            // automatically.
            mItemID = getArguments().getInt("item_id", 0);
        }catch (NullPointerException e){
            mItemID = 0;
        }

        // The adapter is created before onCreateView, which attaches it to the list.
        mAdapter = new ProductAdapter(getActivity());

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls return the kept root, with
        // its rows, and make no new request.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_product, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);

            mListView = (ListView) mRootView.findViewById(R.id.swp_list);
            mListView.setAdapter(mAdapter);

            setSwipeRefreshLayout(mSwipeRefreshLayout);
            setListView(mListView);
            // The spinner shows during the first load, and both load callbacks turn it off.
            mSwipeRefreshLayout.setRefreshing(true);
            loadListItem(true);
        }
        // A kept root can still be attached to its previous container. Detaching it here avoids
        // the framework's error about adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the product given at creation once: a remade view finds the ID cleared, and a
        // recreated activity restores the detail already opened with its saved state.
        if (mItemID > 0 && savedInstanceState == null) {
            openEventDetail(mItemID);
            mItemID = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and replaced with the blank menu, which drops any items added
        // earlier.
        menu.clear();
        inflater.inflate(R.menu.blank, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up button behaves like back, which pops an open detail fragment off its back
                // stack.
                getActivity().onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The product ID is read from the clicked row's view ID, not from position or id, so the
        // adapter's rows must carry the product ID as their view ID.
        openEventDetail(view.getId());
    }

    public void openEventDetail(int id) {
        ProductDetailFragment newFragment =  ProductDetailFragment.newInstance(id);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The detail replaces whatever is in the child container, and the back stack entry lets
        // back return to the list.
        ft.replace(R.id.product_fragment_container, newFragment,"events");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void loadListItem(final boolean refreshView){
        ChopInkApi.init(getActivity()).getItems(getPage()).call(new ChopInkApi.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i(TAG, "onSuccess");
                // With refreshView true the old rows are cleared first. Otherwise the page is
                // appended: a first page of 10 products followed by a second page of 10 gives 20
                // rows.
                if (refreshView)
                    mAdapter.clear();
                try {
                    JSONArray jsonArray = response.getJSONArray("response");
                    for (int i=0;i < jsonArray.length();i++){
                        Product product = new Product(jsonArray.getJSONObject(i));
                        mAdapter.add(product);
                    }
                } catch (Exception e) { e.printStackTrace();}
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                Log.i(TAG, "onFailure");
                // The error payload becomes a dialog, and the spinner is stopped whether or not a
                // dialog appears.
                new ChopInkJSON(getActivity()).get(response).showDialog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


}
