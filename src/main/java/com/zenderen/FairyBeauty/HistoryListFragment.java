/*
 * Lists the user's past activities fetched from the server, built on BaseListFragment's
 * swipe-to-refresh support. The root view is inflated and wired only once and is kept in a field,
 * so later onCreateView calls reuse it along with its adapter and loaded rows. Pagination is
 * turned off, so each load replaces the whole list. loadListItem requests the activities, rebuilds
 * HistoryAdapter from the "response" array and shows a not-found message when nothing comes back.
 * While this list is shown, the reward-info and history actions are hidden.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderen.FairyBeauty.adapter.HistoryAdapter;
import com.zenderen.FairyBeauty.model.History;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryListFragment extends BaseListFragment {

	private static final String TAG = "FairyBeauty.fragment.list.history";
	private HistoryAdapter mAdapter;
	private ListView mListView;
	private ViewGroup mRootView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mNotFoundView;

	public HistoryListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Builds the view tree once per fragment instance. Later calls, such as a return from the
		// back stack, get the cached tree back without fetching the list again.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_list, container, false);
			mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
			mListView = (ListView)mRootView.findViewById(R.id.swp_list);
			mNotFoundView = (TextView) mRootView.findViewById(R.id.no_found);
			mNotFoundView.setText(R.string.no_history_found);

			mAdapter = new HistoryAdapter(getActivity());

			mListView.setAdapter(mAdapter);
			setSwipeRefreshLayout(mSwipeRefreshLayout);
			setPagination(false);

			// The first load runs only after the adapter and the not-found view are set, because
			// loadListItem and its callback use both.
			loadListItem(true);
		}

		// Remove the ViewGroup from its parent, if it contains a parent
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A view can have only one parent, and the cached tree may still be attached to its
		// previous container. It is detached here, because adding a view that already has a parent
		// throws IllegalStateException.
		if (parent != null) {
			parent.removeView(mRootView);
		}

		Log.d(TAG, "onCreateView");

		return mRootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem actionInfo = menu.findItem(R.id.action_reward_info);
		MenuItem actionHistory = menu.findItem(R.id.action_history);
		if (actionInfo != null){
			actionInfo.setVisible(false);
		}
		if (actionHistory != null){
			actionHistory.setVisible(false);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void loadListItem(final boolean refresh) {
		// Hides the not-found text before each request, so an earlier empty result does not stay
		// visible while new data loads.
		mNotFoundView.setVisibility(View.GONE);

        ChopInkApi.init(getActivity())
                .getActivities()
                .call(new ChopInkApi.ProgressBarResponseListener() {
					
					@Override
					public void onSuccess(JSONObject response) {
						Log.d(TAG, response.toString());

                        // Cleared on every successful response, so the list always holds exactly
                        // the latest result and never duplicates rows.
                        mAdapter.clear();

						try {
							JSONArray array = response.getJSONArray("response");

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

                                // Each element needs an integer "id" and the strings "ref",
                                // "created_on" and "name". If one is missing, the exception is
                                // caught below and parsing stops, keeping the rows already added.
                                History h = new History(obj.getInt("id"),
                                        obj.getString("ref"),
                                        obj.getString("created_on"),
                                        obj.getString("name"));

                                mAdapter.add(h);
							}

							// For example, a response of [] leaves the count at 0 and shows the
							// not-found text. A parse failure on the first element also leaves the
							// count at 0, but the exception jumps past this check, so the message
							// stays hidden.
							if (mAdapter.getCount() == 0) {
								mNotFoundView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(Throwable e, JSONObject response) {
						new ChopInkJSON(getActivity()).get(response).showDialog();
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
	}

}
