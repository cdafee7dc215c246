/*
 * Shows one campaign's title, cover image and HTML description, fetched from ChopInkApi by the id
 * given to newInstance. The view tree is inflated and the request sent only on the first
 * onCreateView; later calls reuse the cached root after detaching it from its old parent. The
 * request callbacks fill the views or show an error dialog, and turn off the host's indeterminate
 * progress spinner, which requires the host to be MainActivity. The menu hides the reward-info
 * action and shows a history action that swaps in HistoryListFragment.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.SwAWebClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignInfoFragment extends Fragment {
    public static final String TAG = "FairyBeauty.campaign.info";
    /**
     * Read from the "campaign_id" argument in onCreate; 0 when the fragment was built without
     * arguments.
     */
    private int mCampaignID;
    private TextView mTitleView;
    private ImageView mCoverView;
    private WebView mWebView;
    private ViewGroup mRootView;

    /**
     * The id goes into the arguments bundle, which the framework keeps and hands back when it
     * recreates the fragment.
     */
    public static CampaignInfoFragment newInstance(int id) {
        CampaignInfoFragment fragment = new CampaignInfoFragment();

        Bundle args = new Bundle();
        args.putInt("campaign_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mCampaignID = getArguments().getInt("campaign_id");
        }
        catch (NullPointerException e) {
            // getArguments() returns null when no bundle was set, and the catch maps that case to
            // campaign id 0.
            mCampaignID = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the menu is built, or onPrepareOptionsMenu is not called for this
        // fragment.
        setHasOptionsMenu(true);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // mRootView outlives the view hierarchy while the fragment instance lives, so returning
        // from the back stack reuses the loaded content without a second request.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_campaign_info, container, false);
            mTitleView = (TextView) mRootView.findViewById(R.id.campaign_title);
            mCoverView = (ImageView) mRootView.findViewById(R.id.campaign_cover);
            mWebView = (WebView) mRootView.findViewById(R.id.campaign_desc);
            mWebView.setWebViewClient(new SwAWebClient()); // register WebView event
            mWebView.setBackgroundColor(getResources().getColor(android.R.color.white)); // set background color

            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            // The callbacks run once the request completes, which may be after the user has left
            // this screen.
            ChopInkApi.init(getActivity()).getCampaignDetail(mCampaignID).call(new ChopInkApi.ProgressBarResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, response.toString());
                    // Left before the answer came: there is no screen to fill.
                    if (getActivity() == null)
                        return;
                    try {
                        JSONObject campaign = response.getJSONObject("response");

                        // Load cover photo
                        JSONArray pics = campaign.getJSONArray("pics");
                        // Only the first picture is used as the cover; an empty list or an empty
                        // "src" leaves the cover view as laid out.
                        if (pics.length() > 0) {
                            JSONObject pic = pics.getJSONObject(0);
                            if (!pic.getString("src").equals("")) {
                                Picasso.with(getActivity())
                                        .load(pic.getString("src"))
                                        .fit()
                                        .centerCrop()
                                        .placeholder(R.drawable.large_placeholder)
                                        .error(R.drawable.large_placeholder)
                                        .into(mCoverView);
                            }
                        }
                        mTitleView.setText(campaign.getString("title"));
                        // The description is passed through styleWebView, then loaded as UTF-8
                        // HTML with no base URL and no history URL.
                        mWebView.loadDataWithBaseURL(null,
                                Common.Helpers.styleWebView(getActivity(), campaign.getString("desc"), 10),
                                "text/html", "UTF-8", null);

                        // force stop progress bar
                        ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject response) {
                    if (getActivity() == null)
                        return;
                    // Passes the failure body to ChopInkJSON, which shows it as a dialog.
                    new ChopInkJSON(getActivity()).get(response).showDialog();
                    // force stop progress bar
                    ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                }
            });
        }

        // Avoid repetitive content inflate
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A view that still has a parent cannot be added to another one (IllegalStateException),
        // so the cached root is detached before it is returned.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionInfo = menu.findItem(R.id.action_reward_info);
        MenuItem actionHistory = menu.findItem(R.id.action_history);
        if (actionInfo != null)
            actionInfo.setVisible(false);
        // The history action is this screen's own; R.menu.reward hides it on the card's page.
        if (actionHistory != null)
            actionHistory.setVisible(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Replaces whatever sits in reward_fragment_container and pushes the swap onto the
            // back stack, so Back returns to this screen.
            case R.id.action_history: {
                HistoryListFragment earned = new HistoryListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.reward_fragment_container, earned, "activities");
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
            default:
                // Items not handled here fall through to the Fragment default, which returns false
                // so other handlers can take them.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
