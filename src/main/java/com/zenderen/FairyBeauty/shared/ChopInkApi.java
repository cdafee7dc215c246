/*
 * Builds and sends requests to the app's REST API. A caller gets a fresh Builder from init and
 * picks one endpoint method. That method sets the HTTP verb and path and adds its parameters to
 * the builder's own ChopInkRestClient. The caller then invokes one of the call overloads, which
 * also adds the API key parameter to every request. One shared JSON handler receives the reply,
 * forwards it to whichever listener was registered, and ends the chosen progress feedback: a modal
 * progress dialog, the MainActivity title-bar spinner, or none.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zenderen.FairyBeauty.MainActivity;
import com.zenderen.FairyBeauty.R;

import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChopInkApi {

    /**
     * Holds the state of a single request. Parameters accumulate on mClient, so each builder
     * serves one endpoint and one send.
     */
    public static class Builder {
        private Context mContext;
        private ChopInkRestClient mClient;
        private String mMethod, mUrl;
        /**
         * Set by keepProgressDialog so that a successful reply leaves the dialog showing for the
         * caller to close later.
         */
        private boolean mKeepProgressDialog = false;
        /**
         * Each call overload sets one of these three listeners, and the shared handler checks each
         * for null before using it.
         */
        private DialogResponseListener mDialogResponseListener;
        private JsonResponseListener mJsonResponseListener;
        private ProgressBarResponseListener mProgressBarResponseListener;
        private ProgressDialog mProgressDialog;


        public Builder(Context context) {
            mContext = context;
            mClient = new ChopInkRestClient(context);
        }

        /**
         * An endpoint method must run first, because mMethod selects GET or POST and any other
         * value sends nothing. The key parameter is added here, at send time, so it is present
         * whatever endpoint was chosen.
         */
        public void call(AsyncHttpResponseHandler responseHandler) {
            mClient.addParam("key", Common.API_KEY); // this line adds to every API call by default
            if (mMethod.equals("get"))
                mClient.get(mUrl, responseHandler);
            else if (mMethod.equals("post"))
                mClient.post(mUrl, responseHandler);
        }

        /**
         * Shows a non-cancelable, indeterminate loading dialog unless one was already supplied
         * through setProgressDialog. A supplied dialog is used as given and is not shown here.
         * Returns the builder so the caller can reach the dialog.
         */
        public Builder call(DialogResponseListener responseHandler) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.show();
            }

            // mJsonHttpResponseHandler is set by a field initializer, so it exists before any call
            // runs. The listener is stored right after the request starts, and the handler reads
            // it only when the reply arrives.
            call(mJsonHttpResponseHandler);
            mDialogResponseListener = responseHandler;
            return this;
        }

        public Builder call(JsonResponseListener responseHandler) {
            call(mJsonHttpResponseHandler);
            mJsonResponseListener = responseHandler;
            return this;
        }

        /**
         * Casts the context to MainActivity to switch on its indeterminate spinner, so this
         * overload needs a builder created with that activity. The handler turns the spinner off
         * on both success and failure.
         */
        public Builder call(ProgressBarResponseListener responseHandler) {
            ((MainActivity) mContext).setSupportProgressBarIndeterminateVisibility(true);
            call(mJsonHttpResponseHandler);
            mProgressBarResponseListener = responseHandler;
            return this;
        }

        /**
         * Affects only success; on failure the dialog is still dismissed.
         */
        public Builder keepProgressDialog() {
            mKeepProgressDialog = true;
            return this;
        }

        /**
         * Lets a caller dismiss a dialog that was kept open by keepProgressDialog.
         */
        public ProgressDialog getProgressDialog() {
            return mProgressDialog;
        }

        /**
         * Supplies a dialog that is dismissed with the reply, in place of the one the dialog
         * overload of call would create.
         */
        public Builder setProgressDialog(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
            return this;
        }

        /**
         * Each endpoint method only sets the verb and path and adds its parameters; nothing is
         * sent until call.
         */
        public Builder emailLogin(
                String email,
                String password ) {
            mMethod = "post";
            mUrl = "/accounts/log/in";
            mClient.addParam("email", email);
            mClient.addParam("password", password);
            return this;
        }

        public Builder facebookLogin(String token) {
            mMethod = "post";
            mUrl = "/accounts/facebook/connect";
            mClient.addParam("token", token);
            return this;
        }

        public Builder logout() {
            mMethod = "post";
            mUrl = "/accounts/log/out";
            return this;
        }

        public Builder getAccount() {
            mMethod = "get";
            mUrl = "/accounts/me";
            return this;
        }

        /**
         * fname and lname are sent under the names first_name and last_name.
         */
        public Builder registerAccount(
                String email,
                String password,
                String fname,
                String lname,
                String gender,
                String dob,
                String mobile
        )
        {
            mMethod = "post";
            mUrl = "/accounts/register";
            mClient.addParam("email", email);
            mClient.addParam("password", password);
            mClient.addParam("first_name", fname);
            mClient.addParam("last_name", lname);
            mClient.addParam("gender", gender);
            mClient.addParam("dob", dob);
            mClient.addParam("mobile", mobile);
            return this;
        }

        /**
         * Sends the state and country as numeric ids and the picture as an input stream, along
         * with the profile and address text fields.
         */
        public Builder updateAccount(
                String fname,
                String lname,
                String gender,
                String dob,
                String mobile,
                String email,
                String address,
                String city,
                String postcode,
                int state,
                int country,
                InputStream picture)
        {
            mMethod = "post";
            mUrl = "/accounts/me/update";
            mClient.addParam("first_name", fname);
            mClient.addParam("last_name", lname);
            mClient.addParam("gender", gender);
            mClient.addParam("dob",dob);
            mClient.addParam("mobile",mobile);
            mClient.addParam("email",email);
            mClient.addParam("address",address);
            mClient.addParam("city",city);
            mClient.addParam("postcode",postcode);
            mClient.addParam("state",state);
            mClient.addParam("country",country);
            mClient.addParam("picture",picture);
            return this;
        }

        /**
         * The new password is sent twice, as new_password and retype_new_password, next to the
         * current one.
         */
        public Builder updatePassword(
                String current_pass,
                String new_pass,
                String retype_new_pass
        ) {
            mMethod = "post";
            mUrl = "/password/me/change";
            mClient.addParam("current_password", current_pass);
            mClient.addParam("new_password", new_pass);
            mClient.addParam("retype_new_password", retype_new_pass);
            return this;
        }

        public Builder resetPassword(String email) {
            mMethod = "post";
            mUrl = "/password/me/reset";
            mClient.addParam("email", email);
            return this;
        }

        /**
         * The page argument is sent as pg. Parameters may be added before or after the verb and
         * path are set, since nothing is sent until call.
         */
        public Builder getPosts(int page) {
            mClient.addParam("pg", page);
            mMethod = "get";
            mUrl = "/posts";
            return this;
        }

        public Builder getPostDetail(int id) {
            mMethod = "get";
            mUrl = "/posts/" + id;
            return this;
        }

        public Builder getItems(int page) {
            mClient.addParam("pg", page);
            mMethod = "get";
            mUrl = "/items";
            return this;
        }

        public Builder getItemDetail(int id) {
            mMethod = "get";
            mUrl = "/items/" + id;
            return this;
        }

        /**
         * Sends the location, the search text q and the page pg as parameters of a GET.
         */
        public Builder getPlaces(double lat, double lng, String q, int pg) {
            mMethod = "get";
            mUrl = "/places";
            mClient.addParam("lat", lat);
            mClient.addParam("lng", lng);
            mClient.addParam("q", q);
            mClient.addParam("pg", pg);
            return this;
        }

        public Builder getCampaigns() {
            mMethod = "get";
            mUrl = "/campaigns/me";
            return this;
        }

        public Builder getCampaignDetail(int id) {
            mMethod = "get";
            mUrl = "/campaigns/" + id;
            return this;
        }

        public Builder getRewardDetail(int id) {
            mMethod = "get";
            mUrl = "/rewards/" + id;
            return this;
        }

        public Builder redeemReward(int id) {
            mMethod = "post";
            mUrl = "/rewards/" + id + "/redeem";
            return this;
        }

        /**
         * Sends the scanned code with the location and the device maker and model taken from
         * Common.
         */
        public Builder scanQRCode(String code, double lat, double lng) {
            mClient.addParam("code", code);
            mClient.addParam("lat", lat);
            mClient.addParam("lng", lng);
            mClient.addParam("model", Common.MODEL);
            mClient.addParam("maker", Common.MAKER);

            mMethod = "post";
            mUrl = "/actions/scan";
            return this;
        }

        /**
         * Sends the same location and device values as scanQRCode, but without a code.
         */
        public Builder shake(double lat, double lng) {
            mClient.addParam("lat", lat);
            mClient.addParam("lng", lng);
            mClient.addParam("model", Common.MODEL);
            mClient.addParam("maker", Common.MAKER);
            mMethod = "post";
            mUrl = "/actions/shake";
            return this;
        }

        /**
         * The reward id goes into the path, and the location goes as parameters.
         */
        public Builder getRewardPlaces(int id, double lat, double lng) {
            mClient.addParam("lat", lat);
            mClient.addParam("lng", lng);
            mMethod = "get";
            mUrl = "/rewards/" + id + "/places";
            return this;
        }

        public Builder getPlaceDetail(int id) {
            mMethod = "get";
            mUrl = "/places/" + id;
            return this;
        }

        public Builder getCompany() {
            mMethod = "get";
            mUrl = "/companies/me";
            return this;
        }

        public Builder getCards() {
            mMethod = "get";
            mUrl = "/cards/me";
            return this;
        }

        public Builder getCardDetail(int id) {
            mMethod = "get";
            mUrl = "/cards/" + id;
            return this;
        }

        /**
         * As ServerUtilities calls it, guid is the app's stored device UUID and token is the GCM
         * registration id. The platform, maker and model come from Common.
         */
        public Builder registerDevice(String guid, String token) {
            mMethod = "post";
            mUrl = "/devices/me/register";
            mClient.addParam("guid", guid);
            mClient.addParam("token", token);
            mClient.addParam("platform", Common.PLATFORM);
            mClient.addParam("maker", Common.MAKER);
            mClient.addParam("model", Common.MODEL);
            return this;
        }

        /**
         * Only the guid is sent to remove the device on the server.
         */
        public Builder unregisterDevice(String guid) {
            mMethod = "post";
            mUrl = "/devices/me/unregister";
            mClient.addParam("guid", guid);
            return this;
        }

        public Builder getActivities() {
            mMethod = "get";
            mUrl = "/activities/me";
            return this;
        }

        public Builder getActivityDetail(int id) {
            mMethod = "get";
            mUrl = "/activities/" + id;
            return this;
        }

        public Builder getCountries() {
            mMethod = "get";
            mUrl = "/countries";
            return this;
        }

        /**
         * Builds its path from the given country id, in the same shape as a single-country path.
         */
        public Builder getStates(int id) {
            mMethod = "get";
            mUrl = "/countries/" + id;
            return this;
        }

        /**
         * Single reply handler shared by all three call overloads. On success it forwards the
         * reply to each non-null listener, hides the MainActivity spinner if that listener was
         * used, and dismisses the dialog unless it is to be kept.
         */
        private JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (mDialogResponseListener != null)
                    mDialogResponseListener.onSuccess(response);
                if (mJsonResponseListener != null)
                    mJsonResponseListener.onSuccess(response);
                if (mProgressBarResponseListener != null) {
                    mProgressBarResponseListener.onSuccess(response);
                    ((MainActivity) mContext).setSupportProgressBarIndeterminateVisibility(false);
                }
                if (mProgressDialog != null && !mKeepProgressDialog)
                    mProgressDialog.dismiss();

            }

            // Failure mirrors success, except that it dismisses any dialog even after
            // keepProgressDialog, so a failed request never leaves the dialog up.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                if (mDialogResponseListener != null)
                    mDialogResponseListener.onFailure(throwable, response);
                if (mJsonResponseListener != null)
                    mJsonResponseListener.onFailure(throwable, response);
                if (mProgressBarResponseListener != null) {
                    mProgressBarResponseListener.onFailure(throwable, response);
                    ((MainActivity) mContext).setSupportProgressBarIndeterminateVisibility(false);
                }
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }

        };
    }

    /**
     * Each call returns a new Builder with its own rest client, so parameters never carry over
     * between requests.
     */
    public static Builder init(Context context) {
        return new Builder(context);
    }

    /**
     * The three listener interfaces declare the same methods. The one passed only decides which
     * progress feedback call shows.
     */
    public interface JsonResponseListener {
        public void onSuccess(JSONObject response);
        public void onFailure(Throwable e, JSONObject response);
    }

    /**
     * Pairs with the call overload that shows the modal progress dialog.
     */
    public interface DialogResponseListener {
        public void onSuccess(JSONObject response);
        public void onFailure(Throwable e, JSONObject response);
    }

    /**
     * Pairs with the call overload that drives the MainActivity title-bar spinner, so it needs
     * that activity as context.
     */
    public interface ProgressBarResponseListener {
        public void onSuccess(JSONObject response);
        public void onFailure(Throwable e, JSONObject response);
    }
}
