/*
 * Lets the user share a text body and an image either through the Facebook SDK or through another
 * installed app picked from a list. A host adds the menu item with addMenu and passes menu clicks
 * to onShareOptionSelected, which saves the body and image URL and opens the chooser. For
 * Facebook's package it opens a publish session, and the status callback posts once the session is
 * open. For any other package Picasso loads the image, a background thread writes it to a cache
 * JPEG, and shareIt sends it to that package. mDesc, mImageUrl and mPackageName are shared by all
 * these steps, so they must be set before a choice is made.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.adapter.ShareAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SocialNetwork {

    /**
     * Each instance is bound to one Activity, which is used for strings, dialogs, the cache dir
     * and starting intents.
     */
    public static class Share {

        private static final String TAG = "social.share";

        public static final int MENU_SHARE_ID = 1000001;

        private static final String WEBSITE_URL = "http://www.shop.example/";

        private String mDesc;
        private String mImageUrl;
        private String mPackageName;
        private Activity mContext;
        private Fragment mFragment;
        /**
         * Publish permissions requested when the session is opened; the login button only receives
         * them at construction.
         */
        private boolean pendingAnnounce = false;
        private final List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
        private LoginButton mFbLoginButton;

        public Share(Activity context){
            mContext = context;
            mFbLoginButton = new LoginButton(context);
            mFbLoginButton.setPublishPermissions(PERMISSIONS);
        }

        /**
         * On API 11 (HONEYCOMB) and later the item is pinned to the action bar; older versions
         * lack setShowAsAction, so the item stays in the overflow menu.
         */
        public void addMenu(Menu menu){
            MenuItem shareItem = menu.add(Menu.NONE, MENU_SHARE_ID, Menu.NONE, mContext.getString(R.string.share));
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        public void fragment(Fragment fragment){
            mFragment = fragment;
        }

        public Fragment getFragment(){
            return mFragment;
        }

        /**
         * Replaces the default callback further down; it must be set before the user picks
         * Facebook, because the dialog reads the field at click time.
         */
        public void facebookCallback(Session.StatusCallback statusCallback){
            mStatusCallback = statusCallback;
        }

        /**
         * Safe to call for every menu item: any ID other than MENU_SHARE_ID is ignored and leaves
         * the stored body and URL untouched.
         */
        public void onShareOptionSelected(MenuItem item, String body, String imageUrl){
            switch (item.getItemId()) {
                case MENU_SHARE_ID:
                    mDesc = body;
                    mImageUrl = imageUrl;
                    showShareDialog();
                    break;
                default:
            }
        }

        /**
         * When called directly rather than through onShareOptionSelected, mDesc and mImageUrl keep
         * whatever an earlier call stored, or null.
         */
        public void showShareDialog(){
            final ShareAdapter adapter = new ShareAdapter(mContext);


            new AlertDialog.Builder(mContext)
                    .setTitle("Share to")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int item) {
                            // The chosen package is stored so that shareIt, which runs later on
                            // another thread, can aim the intent at the same app.
                            mPackageName =  adapter.getPackageName(item);
                            if(mPackageName.equals("com.facebook.katana")){
                                openActiveSession(mContext, true, PERMISSIONS, mStatusCallback);
                            }
                            else {
                                Picasso.with(mContext).load(mImageUrl).into(target);
                            }
                        }
                    })
                    .show();
        }

        /**
         * Held in a field so the target stays strongly referenced while Picasso loads, since
         * Picasso does not keep its own strong reference to targets.
         */
        private Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Compression and file writing run off the thread Picasso delivers on, so the UI
                // is not blocked by the disk write.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // JPEG quality is 40 on the 0–100 scale, which trades image detail for a
                        // smaller file to send.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

                        File f = mContext.getExternalCacheDir();

                        try {
                            // The temp file is never deleted here, so files build up in the cache
                            // dir. If writing fails, nothing is shared.
                            f = File.createTempFile("Constants", ".jpg", f);
                            FileOutputStream fo = new FileOutputStream(f);
                            try {
                                fo.write(bytes.toByteArray());
                            } finally {
                                fo.close();
                            }
                            shareIt(f);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        /**
         * The intent carries both the image file and the body text, and setPackage makes it skip
         * the system chooser and go only to the app picked in the dialog.
         */
        public void shareIt(File f) {
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, mDesc);
            sharingIntent.setPackage(mPackageName);
            mContext.startActivity(sharingIntent);
        }

        /**
         * A new Session is built each time. With the only caller passing allowLoginUI as true, the
         * check always passes, so the session becomes active and is opened for publishing. A false
         * flag would only proceed when a cached token was loaded, and would otherwise return null.
         */
        private Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, Session.StatusCallback callback) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
            Session session = new Session.Builder(activity).build();
            if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
                Session.setActiveSession(session);
                session.openForPublish(openRequest);
                return session;
            }
            return null;
        }

        public void postToFbWall(Session session){

            Log.e(TAG, "facebook postToFbWall");

            // A null session does nothing. When the native share dialog is available it is
            // presented; otherwise the same name, link, caption, description and picture go into a
            // web feed dialog.
            if (session != null){
                if(FacebookDialog.canPresentShareDialog(mContext, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mContext)
                            .setLink(WEBSITE_URL)
                            .setCaption(WEBSITE_URL)
                            .setDescription(mDesc)
                            .setPicture(mImageUrl)
                            .setName(mContext.getString(R.string.app_name))
                            .build();

                    shareDialog.present();
                }
                else {
                    Bundle postParams = new Bundle();
                    postParams.putString("name", mContext.getString(R.string.app_name));
                    postParams.putString("caption", WEBSITE_URL);
                    postParams.putString("link", WEBSITE_URL);
                    postParams.putString("description", mDesc);
                    postParams.putString("picture", mImageUrl);

                    WebDialog dialog = new WebDialog.FeedDialogBuilder(mContext, session, postParams)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle bundle, FacebookException e) {
                                    // A cancel by the user also comes back as an exception, so
                                    // only other errors show the toast.
                                    if (e != null && !(e instanceof FacebookOperationCanceledException)) {
                                        Toast.makeText(mContext, "Error occured while postiong...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .build();
                    dialog.show();
                }
            }
        }

        /**
         * Returns true when every element of subset is found in superset, so an empty subset gives
         * true; for example {"publish_actions"} within {"publish_actions", "email"} is true.
         */
        private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
            for (String string : subset) {
                if (!superset.contains(string)) {
                    return false;
                }
            }
            return true;
        }

        private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                Log.e(TAG, "facebook SessionStatusCallback");
                // Any state change that leaves the session open triggers a post, so each such
                // callback opens a share dialog.
                if(state.isOpened())
                {
                    postToFbWall(session);
                    Log.d(TAG, "Facebook Logged in...");
                }
            }
        };
    }
}
