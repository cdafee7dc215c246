/*
 * Shows one news post. newInstance stores the post id in the arguments; onCreateView inflates the
 * title, date, cover and web view, then loadNewsDetail fetches the post and fills them in. While
 * the fragment exists the action bar shows Up, and onDestroy turns it off again. A
 * SocialNetwork.Share helper bound to this fragment adds and handles a share action, only while
 * the pager shows page 0, using the loaded title and cover path.
 */
package com.zenderen.FairyBeauty;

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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.shared.SocialNetwork;
import com.zenderen.FairyBeauty.widget.SwAWebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

    private static final String TAG = "FairyBeauty.news.details";
    private ImageView mCoverView;
    private WebView mWebView;
    private TextView mNameView, mDateView;
    private int mPostID;
    private View mRootView;
    /**
     * Stays null until a post with a non-empty pic loads; it is passed as the image to share.
     */
    private String mCoverPath;
    private SocialNetwork.Share mSocialShare;

    public static NewsDetailFragment newInstance(int id) {
        NewsDetailFragment f = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putInt("post_id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when the fragment was created without newInstance, and the catch
        // then falls back to id 0.
        try {
            mPostID = getArguments().getInt("post_id");
        } catch (NullPointerException e) {
            mPostID = 0;
        }

        mSocialShare = new SocialNetwork.Share(getActivity());
        // Binding this instance lets the menu callbacks compare getFragment() and act only for the
        // fragment the helper belongs to.
        mSocialShare.fragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRootView = inflater.inflate(R.layout.fragment_detail_news, container, false);
        mNameView = (TextView) mRootView.findViewById(R.id.news_title);
        mWebView = (WebView) mRootView.findViewById(R.id.news_details);
        mCoverView = (ImageView) mRootView.findViewById(R.id.news_cover);
        mDateView = (TextView) mRootView.findViewById(R.id.news_date);

        mWebView.setWebViewClient(new SwAWebClient());
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.white));
        loadNewsDetail();

        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If this fragment was visible, allow adding share button
        if (mSocialShare.getFragment() == NewsDetailFragment.this && MainActivity.getCurrentPage() == 0)
            mSocialShare.addMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled first; the result is always super's.
        if (mSocialShare.getFragment() == NewsDetailFragment.this && MainActivity.getCurrentPage() == 0) {
            mSocialShare.onShareOptionSelected(item, mNameView.getText().toString(), mCoverPath);
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadNewsDetail() {
        ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        // The spinner is turned on before the request goes out.
        ChopInkApi.init(getActivity()).getPostDetail(mPostID).call(new ChopInkApi.ProgressBarResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null)
                    return;
                Log.d("Success",response.toString());

                try {
                    // The fields come from the "response" object: title, published_on (shown as a
                    // short date), pic and desc. A missing key throws JSONException, which is only
                    // logged, leaving the fields set before it in place.
                    JSONObject jsonObject = response.getJSONObject("response");

                    mNameView.setText(jsonObject.getString("title"));
                    mDateView.setText(Common.Helpers.getShortDateString(getActivity(), jsonObject.getString("published_on")));

                    // An empty pic skips the cover, leaving the layout's image and a null
                    // mCoverPath; otherwise the placeholder shows while the image loads and again
                    // if it fails.
                    if (!jsonObject.getString("pic").equals("")) {
                        mCoverPath = jsonObject.getString("pic");

                        Picasso.with(getActivity())
                                .load(jsonObject.getString("pic"))
                                .fit().centerCrop()
                                .placeholder(R.drawable.large_placeholder)
                                .error(R.drawable.large_placeholder)
                                .into(mCoverView);
                    }
                    // The desc HTML is wrapped by styleWebView and loaded with a null base URL.
                    mWebView.loadDataWithBaseURL(null, Common.Helpers.styleWebView(getActivity(), jsonObject.getString("desc"), 0, 10), "text/html", "UTF-8", null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                if (getActivity() == null)
                    return;
                // A failed request shows a dialog built from the error response.
                new ChopInkJSON(getActivity()).get(response).showDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Turns Up off as the detail leaves, returning the action bar to the list's root state.
        super.onDestroy();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
