/*
 * Tests the launch screen: the banner, first-launch seeding, launch counting, the rating prompt
 * and the server offer dialog. Every launch goes through AppTestBase, so each test picks its own
 * offer reply. State that spans launches lives in GamePreferences and the caller database, and
 * both persist across the launches of one test. Helpers build offer JSON, backdate the saved offer
 * time and open the rating prompt at a chosen launch count.
 */
package com.daldelor.pranksanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class StartActivityTest extends AppTestBase {

    private static String offer(String appPackage, int force) {
        // Builds a positive offer reply with the message "Try it" for the given package and force
        // value.
        return "{\"result\": true, \"package\": \"" + appPackage + "\", \"message\": \"Try it\", \"force\": " + force + "}";
    }

    private void saveOfferShownHoursAgo(long hours) {
        // Writes the offer time straight into the preference store, backdated; 72 hours is 72 *
        // 3600 * 1000 = 259200000 ms.
        context.getSharedPreferences("game_info", 0).edit()
                .putLong("last_played_date", System.currentTimeMillis() - hours * 3600 * 1000).commit();
    }

    private RatingBar ratingPromptAtLaunch(int launch) throws Exception {
        GamePreferences.saveNumGameLaunch(context, launch);
        launch(NO_OFFER);
        // Advances the main looper clock by one second so that any delayed prompt has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means that no dialog appeared at all.
        return dialog == null ? null : (RatingBar) dialog.findViewById(R.id.ratingBar);
    }

    private static void clickOfferOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsScreenWithBannerAndAsksForOffer() throws Exception {
        StartActivity start = launch(NO_OFFER);
        assertEquals("Start", text(start.findViewById(R.id.btnStart)));
        // The banner is the first child added to the ad container.
        assertTrue(((LinearLayout) start.findViewById(R.id.layAdMob)).getChildAt(0) instanceof AdView);
        // takeRequest returns the request the local server received, which shows the method the
        // offer query named.
        assertTrue(server.takeRequest().getPath().endsWith("?method=santa_prank_call"));
    }

    @Test
    public void defaultCallersStoredOnFirstLaunchOnlyAndLaunchesCounted() throws Exception {
        launch(NO_OFFER);
        launch(NO_OFFER);
        List<CallItem> callers = new MySQLiteHelper(context).getAllCallItems();
        assertEquals(12, callers.size());
        // Callers come back in insertion order, with Nutcracker first and img_santa last.
        assertEquals("Nutcracker", callers.get(0).getName());
        assertEquals("img_santa", callers.get(11).getImage());
        // Two launches bring the stored count to 3.
        assertEquals(3, GamePreferences.restoreNumGameLaunch(context));
    }

    @Test
    public void ratingPromptOnlyOnListedLaunchesUntilFiveStars() throws Exception {
        // The test expects no prompt at launch 3, and no prompt at launch 4, which otherwise
        // prompts, once five stars have been given.
        assertNull(ratingPromptAtLaunch(3));
        GamePreferences.saveIsFiveStarRating(context, true);
        assertNull(ratingPromptAtLaunch(4));
    }

    @Test
    public void fiveStarsOpensStoreAndSavesFlag() throws Exception {
        RatingBar rating = ratingPromptAtLaunch(4);
        // The prompt cannot be dismissed with back.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        // Setting five stars acts at once, without a confirm button.
        rating.setRating(5);
        assertEquals("market://details?id=com.daldelor.pranksanta", nextStarted().getDataString());
        assertTrue(GamePreferences.restoreIsFiveStarRating(context));
    }

    @Test
    public void fewerStarsThank() throws Exception {
        // Launch 28 also prompts; below five stars only a toast follows, and the flag stays false.
        ratingPromptAtLaunch(28).setRating(3);
        assertEquals("Thanks for rating your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(GamePreferences.restoreIsFiveStarRating(context));
    }

    @Test
    public void offerOkOpensStoreAndSavesTime() throws Exception {
        StartActivity start = launch(offer("com.example.other", 0));
        assertEquals("Try it", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickOfferOk();
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
        // Any non-zero time shows that the moment of the offer was saved.
        assertNotEquals(0, GamePreferences.restoreLastDateAdShown(context).getTime());
        // An offer for another package leaves the launch screen open.
        assertFalse(start.isFinishing());
    }

    @Test
    public void forcedOfferOfOwnAppIgnoresGapAndOkClosesScreen() throws Exception {
        // A just-saved offer time falls inside the 72-hour gap, but with force 1 for the own
        // package the offer still shows, and OK closes the screen.
        GamePreferences.saveLastDateAdShown(context);
        StartActivity start = launch(offer("com.daldelor.pranksanta", 1));
        clickOfferOk();
        assertTrue(start.isFinishing());
    }

    @Test
    public void offerKeepsSeventyTwoHourGap() throws Exception {
        // 71 hours is inside the gap and shows nothing, while 72 hours is enough.
        saveOfferShownHoursAgo(71);
        launch(offer("com.example.other", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        saveOfferShownHoursAgo(72);
        launch(offer("com.example.other", 0));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offerHiddenWhenNoResultInstalledFailedBadOrEmptyJsonOrNoPackage() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(context.getPackageManager()).installPackage(installed);
        // Seven replies in turn: result false, an installed package, HTTP 500, broken JSON, an
        // empty body, JSON null and no package. None of them may show a dialog.
        launch("{\"result\": false, \"package\": \"com.example.other\", \"message\": \"Try it\", \"force\": 1}");
        launch(offer("com.example.installed", 1));
        launch(new MockResponse().setResponseCode(500).setBody(offer("com.example.other", 1)));
        launch("{not json");
        launch("");
        launch("null");
        launch("{\"result\": true, \"message\": \"Try it\", \"force\": 1}");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void startOpensCallerListAndClosesLaunchScreen() throws Exception {
        StartActivity start = launch(NO_OFFER);
        click(start, "Start");
        // Start finishes the launch screen, so back does not return to it.
        assertTrue(start.isFinishing());
        assertEquals(CreateOrChooseCallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareOpensChooser() throws Exception {
        click(launch(NO_OFFER), "Share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("fake calls"));
    }

    @Test
    public void clearHighScoreWipesEveryValue() throws Exception {
        launch(NO_OFFER);
        GamePreferences.saveIsFiveStarRating(context, true);
        GamePreferences.saveLastDateAdShown(context);
        GamePreferences.clearHighScore(context);
        // clearHighScore resets every GamePreferences value, not only a score.
        assertEquals(1, GamePreferences.restoreNumGameLaunch(context));
        assertFalse(GamePreferences.restoreIsFiveStarRating(context));
        assertEquals(0, GamePreferences.restoreLastDateAdShown(context).getTime());
    }
}
