/*
 * Exercises the stamp card screen end to end against the test API server, reset to its seed before
 * each test. The tests cover stamps and the card flip, campaign info and visit history, leaving a
 * screen before its answer, QR scanning in ScannerActivity, and redeeming a reward with and
 * without a saved address. Each test logs in, opens MainActivity and waits on the card tab, then
 * checks both the views and the server's account record.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraPreview;

public class CardTest extends ApiTestCase {

    /**
     * Kept as a controller so that scan can pause and resume MainActivity around the scanner.
     */
    private ActivityController<MainActivity> mMain;

    private CardFragment openCard(String email, String password) {
        logIn(email, password);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Page 2 is the card tab; waiting until the stamp grid has rows makes sure the card's data
        // has arrived before a test reads it.
        final CardFragment card = (CardFragment) page(mMain.get(), 2);
        waitFor(() -> ((LinearLayout) card.getView().findViewById(R.id.stamps_list)).getChildCount() > 0);
        return card;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stampsComeFromServerAndTapFlipsCardToNumber() {
        CardFragment card = openCard("amy@example.com", "secret1");
        View root = card.getView();
        // The seeded account has 6 of 10 stamps; the 10 cells are laid out as 2 rows of 5,
        // numbered so the last cell reads 10.
        assertEquals("6/10", text(root, R.id.reward_stamps));
        LinearLayout grid = (LinearLayout) root.findViewById(R.id.stamps_list);
        assertEquals(2, grid.getChildCount());
        assertEquals(5, ((ViewGroup) grid.getChildAt(1)).getChildCount());
        assertEquals("10", text(((ViewGroup) grid.getChildAt(1)).getChildAt(4), R.id.stamp_no));

        root.findViewById(R.id.card_view).performClick();
        // A second of frames lets the flip animation finish, after which the back face with the
        // card number shows.
        drawFrames(mMain.get(), 1000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.card_back).getVisibility());
        assertEquals("FB000001", text(root, R.id.card_no));
    }

    @Test
    public void infoOpensCampaignWhoseHistoryListsVisits() {
        final CardFragment card = openCard("amy@example.com", "secret1");
        // The info action is checked in the menu as Android would build it, then clicked directly.
        assertTrue(optionsMenu(mMain.get()).findItem(R.id.action_reward_info).isVisible());
        shadowOf(mMain.get()).clickMenuItem(R.id.action_reward_info);
        waitFor(() -> card.getView().findViewById(R.id.campaign_title) != null
                && text(card.getView(), R.id.campaign_title).equals("Collect 10 stamps"));

        assertTrue(optionsMenu(mMain.get()).findItem(R.id.action_history).isVisible());
        shadowOf(mMain.get()).clickMenuItem(R.id.action_history);
        waitFor(() -> card.getChildFragmentManager().findFragmentByTag("activities") != null);
        final ListView list = (ListView) card.getChildFragmentManager().findFragmentByTag("activities")
                .getView().findViewById(R.id.swp_list);
        waitFor(() -> list.getCount() == 2);
        // The history holds two visits, and the first row's ticket reference is V00002.
        assertEquals("V00002", text(list.getAdapter().getView(0, null, list), R.id.ticket_title));
        pullDown(card.getChildFragmentManager().findFragmentByTag("activities"));
        // After a refresh there are still 2 rows, so reloading replaces the history instead of
        // adding to it.
        assertEquals(2, list.getCount());
    }

    @Test
    public void leavingInfoBeforeItsAnswerArrives() {
        final CardFragment card = openCard("amy@example.com", "secret1");
        shadowOf(mMain.get()).clickMenuItem(R.id.action_reward_info);
        card.getChildFragmentManager().executePendingTransactions();
        mMain.get().onBackPressed();
        card.getChildFragmentManager().executePendingTransactions();
        // Back pops the campaign screen off the card's child back stack before its answer can
        // arrive.
        assertEquals(0, card.getChildFragmentManager().getBackStackEntryCount());
        // The campaign's answer comes after the screen has gone.
        final long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        // After the wait the late answer has been delivered, and the card still shows the same
        // 6/10.
        assertEquals("6/10", text(card.getView(), R.id.reward_stamps));
    }

    /** Pulls the list down, as SwipeRefreshLayout reports it, and waits for the spinner to stop. */
    private static void pullDown(Fragment fragment) {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container);
        // The listener is called directly, as a pull gesture would call it; the spinner must turn
        // on at once and go off when the reload ends.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A camera preview frame (NV21) whose luminance holds a QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // NV21 holds width × height luminance bytes followed by half as many interleaved chroma
        // bytes; e.g. 640 × 480 gives 460 800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // Luminance is set to white and chroma to the neutral 128, so the frame is a plain white
        // grey-scale image.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The 160 × 160 code is centred, e.g. at left 240 and top 160 in a 640 × 480 frame; its
        // dark modules become luminance 0.
        int left = (width - 160) / 2, top = (height - 160) / 2;
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 160; x++)
                if (qr.get(x, y))
                    frame[(top + y) * width + left + x] = 0;
        return frame;
    }

    /** Opens the scanner from the card, as a tap on Scan does, and shows it the code. */
    private void scan(CardFragment card, String code) throws Exception {
        card.getView().findViewById(R.id.btn_scan).performClick();
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        // MainActivity is paused, as it would be while the scanner covers it, and resumed once the
        // scanner finishes.
        mMain.pause();

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        final ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        final View scannerView = ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> findPreview((ViewGroup) scannerView) != null);
        // The scanner fills the screen, whose size is that of the camera's portrait preview.
        scannerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        scannerView.layout(0, 0, 480, 640);
        CameraPreview preview = findPreview((ViewGroup) scannerView);
        preview.showCameraPreview();
        Camera camera = ReflectionHelpers.getField(scannerView, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size so the decoder reads it with
        // matching dimensions; the test then waits for the scanner to finish.
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        waitFor(() -> scanner.isFinishing());
        mMain.resume();
    }

    private static CameraPreview findPreview(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CameraPreview)
                return (CameraPreview) child;
            // Searches depth first and returns the first CameraPreview found, or null when there
            // is none.
            CameraPreview found = child instanceof ViewGroup ? findPreview((ViewGroup) child) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The screen is 480 × 640 dp at mdpi, so 1 dp is 1 px and matches the size that scan lays the
     * scanner out at.
     */
    @Test
    @Config(qualifiers = "w480dp-h640dp-mdpi")
    public void scanningShopCodeAddsStampAndUnknownCodeIsRefused() throws Exception {
        final CardFragment card = openCard("amy@example.com", "secret1");
        scan(card, server.shopCode(1));
        assertEquals("You got a stamp at FairyBeauty Bangsar.", dialogMessage());
        // The stamp count goes from 6 to 7, both on screen and in the server's account record.
        waitFor(() -> text(card.getView(), R.id.reward_stamps).equals("7/10"));
        assertEquals(7, server.account("amy@example.com").getInt("collected_pts"));

        scan(card, "NOT-A-SHOP");
        // At first the earlier stamp dialog is still the latest alert, so the wait is for a
        // different message before reading it.
        waitFor(() -> !"You got a stamp at FairyBeauty Bangsar.".equals(dialogMessage()));
        assertEquals("This code does not belong to any of our shops.", dialogMessage());
        // An unknown code leaves the server's count at 7.
        assertEquals(7, server.account("amy@example.com").getInt("collected_pts"));
    }

    private RewardDetailFragment openFirstReward(final CardFragment card) {
        card.getView().findViewById(R.id.btn_redeem).performClick();
        waitFor(() -> card.getChildFragmentManager().findFragmentByTag("rewards") != null
                && card.getChildFragmentManager().findFragmentByTag("rewards").getView() != null);
        final ListView list = (ListView) card.getChildFragmentManager().findFragmentByTag("rewards")
                .getView().findViewById(R.id.swp_list);
        // Both the adapter count and the laid-out row count must reach 2, before the refresh and
        // again after it, so that row 0 exists to read and click.
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        pullDown(card.getChildFragmentManager().findFragmentByTag("rewards"));
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        assertEquals("Free manicure", text(list.getChildAt(0), R.id.reward_name));
        shadowOf(list).performItemClick(0);
        waitFor(() -> card.getChildFragmentManager().findFragmentByTag("reward_detail") != null
                && text(card.getChildFragmentManager().findFragmentByTag("reward_detail").getView(), R.id.reward_name)
                .equals("Free manicure"));
        return (RewardDetailFragment) card.getChildFragmentManager().findFragmentByTag("reward_detail");
    }

    @Test
    public void redeemingWithSavedAddressTakesStampsOff() throws Exception {
        final CardFragment card = openCard("amy@example.com", "secret1");
        RewardDetailFragment reward = openFirstReward(card);
        reward.getView().findViewById(R.id.btn_confirm).performClick();
        // The confirmation shows the saved address in the one-line form: street, city postcode,
        // state, country.
        assertEquals("Redeem Free manicure? It will be sent to:\n12 Jalan Mawar, Petaling Jaya 46000, Selangor, Malaysia",
                dialogMessage());
        // In this dialog the negative button is the one that goes ahead with the redemption.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Free manicure is on its way to your address.".equals(dialogMessage()));
        // The reward costs 5 stamps here: 6 − 5 leaves 1/10 on the card and 1 on the server.
        waitFor(() -> text(card.getView(), R.id.reward_stamps).equals("1/10"));
        assertEquals(1, server.account("amy@example.com").getInt("collected_pts"));
    }

    @Test
    public void redeemingWithoutAddressAsksForOne() {
        CardFragment card = openCard("ben@example.com", "secret2");
        RewardDetailFragment reward = openFirstReward(card);
        reward.getView().findViewById(R.id.btn_confirm).performClick();
        // The second seeded account has no saved address, so confirming gives this prompt instead
        // of the redeem dialog.
        assertEquals("Please fill in your address in Settings before redeeming.", dialogMessage());
    }
}
