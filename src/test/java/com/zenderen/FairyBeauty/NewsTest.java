/*
 * Exercises the News page: loading more posts on scroll, opening a post's detail from a row, and
 * sharing a post with its picture. Paging shows as the list growing from 10 to 12 rows and getPage
 * reaching 2 once the last row is selected. The share test registers a chat app for image/jpeg
 * sends before the screen starts. It then opens post 3 directly and drives the share menu item and
 * its app-list dialog.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderen.FairyBeauty.shared.SocialNetwork;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class NewsTest extends ApiTestCase {

    @Test
    public void listPagesOnScrollAndTapOpensDetail() {
        logIn("amy@example.com", "secret1");
        MainActivity activity = startMain();
        final NewsListFragment news = (NewsListFragment) page(activity, 0);
        final ListView list = (ListView) news.getView().findViewById(R.id.swp_list);
        waitFor(() -> list.getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Year-end sale", ((TextView) row.findViewById(R.id.list_title)).getText().toString());
        assertEquals("Up to 30% off.", ((TextView) row.findViewById(R.id.list_desc)).getText().toString());

        // Selecting row 9, the last of the first ten, asks for page 2, which adds two more rows.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        assertEquals(2, news.getPage());

        list.setSelection(0);
        // Scrolling back first gives row 0 a view, so the click below lands on it.
        waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
        shadowOf(list).performItemClick(0);
        waitFor(() -> news.getChildFragmentManager().findFragmentByTag("news") != null
                && ((TextView) news.getView().findViewById(R.id.news_title)).getText().toString().equals("Year-end sale"));
        assertEquals("1 Dec 2026", ((TextView) news.getView().findViewById(R.id.news_date)).getText().toString());
        WebView html = (WebView) news.getView().findViewById(R.id.news_details);
        // The body is loaded into the WebView as HTML; the check only needs the description text
        // inside it.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("Up to 30% off."));
    }

    @Test
    public void shareSendsTitleAndDownloadedPictureToChosenApp() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        // Gives image/jpeg sends a target, so the shared intent can name com.example.chat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), chat);

        logIn("amy@example.com", "secret1");
        final MainActivity activity = startMain();
        final NewsListFragment news = (NewsListFragment) page(activity, 0);
        news.openNewsDetail(3);
        waitFor(() -> news.getView().findViewById(R.id.news_title) != null
                && ((TextView) news.getView().findViewById(R.id.news_title)).getText().length() > 0);

        assertTrue(optionsMenu(activity).findItem(SocialNetwork.Share.MENU_SHARE_ID).isVisible());
        shadowOf(activity).clickMenuItem(SocialNetwork.Share.MENU_SHARE_ID);
        // Picks the first app in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.chat", shared.getPackage());
        assertEquals("image/jpeg", shared.getType());
        assertEquals("Chinese New Year hours", shared.getStringExtra(Intent.EXTRA_TEXT));
        File picture = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The picture is sent as a local file, which must not be empty.
        assertTrue(picture.length() > 0);
    }
}
