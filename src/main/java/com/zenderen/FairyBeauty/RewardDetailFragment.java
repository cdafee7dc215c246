/*
 * Shows one reward's title, stamp cost, cover and optional description, and lets the user redeem
 * it after checking the saved address. onCreate reads the reward ID, and onCreateView inflates the
 * layout once, binds the views, wires the confirm button and starts loadDetail. A confirm click
 * reads the user account into mUserInfo and opens either noAddressDialog or redeemDialog; the
 * latter reads mUserInfo back for the address. Choosing OK there calls redeem, which shows the
 * server's message and asks the parent CardFragment to reload, whatever the outcome. Both address
 * buttons switch the main activity to page 4.
 */
package com.zenderen.FairyBeauty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.model.Reward;
import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.SwAWebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailFragment extends Fragment  {

    private ViewGroup mRootView;

    private TextView mNameView;

    private TextView mRequiredView;

    private RelativeLayout mConfirmView;

    private int mRewardID;

    private WebView mWebView;

    private ImageView mCover;

    private User mUserInfo;

    /**
     * The ID is stored under "reward_id". loadDetail and redeem both send it to the server.
     */
    public static RewardDetailFragment newInstance(int id){
        RewardDetailFragment fragment = new RewardDetailFragment();
        Bundle args = new Bundle();
        args.putInt("reward_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // A missing key gives the default 0, and missing arguments are caught and also give 0.
            mRewardID = getArguments().getInt("reward_id", 0);
        }catch (NullPointerException e){
            mRewardID = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the detail requested only once. Later calls return the kept
        // root with its content unchanged.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_reward, container, false);

            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mNameView = (TextView) mRootView.findViewById(R.id.reward_name);
            mRequiredView = (TextView) mRootView.findViewById(R.id.stamps_required);
            mCover = (ImageView) mRootView.findViewById(R.id.reward_cover);
            mConfirmView = (RelativeLayout) mRootView.findViewById(R.id.btn_confirm);
            mWebView = (WebView) mRootView.findViewById(R.id.reward_desc);
            mWebView.setWebViewClient(new SwAWebClient());
            // The description view stays hidden unless loadDetail receives a non-empty
            // description.
            mWebView.setVisibility(View.GONE);

            mConfirmView.setOnClickListener(new confirmClickListener());

            loadDetail();
        }
        // A kept root may still sit in its old container, so it is detached before being returned
        // for reattachment.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the current menu has no search action, so it is hidden only
        // when present.
        MenuItem actionSearch = menu.findItem(R.id.action_search);
        if (actionSearch != null)
            actionSearch.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    public void loadDetail(){
        ((MainActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        ChopInkApi.init(getActivity()).getRewardDetail(mRewardID).call(new ChopInkApi.ProgressBarResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response that arrives after the fragment has detached is ignored, because the
                // views and Picasso need the activity.
                if (getActivity() == null)
                    return;
                Log.d("Success", response.toString());
                try {
                    Reward reward = new Reward(response.getJSONObject("response"));
                    mNameView.setText(reward.getTitle());
                    // The required point count becomes the label: a value of 5 reads "5 stamps
                    // required".
                    mRequiredView.setText(reward.getRequired_points() + " stamps required");
                    // With an empty picture string the cover keeps its layout default.
                    if (!reward.getPic().equals("")) {
                        Picasso.with(getActivity()).load(reward.getPic()).fit().centerCrop()
                                .placeholder(R.drawable.large_placeholder)
                                .error(R.drawable.large_placeholder)
                                .into(mCover);
                    }
                    // The web view is shown only when a description exists, so an empty
                    // description leaves it hidden from onCreateView.
                    if (!reward.getDesc().equals("")) {
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.loadDataWithBaseURL(null,
                                Common.Helpers.styleWebView(getActivity(), reward.getDesc()),
                                "text/html", "UTF-8", null);

                    }

                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                if (getActivity() == null)
                    return;
                new ChopInkJSON(getActivity()).get(response).showDialog();
            }
        });
    }

    private void redeem(){
        // The request carries only the reward ID. The address the user confirmed in redeemDialog
        // is not part of this call.
        ChopInkApi.init(getActivity()).redeemReward(mRewardID).call(new ChopInkApi.DialogResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The server's message is shown on success and on failure alike, and the parent is
                // reloaded either way so that it reflects what the server now holds. The cast
                // requires this fragment to sit in a CardFragment's child manager.
                new ChopInkJSON(getActivity()).get(response).showDialog();
                ((CardFragment)getParentFragment()).loadDetail();
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                new ChopInkJSON(getActivity()).get(response).showDialog();
                ((CardFragment)getParentFragment()).loadDetail();
            }
        });
    }

    /**
     * mUserInfo must already be set, which confirmClickListener does before calling this. The
     * message is filled with the displayed reward name and the account's full address.
     */
    public void redeemDialog () {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.dialog_redeem_title));
        alertDialog.setMessage(getString(R.string.dialog_redeem_message, mNameView.getText(), mUserInfo.getFullAddress()));
        // The negative button is labelled OK and starts the redemption. Neutral only closes the
        // dialog, and positive switches to page 4 so the address can be changed.
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                redeem();
            }
        });
        alertDialog.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setPositiveButton(getString(R.string.change_address), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.setCurrentPage(4);
            }
        });
        alertDialog.show();
    }

    /**
     * Shown when the saved address fails validation. The negative button, labelled OK, switches to
     * page 4, and the positive button, labelled cancel, only closes the dialog.
     */
    public void noAddressDialog () {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.dialog_address_title));
        alertDialog.setMessage(getString(R.string.dialog_address_message));
        alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.setCurrentPage(4);
            }
        });
        alertDialog.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.show();
    }

    private class confirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The account is read again on every click, so an address changed since the last click
            // is the one checked and shown.
            mUserInfo = new User().getUserAccount(getActivity());
            if (!mUserInfo.validateAddress()){
                noAddressDialog();
            } else {
                redeemDialog();
            }
        }
    }

}
