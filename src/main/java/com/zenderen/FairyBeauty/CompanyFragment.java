/*
 * Fetches a company description from the server and shows it as styled HTML in a WebView.
 * onCreateView inflates the layout, sets up the WebView and starts the ChopInkApi request right
 * away. The success callback takes the "desc" string from the "response" object, passes it through
 * Common.Helpers.styleWebView and loads the result, while a failure is shown in a dialog.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.SwAWebClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyFragment extends Fragment {

    private WebView mWebView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_company, container, false);

        mWebView = (WebView)rootView.findViewById(R.id.company_webview);
        // The client is set before any content is loaded, so it is already in place for the page.
        mWebView.setWebViewClient(new SwAWebClient());
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.white));

        ChopInkApi.init(getActivity())
                .getCompany()
                .call(new ChopInkApi.ProgressBarResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            // Expects a payload shaped like {"response": {"desc": "..."}}; a
                            // missing key throws JSONException, which is only printed, and the
                            // WebView stays blank.
                            JSONObject responseValues = response.getJSONObject("response");
                            String strHtml = Common.Helpers.styleWebView(getActivity(), responseValues.getString("desc"), 10);
                            // A null base URL means relative links in the description are not
                            // resolved against any site.
                            mWebView.loadDataWithBaseURL(null, strHtml, "text/html", "UTF-8",null);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Throwable e, JSONObject response) {
                        new ChopInkJSON(getActivity()).get(response).showDialog();
                    }
                });
        return rootView;
	}

}
