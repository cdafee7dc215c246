/*
 * Shows one place's name, address, phone number and map image, fetched from the server by the ID
 * given to newInstance. onCreate reads that ID from the fragment arguments. onCreateView binds the
 * views and starts loadDetail, whose success callback builds a Place from the response and fills
 * in the views. Once the place has loaded, tapping the image opens a chooser of navigation apps
 * prepared by Common.Helpers. The search action is hidden while this screen is shown.
 */
package com.zenderen.FairyBeauty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.model.Place;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailFragment extends Fragment {

    private int mPlaceID;
    private Place mPlace;
    private TextView mNameView;
    private TextView mAddressView;
    private TextView mTelView;
    private ImageView mCover;

    /**
     * The ID travels in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, so a re-created fragment loads the same place.
     */
    public static LocationDetailFragment newInstance(int id) {
        LocationDetailFragment f = new LocationDetailFragment();
        Bundle args = new Bundle();
        args.putInt("place_id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        try {
            // getArguments() returns null when the fragment was made without newInstance. The
            // NullPointerException is caught and the ID falls back to 0, the same default used
            // when the key is absent.
            mPlaceID = getArguments().getInt("place_id", 0);
        } catch (NullPointerException e) {
            mPlaceID = 0;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_location, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNameView = (TextView)rootView.findViewById(R.id.location_name);
        mAddressView = (TextView)rootView.findViewById(R.id.location_address);
        mTelView = (TextView)rootView.findViewById(R.id.location_tel);
        mCover = (ImageView)rootView.findViewById(R.id.location_image);
        mCover.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // mPlace stays null until loadDetail succeeds, so taps made before that, or after
                // a failed load, do nothing.
                if (mPlace != null) {
                    // The geo intent is only the starting point handed to getChooserNavigateIntent
                    // together with mPlace; the returned chooser is what gets started.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
                    Intent chooser = Common.Helpers.getChooserNavigateIntent(getActivity(), intent, mPlace, true);
                    startActivity(chooser);
                }
            }
        });

        // Called only after every view is bound, because the success callback writes into them.
        loadDetail();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionSearch = menu.findItem(R.id.action_search);
        if (actionSearch != null){
            actionSearch.setVisible(false);
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void loadDetail() {
        ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        ChopInkApi.init(getActivity())
                .getPlaceDetail(mPlaceID)
                .call(new ChopInkApi.ProgressBarResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null)
                            return;

                        Log.d("Success", response.toString());

                        try {
                            JSONObject responseValues = response.getJSONObject("response");
                            // A missing "response" key throws JSONException before this line,
                            // leaving mPlace null and the views empty.
                            mPlace = new Place(responseValues);

                            mNameView.setText(mPlace.getName());
                            mAddressView.setText(mPlace.getAddress());
                            // The phone number is set only when it is non-empty; otherwise the
                            // view keeps its layout text.
                            if (!mPlace.getTel().equals("")){
                                mTelView.setText(mPlace.getTel());
                            }
                            if (!mPlace.getMap().equals("")){
                                // Picasso scales the map image to fill the view and crops it to
                                // the centre. The placeholder shows while the image loads and
                                // stays if loading fails.
                                Picasso.with(getActivity())
                                        .load(mPlace.getMap())
                                        .fit().centerCrop()
                                        .placeholder(R.drawable.large_placeholder)
                                        .error(R.drawable.large_placeholder)
                                        .into(mCover);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject response) {
                        if (getActivity() == null)
                            return;
                        new ChopInkJSON(getActivity()).get(response).showDialog();
                    }
                });
    }

}
