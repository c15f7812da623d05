/*
 * Tests the home screen: its tiles, the all-files access gate before a tile opens a screen, the
 * file picker and the rating dialog. It also covers ad removal by rewarded ad or purchase, the
 * share, about and other-apps links, and when ads and the qureka banner show. Preferences stored
 * before start decide the ad state, and each test reads results from started intents, dialogs,
 * toasts and stored counters. start keeps the controller so a test can pause and resume the
 * activity.
 */
package com.evtatro.docxreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evtatro.docxreader.AppHost;
import com.evtatro.docxreader.StartApp;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import prefs.Prefs;

public class MainScreenTest extends AppHost {

    private ActivityController<ActivityMain> controller;

    private ActivityMain start() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return controller.get();
    }

    @Test
    public void showsEveryTileWithIconAndTitle() {
        ActivityMain main = start();
        // Six tiles fill the first list and two fill the second, in this order; Other apps is not
        // among them in the default state.
        assertEquals("All docs\nOpen file\nRecent docs\nSearch\nRate us\nRemove ads\n",
                text(main.findViewById(R.id.rv_options_1)));
        assertEquals("Share app\nAbout\n", text(main.findViewById(R.id.rv_options_2)));
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.iv_icon)).getDrawable());
    }

    @Test
    public void tilesOpenTheirScreensOnceStorageAccessIsHeld() {
        ActivityMain main = start();
        tap(main.getWindow().getDecorView(), "All docs");
        assertEquals(ActivityDocs.class.getName(), nextActivity().getComponent().getClassName());
        tap(main.getWindow().getDecorView(), "Search");
        assertEquals(ActivitySearchFiles.class.getName(), nextActivity().getComponent().getClassName());
        tap(main.getWindow().getDecorView(), "Recent docs");
        assertEquals(ActivityRecentDocs.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAccessThePermissionDialogAsksAndAGrantOpensTheScreen() {
        StartApp.allowAllFiles(false);
        ActivityMain main = start();
        // Without access a tile asks first in a dialog; its positive button opens the all-files
        // settings screen with request code 101.
        tap(main.getWindow().getDecorView(), "Search");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(101, settings.requestCode);
        // Discards the settings intent, which the application also records, so the null check
        // below sees only new starts.
        nextActivity();
        main.onActivityResult(101, Activity.RESULT_OK, null);
        // Coming back from settings with access still denied only shows a toast and opens nothing.
        assertEquals("Please allow access to all files to read your documents", toast());
        assertEquals(null, nextActivity());

        // A grant under request code 103 opens the recent docs screen.
        main.onRequestPermissionsResult(103, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ActivityRecentDocs.class.getName(), nextActivity().getComponent().getClassName());
        StartApp.allowAllFiles(true);
        // Once access is allowed, the same result code 101 opens the tile tapped earlier, Search,
        // so the pending tile is remembered across the trip to settings.
        main.onActivityResult(101, Activity.RESULT_OK, null);
        assertEquals(ActivitySearchFiles.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void openFilePicksADocumentAndOpensItInTheViewer() {
        ActivityMain main = start();
        tap(main.getWindow().getDecorView(), "Open file");
        // The picker starts as a chooser with request code 1011, wrapping an ACTION_GET_CONTENT
        // intent whose first MIME type is application/msword.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1011, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/msword", pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        Uri picked = Uri.parse("content://downloads/document/report.docx");
        // A picked content URI opens the viewer with file_uri and is_from_picker instead of a
        // path; the name matches the URI's last segment.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent viewer = nextActivity();
        assertEquals(ActivityShowFile.class.getName(), viewer.getComponent().getClassName());
        assertEquals("report.docx", viewer.getStringExtra("file_name"));
        assertEquals(picked.toString(), viewer.getStringExtra("file_uri"));
        assertTrue(viewer.getBooleanExtra("is_from_picker", false));
    }

    private RatingBar rate(ActivityMain main, int stars) {
        tap(main.getWindow().getDecorView(), "Rate us");
        RatingBar bar = dialog().findViewById(R.id.rb_stars);
        bar.setRating(stars);
        return bar;
    }

    @Test
    public void rateUsNeedsStarsAndSendsHighRatingsToTheStoreAndLowOnesByEmail() {
        ActivityMain main = start();
        // Zero stars is refused with a toast and the dialog stays open; five stars opens the store
        // page and closes the dialog.
        rate(main, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please select the rating", toast());
        assertTrue(dialog().isShowing());
        rate(main, 5);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), nextActivity().getDataString());
        assertFalse(dialog().isShowing());

        // Two stars with feedback send an email through a chooser instead, with the star count in
        // the subject and the feedback at the end of the body.
        rate(main, 2);
        ((EditText) dialog().findViewById(R.id.et_feedback)).setText("Pages load slowly");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent email = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Docx Reader: (v3.0.4) -  Feedback (2 Stars)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Pages load slowly"));
    }

    @Test
    public void removeAdsByAWatchedAdOrAPurchase() {
        ActivityMain main = start();
        tap(main.getWindow().getDecorView(), "Remove ads");
        // The dialog offers 24 ad-free hours for a watched ad.
        assertEquals("Watch an ad: no ads for 24 hours", ((android.widget.TextView) dialog().findViewById(R.id.tv_watch_ad)).getText().toString());
        dialog().findViewById(R.id.rl_pay).performClick();
        idle();
        tap(main.getWindow().getDecorView(), "Remove ads");
        // With no reward granted, the watch leaves key_reward_ad_millis at 0 and the Remove ads
        // tile in place.
        dialog().findViewById(R.id.rl_watch_ads).performClick();
        idle();
        assertEquals(0L, Prefs.getLong("key_reward_ad_millis", 0L));
        assertNotNull(find(main.getWindow().getDecorView(), "Remove ads"));

        // grantNextReward makes the next watch earn the reward, so it stores a positive
        // key_reward_ad_millis and the Other apps tile appears.
        RewardedAd.grantNextReward(new RewardItem() {
        });
        tap(main.getWindow().getDecorView(), "Remove ads");
        dialog().findViewById(R.id.rl_watch_ads).performClick();
        idle();
        assertTrue(Prefs.getLong("key_reward_ad_millis", 0L) > 0);
        assertNotNull(find(controller.get().getWindow().getDecorView(), "Other apps"));
    }

    @Test
    public void otherAppsShareAndAboutOpenTheirIntents() {
        // With purchase status 3 stored, the Other apps tile is present, as it is after a reward
        // above.
        Prefs.putInt("key_purchase_status", 3);
        ActivityMain main = start();
        tap(main.getWindow().getDecorView(), "Other apps");
        // Each tile starts a VIEW intent or a share chooser; the share text begins with the app's
        // title.
        assertEquals("market://search?q=pub:Evtatro", nextActivity().getDataString());
        tap(main.getWindow().getDecorView(), "Share app");
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Docx Reader - Read Word Documents!"));
        tap(main.getWindow().getDecorView(), "About");
        assertEquals("http://docsapp.example", nextActivity().getDataString());
    }

    @Test
    public void adsShowOnceDue() {
        // These stored counts make the banner and the back-press dialog due.
        Prefs.putInt("key_app_open_count", 1);
        Prefs.putInt("key_main_screen_count", 2);
        ActivityMain main = start();
        AdView banner = (AdView) ((android.view.ViewGroup) main.findViewById(R.id.ll_ad_holder)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        tap(main.getWindow().getDecorView(), "All docs");
        controller.pause();
        // Pausing on the way to another screen resets key_main_screen_count to 0.
        assertEquals(0, Prefs.getInt("key_main_screen_count", -1));
        controller.resume();
        main.onBackPressed();
        // With ads due, back shows a dialog and the activity keeps running.
        assertTrue(dialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noAdsOncePurchased() {
        // Purchase status 3 removes the banner and the qureka view even with a matching country
        // and a high open count, and back then finishes at once.
        Prefs.putInt("key_purchase_status", 3);
        Prefs.putInt("key_app_open_count", 5);
        Prefs.putString("key_country", "India");
        ActivityMain main = start();
        assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.ll_ad_holder)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.iv_qureka).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void qurekaBannerShowsForAMatchingCountry() {
        // With the country stored as India the qureka banner shows, and a tap on it opens its
        // link.
        Prefs.putString("key_country", "India");
        ActivityMain main = start();
        View qureka = main.findViewById(R.id.iv_qureka);
        assertEquals(View.VISIBLE, qureka.getVisibility());
        qureka.performClick();
        assertEquals("https://quiz.example/play", nextActivity().getDataString());
    }
}
