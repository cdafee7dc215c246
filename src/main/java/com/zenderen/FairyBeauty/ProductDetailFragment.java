/*
 * Shows one product's name, cover picture and HTML description, fetched from the server by ID, and
 * offers share actions in the options menu. The ID travels in the arguments bundle from
 * newInstance to onCreate. onCreateView binds the views and then starts loadProductDetail, whose
 * asynchronous callback fills those views. The share helper is built in onCreate and bound to this
 * fragment, and both menu callbacks use it only while that binding holds and the main activity
 * reports page 1. The up arrow is turned on in onCreateView and off again in onDestroy.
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
import com.zenderen.FairyBeauty.model.Product;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.shared.SocialNetwork;
import com.zenderen.FairyBeauty.widget.SwAWebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment {
    private static final String TAG = "FairyBeauty.news.details";

    private View mRootView;

    private TextView mNameView;

    private WebView mWebView;

    private ImageView mCoverView;

    private String mCoverPath;

    private SocialNetwork.Share mSocialShare;

    private int mItemID;

    /**
     * The ID goes into the arguments bundle rather than a field, because the framework keeps a
     * fragment's arguments when it recreates the fragment.
     */
    public static ProductDetailFragment newInstance(int id) {
        ProductDetailFragment f = new ProductDetailFragment();

        Bundle args = new Bundle();
        args.putInt("item_id", id);
        f.setArguments(args);

        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built without newInstance, and the catch
        // turns that into ID 0. A missing key also yields 0, because getInt without a default
        // returns 0.
        try {
            mItemID = getArguments().getInt("item_id");
        } catch (NullPointerException e) {
            mItemID = 0;
        }
        mSocialShare = new SocialNetwork.Share(getActivity());
        // The menu callbacks compare getFragment() with this, so share items appear and respond
        // only while this fragment is the one registered here.
        mSocialShare.fragment(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment receives neither onPrepareOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No view is kept between calls, so each new view inflates again and fetches the product
        // again.
        mRootView = inflater.inflate(R.layout.fragment_detail_news, container,false);
        mNameView = (TextView)mRootView.findViewById(R.id.news_title);
        mWebView = (WebView) mRootView.findViewById(R.id.news_details);
        mCoverView = (ImageView)mRootView.findViewById(R.id.news_cover);
        // The date view in this layout is hidden because nothing in this fragment fills it.
        mRootView.findViewById(R.id.news_date).setVisibility(View.GONE);

        mWebView.setWebViewClient(new SwAWebClient());
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The request starts only after every view field is bound, because the success callback
        // writes straight into them.
        loadProductDetail();

        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both conditions must hold before the share items are added to the menu.
        if (mSocialShare.getFragment() == this && MainActivity.getCurrentPage() == 1) {
            mSocialShare.addMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (mSocialShare.getFragment() == this && MainActivity.getCurrentPage() == 1) {
            // The share text is read from the title view, so it is empty until loadProductDetail
            // succeeds. The cover path stays null when the product has no picture.
            mSocialShare.onShareOptionSelected(item, mNameView.getText().toString(), mCoverPath);
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadProductDetail(){
        ChopInkApi.init(getActivity()).getItemDetail(mItemID).call(new ChopInkApi.ProgressBarResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment has left its activity. Returning here
                // keeps Picasso and the resources from being called with a null context.
                if (getActivity() == null)
                    return;
                Log.d("Success", response.toString());
                try {
                    // The product is expected under the "response" key. A JSONException is only
                    // printed, and the views keep whatever they showed before.
                    Product product = new Product(response.getJSONObject("response"));
                    mNameView.setText(product.getName());
                    // With an empty picture string the cover keeps its layout default and
                    // mCoverPath stays null, which is the value the share action then receives.
                    if (!product.getPic().equals("")) {
                        mCoverPath = product.getPic();
                        Picasso.with(getActivity()).load(product.getPic()).fit().centerCrop()
                                .placeholder(R.drawable.large_placeholder)
                                .error(R.drawable.large_placeholder)
                                .into(mCoverView);
                    }
                    // A null base URL and a null history URL load the styled description as a
                    // standalone HTML string.
                    mWebView.loadDataWithBaseURL(null,
                            Common.Helpers.styleWebView(getActivity(), product.getDesc(), 10, 10),
                            "text/html", "UTF-8", null);

                } catch (JSONException e) { e.printStackTrace(); }

            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                if (getActivity() == null)
                    return;
                // The error payload is turned into a dialog, provided the fragment is still
                // attached.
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
        super.onDestroy();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

}
