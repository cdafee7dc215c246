package com.zenderen.FairyBeauty.shared;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zenderen.FairyBeauty.R;

import java.io.InputStream;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Sends the params collected with addParam to the API's base URL (the api_base_url string) plus a
 * path. Cookies live in loopj's PersistentCookieStore, so the server's PHPSESSID session outlives
 * the app process.
 */
public class ChopInkRestClient {

    private final AsyncHttpClient mClient = new AsyncHttpClient();
    private final RequestParams mParams = new RequestParams();
    private final PersistentCookieStore mCookieStore;
    private final String mBaseUrl;

    public ChopInkRestClient(Context context) {
        mCookieStore = new PersistentCookieStore(context);
        mClient.setCookieStore(mCookieStore);
        mBaseUrl = context.getString(R.string.api_base_url);
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addParam(String key, int value) {
        mParams.put(key, value);
    }

    public void addParam(String key, double value) {
        mParams.put(key, String.valueOf(value));
    }

    /**
     * A stream is sent as a multipart file part; a null stream is left out.
     */
    public void addParam(String key, InputStream value) {
        if (value != null)
            mParams.put(key, value, key + ".jpg", "image/jpeg");
    }

    public void get(String path, AsyncHttpResponseHandler responseHandler) {
        mClient.get(mBaseUrl + path, mParams, responseHandler);
    }

    public void post(String path, AsyncHttpResponseHandler responseHandler) {
        mClient.post(mBaseUrl + path, mParams, responseHandler);
    }

    public List<Cookie> getCookies() {
        return mCookieStore.getCookies();
    }

    public void clearCookies() {
        mCookieStore.clear();
    }
}
