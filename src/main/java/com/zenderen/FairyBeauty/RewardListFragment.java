/*
 * Lists the rewards of one card, taken from the card's detail response, with the card's collected
 * points copied into each reward. The root view and adapter are created once and kept across view
 * recreation. setPagination(false) is passed to the base class, and loadListItem always fetches
 * the whole card and replaces the rows, whatever refreshView says. An empty result shows a
 * not-found text. A tapped row opens its detail in reward_fragment_container, with a back stack
 * entry.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderen.FairyBeauty.adapter.RewardAdapter;
import com.zenderen.FairyBeauty.model.Reward;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardListFragment extends BaseListFragment {

    private static final String TAG = "FairyBeauty.fragment.reward.list";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RewardAdapter mAdapter;

    private ViewGroup mRootView;

    private ListView mRewardListView;

    private TextView mNotFoundView;

    private int mCardID;

    /**
     * The card ID is stored under "card_id". loadListItem sends it to fetch the card's detail.
     */
    public static RewardListFragment newInstance(int id) {
        RewardListFragment f = new RewardListFragment();

        Bundle args = new Bundle();
        args.putInt("card_id", id);
        f.setArguments(args);

        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing arguments or a missing key both leave card ID 0.
            mCardID = getArguments().getInt("card_id",0);
        }catch (NullPointerException e){
            mCardID = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout is inflated once. Later calls return the same root and the rows already
        // loaded.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_list, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);

            mRewardListView = (ListView) mRootView.findViewById(R.id.swp_list);
            mNotFoundView = (TextView) mRootView.findViewById(R.id.no_found);
            mNotFoundView.setText(getString(R.string.no_rewards_found));

            setSwipeRefreshLayout(mSwipeRefreshLayout);
            // Pagination is off because one card detail response holds every reward.
            setPagination(false);

            // The adapter is created together with the root view, so the two share the same
            // lifetime.
            mAdapter =  new RewardAdapter(getActivity());

            mRewardListView.setAdapter(mAdapter);

            loadListItem(true);
        }
        // A kept root can still be attached to its previous container, so it is detached before
        // being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        Log.d(TAG,"onCreatedView");

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is bound in onCreateView, which has run by now. Each call replaces the
        // previous item listener.
        mRewardListView.setOnItemClickListener(new RewardListFragment.onRewardClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadListItem(final boolean refreshView) {
        // The not-found text is hidden before the request, so it reappears only when this response
        // yields no rewards.
        mNotFoundView.setVisibility(View.GONE);
        ChopInkApi.init(getActivity()).getCardDetail(mCardID).call(new ChopInkApi.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The rows are always cleared, because every call reloads the whole card.
                mAdapter.clear();

                try {

                    JSONObject result = response.getJSONObject("response");
                    JSONArray rewards = result.getJSONArray("rewards");

                    for (int i = 0; i < rewards.length(); i++) {

                        Reward reward = new Reward(rewards.getJSONObject(i));
                        // collected_pts sits at card level and is copied into each reward: a card
                        // with 7 collected points and 3 rewards gives all 3 the value 7.
                        reward.setCollected_points(result.getInt("collected_pts"));
                        mAdapter.add(reward);
                    }

                    // A parse error jumps past this check, leaving the not-found text hidden even
                    // if no row was added.
                    if(mAdapter.getCount() == 0){
                        mNotFoundView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) { e.printStackTrace();}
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
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    private class onRewardClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The reward ID is read from the row's view ID, so the adapter's rows must carry the
            // reward ID as their view ID.
            Fragment newFragment = RewardDetailFragment.newInstance(view.getId());
            // getFragmentManager is the manager that holds this list, so the detail replaces the
            // container's contents in that same manager, and back returns to the list.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.reward_fragment_container, newFragment, "reward_detail");
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
