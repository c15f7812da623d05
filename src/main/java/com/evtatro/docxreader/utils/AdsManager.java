/*
 * Static helpers with no state of their own: ad request setup, usage counters kept in Prefs, and
 * size and date text for list rows. countScreen is the single write path for every counter, and
 * the on…Screen methods only choose which key it increments. formatSize relies on
 * LApplication.getAppContext, so it needs the Application's onCreate to have run.
 */
package com.evtatro.docxreader.utils;

import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.evtatro.docxreader.LApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.text.DateFormat;
import java.util.Date;

import prefs.Prefs;

/**
 * Ad requests, the screen counters that decide when ads show, and the small formatting helpers
 * the screens share.
 */
public class AdsManager {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * The configuration is set globally on MobileAds before each build, so it also governs every
     * later request until another call replaces it.
     */
    public static AdRequest buildAdRequest(boolean childDirected, String maxAdContentRating) {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(childDirected
                        ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .setMaxAdContentRating(maxAdContentRating)
                .build());
        return new AdRequest.Builder().build();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks for no extra package details; only whether NameNotFoundException is
            // thrown decides the answer.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String formatSize(long bytes) {
        return Formatter.formatFileSize(LApplication.getAppContext(), bytes);
    }

    public static String formatDate(long millis) {
        // Uses the device's default locale and time zone, with a medium date style and a short
        // time style.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    public static void countScreen(String key) {
        // A missing key reads as 0, so the first call stores 1, the second 2, and so on.
        Prefs.putInt(key, Prefs.getInt(key, 0) + 1);
    }

    public static void onMainScreenCreate() {
        countScreen("key_app_open_count");
    }

    public static void onMainScreenStart() {
        countScreen("key_main_screen_count");
    }

    public static void onHomeScreenStart() {
        countScreen("key_home_screen_count");
    }

    public static void onScreenOpened() {
        countScreen("key_view_screen_count");
    }
}
