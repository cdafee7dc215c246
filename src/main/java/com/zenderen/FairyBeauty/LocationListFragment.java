/*
 * Lists places near the device's GPS position, optionally filtered by a search term, using
 * BaseListFragment's swipe-to-refresh and paging. loadListItem sends the latitude and longitude
 * from GPSManager, the query held in mQuery and the page from getPage(), then fills PlaceAdapter.
 * A submitted search stores its query and reloads, and a pull-to-refresh clears the query first.
 * Tapping a row opens LocationDetailFragment in a child container on the back stack. The GPS
 * manager is stopped when the fragment is destroyed.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderen.FairyBeauty.adapter.PlaceAdapter;
import com.zenderen.FairyBeauty.model.Place;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.GPSManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationListFragment extends BaseListFragment {

	private static final String TAG = "FairyBeauty.fragment.list.locations";
	private PlaceAdapter mAdapter;
	private ListView mListView;
	private ViewGroup mRootView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private MenuItem mMenuItemSearch;
	private TextView mNotFoundView;
	private GPSManager mGPSManager;
	/**
	 * Starts empty and is reset to empty on every pull-to-refresh; only a submitted search sets it
	 * to anything else.
	 */
	private String mQuery = "";

	public LocationListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The GPS manager and adapter are made here, not in onCreateView, so they outlive view
		// re-creation and exist before the first loadListItem.
		mGPSManager = new GPSManager(getActivity());
		mAdapter = new PlaceAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_location, container, false);
			mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
			mListView = (ListView)mRootView.findViewById(R.id.swp_list);
			mNotFoundView = (TextView) mRootView.findViewById(R.id.no_found);

			mListView.setAdapter(mAdapter);
			setSwipeRefreshLayout(mSwipeRefreshLayout);
			setListView(mListView);

			// The first load passes refresh as true, so the adapter starts empty.
			loadListItem(true);
		}

		// Remove the ViewGroup from its parent, if it contains a parent
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		Log.d(TAG, "onCreateView");

		return mRootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu before the location menu is inflated, so only this
		// fragment's items show.
		menu.clear();
		inflater.inflate(R.menu.location, menu);
		// Kept in a field because onRefreshStart and onListItemClick collapse the search view
		// through it; they rely on this method having run.
		mMenuItemSearch = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(mMenuItemSearch);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.d(TAG, "search:submit, " + query);

				// Closes the search box once a query is submitted, then reloads from the start
				// with that query.
				MenuItemCompat.collapseActionView(mMenuItemSearch);
				mQuery = query;
				setPage(1);
				loadListItem(true);

				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning true for text changes means typing alone never triggers a search; only
				// a submit reloads.
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnResult;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                returnResult = true;
                break;
            default:
                returnResult = super.onOptionsItemSelected(item);
                break;
        }

		return returnResult;
	}

	@Override
	protected void onRefreshStart() {
		// Cleared before super.onRefreshStart runs, so any load the base class starts from there
		// is sent without a filter.
		mQuery = "";
		if (MenuItemCompat.isActionViewExpanded(mMenuItemSearch)) {
			MenuItemCompat.collapseActionView(mMenuItemSearch);
		}
		super.onRefreshStart();
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		if (MenuItemCompat.isActionViewExpanded(mMenuItemSearch)) {
			MenuItemCompat.collapseActionView(mMenuItemSearch);
		}

		// The row view's ID is used as the place ID, so PlaceAdapter's rows must carry each
		// place's ID as their view ID.
		Fragment newFragment = LocationDetailFragment.newInstance(v.getId());
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The detail goes into a container in this fragment's own layout through the child
		// manager. Because of addToBackStack, pressing back pops it and shows the list again.
		ft.replace(R.id.location_fragment_container, newFragment, "location_detail");
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void loadListItem(final boolean refresh) {
		mNotFoundView.setVisibility(View.GONE);

        ChopInkApi.init(getActivity())
                .getPlaces(mGPSManager.getLatitude(),
                        mGPSManager.getLongitude(),
                        mQuery,
                        getPage())
                .call(new ChopInkApi.JsonResponseListener() {
					
					@Override
					public void onSuccess(JSONObject response) {

                        // With refresh true the adapter is emptied first. With false, the fetched
                        // page is appended, so page 2's places appear below page 1's.
                        if (refresh) mAdapter.clear();

						try {
							JSONArray array = response.getJSONArray("response");

							for (int i = 0; i < array.length(); i++) {
								Place p = new Place(array, i);
								mAdapter.add(p);
							}

							// Checked after appending, so an empty later page does not show the
							// message while earlier rows remain.
							if (mAdapter.getCount() == 0) {
								mNotFoundView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// The spinner is stopped on both paths, and here it stops even when
						// parsing threw.
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(Throwable e, JSONObject response) {
						new ChopInkJSON(getActivity()).get(response).showDialog();
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the GPS manager made in onCreate, so it does not outlive this fragment.
		mGPSManager.stopUsingGPS();
	}

}
