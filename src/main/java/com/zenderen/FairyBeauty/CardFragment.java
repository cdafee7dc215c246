/*
 * Shows the user's stamp card: its picture with a tap-to-flip back face, a stamp grid, reward
 * count, expiry date and card number, all filled by loadDetail from the ChopInkApi cards call.
 * Pull-to-refresh runs loadDetail again. A broadcast receiver registered in onStart stores the
 * scanner's result intent; onResume then plays a bell, reloads the card and shows the response as
 * a dialog. The menu opens CampaignInfoFragment for the loaded campaign, and the redeem button
 * opens RewardListFragment for the loaded card, both in reward_fragment_container with back-stack
 * entries.
 */
package com.zenderen.FairyBeauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.adapter.StampAdapter;
import com.zenderen.FairyBeauty.model.Stamp;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends BaseFragment {
    private final static String TAG = "FairyBeauty.fragment.card";

    private LinearLayout mStampGrid;
    private TextView mStampView;
    private TextView mUnitView;
    private TextView mExpiredView;
    private RelativeLayout mRedeemView;
    private RelativeLayout mScanView;
    private RelativeLayout mCardView;
    private ImageView mCardImageView;
    private ViewGroup mRootView;

    private RelativeLayout mCardBackView;
    private ImageView mFingerTouchView;
    private TextView mCardNoView;

    /**
     * Taken in onCreate; loadDetail and getHorizontalView use it to build API calls and row views.
     */
    private Context mContext;
    /**
     * Holds one Stamp per grid cell; cleared and refilled on each successful load, and its getView
     * builds each cell view.
     */
    private StampAdapter mStampAdapter;

    /**
     * Set by loadDetail from the first card's "id"; the redeem button passes it to
     * RewardListFragment.
     */
    private int mCardID; // store user's card id
    /**
     * Stays 0 until the first successful load, so opening campaign info before then asks for
     * campaign 0.
     */
    private int mCampaignID = 0;

    private Animation mToMiddleAnimation;
    private Animation mFromMiddleAnimation;
    /**
     * True means the next flip turns to the back face; it starts true and is inverted each time
     * the second half of a flip ends.
     */
    private boolean isBackOfCardShowing = true;
    /**
     * Holds the latest scanner broadcast until onResume handles it and sets it back to null.
     */
    private Intent mScannerIntent;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry extras replace a pending result.
            if(intent.getExtras() != null){
                Log.d(TAG, "onReceived");
                mScannerIntent = intent;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mStampAdapter = new StampAdapter(getActivity());
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call only: inflates the layout, looks up the views, loads the flip animations and
        // starts the first load with the spinner shown.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_card, container, false);
            // Must come before loadDetail, whose callbacks stop mSwipeRefreshLayout.
            setSwipeRefreshLayout((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container));
            mStampGrid = (LinearLayout) mRootView.findViewById(R.id.stamps_list);
            mStampView = (TextView) mRootView.findViewById(R.id.reward_stamps);
            mUnitView = (TextView) mRootView.findViewById(R.id.reward_units);
            mExpiredView = (TextView) mRootView.findViewById(R.id.reward_expired_on);
            mScanView = (RelativeLayout) mRootView.findViewById(R.id.btn_scan);
            mRedeemView = (RelativeLayout) mRootView.findViewById(R.id.btn_redeem);
            mCardView = (RelativeLayout) mRootView.findViewById(R.id.card_view);
            mCardImageView = (ImageView) mRootView.findViewById(R.id.card_image);
            mCardBackView = (RelativeLayout) mRootView.findViewById(R.id.card_back);
            mFingerTouchView = (ImageView) mRootView.findViewById(R.id.iv_finger_touch);
            mCardNoView = (TextView) mRootView.findViewById(R.id.card_no);

            // for flip animation
            mToMiddleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.to_middle);
            // One listener class serves both halves of the flip; onAnimationEnd tells them apart
            // by comparing the animation instance.
            mToMiddleAnimation.setAnimationListener(new cardFlipListener());
            mFromMiddleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.from_middle);
            mFromMiddleAnimation.setAnimationListener(new cardFlipListener());
            mSwipeRefreshLayout.setRefreshing(true);
            loadDetail();
        }

        // Avoid repetitive content inflate
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views were set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        mScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ScannerActivity.class));
            }
        });

        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first half of the flip; the end listener swaps the faces and then
                // runs the second half.
                mCardView.clearAnimation();
                mCardView.setAnimation(mToMiddleAnimation);
                mCardView.startAnimation(mToMiddleAnimation);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first, so while this fragment is shown only the R.menu.reward items
        // appear.
        menu.clear();
        inflater.inflate(R.menu.reward, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionInfo = menu.findItem(R.id.action_reward_info);
        if (actionInfo != null)
            actionInfo.setVisible(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled the same way as the Back button.
                getActivity().onBackPressed();
                break;
            case R.id.action_reward_info: {
                // Uses the campaign id from the last successful loadDetail.
                CampaignInfoFragment newFragment = CampaignInfoFragment.newInstance(mCampaignID);
                // Committed through the child FragmentManager, so the info screen and its
                // back-stack entry belong to this fragment.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.reward_fragment_container, newFragment, "campaign_info");
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Skips the base call that sets the spinner on; the pull gesture already shows the spinner,
     * and loadDetail turns it off in both callbacks.
     */
    @Override
    protected void onRefreshStart() {
        loadDetail();
    }

    public void loadDetail() {
        ChopInkApi.init(mContext).getCards().call(new ChopInkApi.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null)
                    return;
                Log.d("Success", response.toString());
                // Emptying both the grid and the adapter first keeps a refresh from adding a
                // second set of stamps.
                mStampGrid.removeAllViewsInLayout();
                mStampAdapter.clear();

                try {
                    // Only the first card in the "response" array is shown.
                    JSONObject jsonObject = response.getJSONArray("response").getJSONObject(0);
                    JSONObject campaign = jsonObject.getJSONObject("campaign");
                    mCardID = jsonObject.getInt("id");
                    mCampaignID = campaign.getInt("id");
                    // Shows how many entries the "rewards" array has.
                    mUnitView.setText("" + jsonObject.getJSONArray("rewards").length());
                    int collected_pts = jsonObject.getInt("collected_pts");
                    int required_pts = jsonObject.getInt("required_pts");

                    mStampView.setText(collected_pts + "/" + required_pts);
                    mCardNoView.setText(jsonObject.getString("ref"));

                    if (!jsonObject.getString("pic").equals("")) {
                        Picasso.with(getActivity())
                                .load(jsonObject.getString("pic"))
                                .fit()
                                .centerCrop()
                                .transform(new RoundedTransformationBuilder()
                                        .cornerRadius(getResources().getDimension(R.dimen.card_radius))
                                        .build())
                                .into(mCardImageView);
                    }
                    // A NullPointerException from the date formatting is caught here, so the stamp
                    // grid below still gets built.
                    try {
                        mExpiredView.setText(getActivity().getString(R.string.expired_on) + " " + Common.Helpers.getShortDateString(getActivity(), jsonObject.getString("expired_on")));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // At most 10 cells are drawn. Example: required 8, collected 3 gives cells 0
                    // to 2 as Stamp state 1 and cells 3 to 7 as state 0, laid out as a row of 5
                    // and a row of 3.
                    int max = 10, row = 0;
                    if (required_pts < max)
                        max = required_pts;

                    List<LinearLayout> horizontalView = new ArrayList<LinearLayout>();
                    horizontalView.add(getHorizontalView());

                    for (int i = 0; i < max; i++) {
                        if (i < collected_pts)
                            mStampAdapter.add(new Stamp(i, 1));
                        else
                            mStampAdapter.add(new Stamp(i, 0));

                        horizontalView.get(row).addView(mStampAdapter.getView(i, null, null));
                        // A row joins the grid once it holds 5 cells or after the last cell; with
                        // max 10, rows close after cells 4 and 9.
                        if ((i + 1) % 5 == 0 || i == max - 1) {
                            mStampGrid.addView(horizontalView.get(row)); // add full filled row
                            horizontalView.add(getHorizontalView()); // prepare next row
                            row++;
                        }
                    }
                    // Redeem gets its listener only after a successful parse, so until then the
                    // button does nothing here.
                    mRedeemView.setOnClickListener(new redeemClickListener());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the spinner always stops after a reply.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable error, JSONObject response) {
                if (getActivity() == null)
                    return;
                // Passes the failure body to ChopInkJSON, which shows it as a dialog.
                new ChopInkJSON(mContext).get(response).showDialog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A new row per call, since a view can have only one parent; each row wraps its content.
     */
    private LinearLayout getHorizontalView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    /**
     * Uses a fresh MediaPlayer per call: prepareAsync, start in onPrepared, release on completion,
     * or release at once if setup throws.
     */
    public  void playSound(){
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start(); // start playing
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release(); // each bell has its own player
            }
        });

        try {
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor afd = assetManager.openFd("magic_bell_1.mp3");

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // setDataSource has already taken the file descriptor, so the asset descriptor can be
            // closed before preparing.
            afd.close();
            player.prepareAsync(); // prepare async to not block main thread

        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // It stays registered until onDestroy, so a result sent while ScannerActivity covers this
        // screen is still stored.
        getActivity().registerReceiver(receiver, new IntentFilter(ScannerActivity.SCANNER_BR));
        Log.i(TAG, "Registered broadcast receiver");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles at most one stored result per resume; the "response" extra must be JSON text,
        // and if parsing fails the bell has already played but the reload and dialog are skipped.
        if (mScannerIntent != null) {
            try {
                playSound();
                JSONObject obj = new JSONObject(mScannerIntent.getStringExtra("response"));
                loadDetail();
                new ChopInkJSON(getActivity()).get(obj).showDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared in every case, so the same result is not handled again on a later resume.
            mScannerIntent = null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch logs.
            getActivity().unregisterReceiver(receiver);
            Log.i(TAG, "Unregistered broadcast receiver");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Opens the reward list for mCardID, the card id from the last successful load.
     */
    private class redeemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RewardListFragment newFragment = RewardListFragment.newInstance(mCardID);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.reward_fragment_container, newFragment, "rewards");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private class cardFlipListener implements  Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // First half done: swap the visible face while the card is edge-on, then run the
            // second half.
            if (animation == mToMiddleAnimation) {
                if (isBackOfCardShowing) {
                    // show back of card
                    mCardImageView.setVisibility(View.GONE);
                    mCardBackView.setVisibility(View.VISIBLE);
                    mFingerTouchView.setImageResource(R.drawable.finger_touch_icon02);
                } else {
                    // show front of card
                    mCardImageView.setVisibility(View.VISIBLE);
                    mCardBackView.setVisibility(View.GONE);
                    mFingerTouchView.setImageResource(R.drawable.finger_touch_icon01);
                }
                mCardView.clearAnimation();
                mCardView.setAnimation(mFromMiddleAnimation);
                mCardView.startAnimation(mFromMiddleAnimation);
            } else {
                // The flip is complete, so the next tap reveals the other face.
                isBackOfCardShowing = !isBackOfCardShowing;
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
