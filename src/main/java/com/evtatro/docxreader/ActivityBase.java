/*
 * Serves as a shared base activity that bundles ad loading, in-app billing, document path
 * resolution, permission callbacks and small UI helpers for subclasses. onCreate must run first:
 * it builds remoteConfig, analytics and billingClient, which nearly every other method
 * dereferences. Every ad method is gated by shouldShowAds, which combines a stored reward
 * timestamp with the purchase status that the billing listeners write into Prefs. Document URIs go
 * through resolveFilePath, which prefers a real path from MediaStore and otherwise copies the
 * content into getTempDirectory through copyUriToTempFile. Subclasses react through empty hooks
 * such as onCountryMatched, onPermissionResult, onHomeSelected and onConfigUpdated.
 */
package com.evtatro.docxreader;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;
import com.evtatro.docxreader.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import permission.PermissionResult;

import prefs.Prefs;

import config.RemoteConfig;

public class ActivityBase extends AppCompatActivity implements RemoteConfig.OnConfigUpdatedListener {

    protected RemoteConfig remoteConfig;
    protected InputMethodManager inputMethodManager;
    /**
     * Holds at most one preloaded interstitial; showInterstitialIfDue clears it after showing, so
     * loadInterstitialAd can fetch the next one.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created by showNativeAdDialog before its ad arrives and shown later by showPendingNativeAd.
     */
    private AlertDialog nativeAdDialog;
    /**
     * Guards against parallel interstitial loads; it is set before the load starts and cleared in
     * both load callbacks.
     */
    private boolean interstitialAdLoading;
    private boolean nativeAdLoading;
    /**
     * Set by the native ad callbacks; showPendingNativeAd requires it before it shows the dialog.
     */
    private boolean nativeAdLoaded;
    private FirebaseAnalytics analytics;
    /**
     * Only the most recently created dialog is kept, so dismissProgress can close only that one.
     */
    private ProgressDialog progressDialog;
    private BillingClient billingClient;

    /**
     * Passed to acknowledgePurchase. Its callback body is empty, so the stored purchase status
     * does not depend on the acknowledgement outcome.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Registered on billingClient in onCreate and called by the billing library after a purchase
     * flow. Response code 0 is OK and purchase state 1 is PURCHASED. A completed purchase that is
     * not yet acknowledged gets acknowledged, status 3 is stored, and the activity is recreated so
     * its views are rebuilt under shouldShowAds' new answer.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // The library may pass a null list even with an OK code, so both conditions are
            // checked before the loop.
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                            // Written before recreate() so the new instance already reads status 3
                            // in shouldShowAds and loads no ads.
                            Prefs.putInt("key_purchase_status", 3);
                            recreate();
                        }
                    }
                }
            }
        }
    };

    /**
     * Upper-cases only the first character: "abc" becomes "Abc", "Abc" is returned unchanged, and
     * null or empty input yields an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Converts the display width from pixels to dp, then asks the ads SDK for an anchored adaptive
     * size in the current orientation. For example, 1080 px at density 2.75 gives 392.7, which the
     * int cast truncates to 392 dp.
     */
    private AdSize createAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Compares the cached country with the remote qureka_countries string by substring matching,
     * so any country text contained anywhere in that string counts as a match and triggers
     * onCountryMatched.
     */
    private void checkQurekaCountry() {
        String country = Prefs.getString("key_country", "");
        boolean contains = remoteConfig.getString("qureka_countries").contains(country);
        if (contains) {
            onCountryMatched();
        }
    }

    /**
     * Connects the billing client and, once setup returns 0 (OK), scans the in-app purchase
     * history for the ad-removal SKU. Status 3 is stored when any record lists it, otherwise 2. A
     * null list or any other exception is swallowed and leaves the stored status untouched.
     */
    protected void queryInAppPurchases() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            try {
                                boolean found = false;
                                // The break leaves only the inner SKU loop, but found is never
                                // reset, so scanning the remaining records cannot change the
                                // result.
                                for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                    for (int j = 0; j < purchaseHistoryRecord.getSkus().size(); j++) {
                                        if (purchaseHistoryRecord.getSkus().get(j).equals("in_app_product_ad_removal_v3")) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                Prefs.putInt("key_purchase_status", found ? 3 : 2);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Copies the content behind uri into a new file under getTempDirectory and returns its path,
     * or an empty string if any step throws. The extension comes from filePath's suffix, otherwise
     * from comparing the uri's MIME type with the one registered for doc, and defaults to .docx.
     * For example, a path ending in .doc gives tmpdocument_<millis>.doc.
     */
    public String copyUriToTempFile(String filePath, Uri uri) {
        try {
            String extension = ".docx";
            if (filePath.endsWith(".docx")) {
                extension = ".docx";
            } else if (filePath.endsWith(".doc")) {
                extension = ".doc";
            } else {
                // getType can return null; the inner catch then swallows the failed equals call
                // and keeps the .docx default.
                String mimeType = getContentResolver().getType(uri);
                String docMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
                try {
                    if (mimeType.equals(docMime)) {
                        extension = ".doc";
                    }
                } catch (Exception e) {

                }
            }
            // The millisecond timestamp keeps copies made at different moments from overwriting
            // each other. Copies build up until clearTempDirectory runs.
            File outFile = new File(getTempDirectory(), "tmpdocument_" + System.currentTimeMillis() + extension);
            // try-with-resources closes both streams even when the copy throws; the outer catch
            // then makes the method return an empty string.
            try (InputStream inputStream = LApplication.getAppContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(outFile)) {

                byte[] buf = new byte[1024];
                int len;
                // read returns -1 only at end of stream, and only the len bytes actually read are
                // written from the 1 KB buffer.
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);

                }

                out.flush();
            }
            return outFile.getPath();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Deletes only the direct children of the temp directory and ignores each delete's result, so
     * non-empty subdirectories stay. dir.list can return null on an I/O error, hence the null
     * check.
     */
    public void clearTempDirectory() {
        File dir = getTempDirectory();
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Builds the device header that sendFeedbackEmail places before the user's text. When the
     * model already starts with the manufacturer name, only the model is printed: manufacturer
     * "acme" with model "acme X1" gives "Acme X1", and model "X1" also gives "Acme X1". Then come
     * the release and SDK level, such as "Android 13(v33)", and a separator line.
     */
    public String buildDeviceInfo() {
        StringBuilder body = new StringBuilder();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            body.append("Device details:\n").append(capitalize(model));
        } else {
            body.append("Device details:\n").append(capitalize(manufacturer)).append(" ").append(model);
        }
        body.append("\n").append("Android ").append(Build.VERSION.RELEASE)
                .append("(v").append(Build.VERSION.SDK_INT).append(")\n");
        body.append("\n").append("************\n\n");
        return body.toString();
    }

    /**
     * Prefers the DISPLAY_NAME column for content URIs and otherwise falls back to the last
     * segment of uri.getPath(), so "/docs/a.docx" gives "a.docx". Any exception, for example from
     * a null scheme or path, is swallowed and whatever result held is returned, which may be null.
     */
    protected String getFileName(Uri uri) {
        String result = null;
        try {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uses a hidden .tmpdocx directory at the root of shared external storage and creates it on
     * demand. The mkdirs result is not checked, so the returned directory might not exist.
     */
    public File getTempDirectory() {
        File file = new File(Environment.getExternalStorageDirectory(), ".tmpdocx");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Queries the MediaStore DATA column for a direct filesystem path. If the query fails, finds
     * no row, or leaves the uri string unchanged, the content is copied into the temp directory
     * instead. The result is a real path, a temp copy path, or an empty string when the copy
     * fails.
     */
    public String resolveFilePath(String filePath, Uri uri) {
        // Starts as the uri string, so an unchanged value later signals that no filesystem path
        // was found.
        String path = uri.toString();
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }

        if (AdsManager.isNotEmpty(path) && !path.equals(uri.toString())) {
            return path;
        } else {
            return copyUriToTempFile(filePath, uri);
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The current layout must contain R.id.toolbar. With display set, the up arrow's click arrives
     * as android.R.id.home in onOptionsItemSelected, which forwards it to onHomeSelected.
     */
    protected void setupToolbar(String title, boolean display) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (display) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Ads are suppressed during the rewarded_ads_removal_duration_millis window after the stored
     * reward time, and for good once the purchase status is 3. For example, a reward at 1,000,000
     * ms with a 3,600,000 ms duration hides ads until 4,600,000 ms. With no reward stored the
     * window ends at the duration itself, so only the purchase status decides.
     */
    protected boolean shouldShowAds() {
        long time = Prefs.getLong("key_reward_ad_millis", 0L) + remoteConfig.getLong("rewarded_ads_removal_duration_millis");
        if (System.currentTimeMillis() > time) {
            return 3 != Prefs.getInt("key_purchase_status", 1);
        }
        return false;
    }

    /**
     * When the A/B flag is on, show_rewarded_ads decides; otherwise the fixed
     * show_rewarded_ads_always value does.
     */
    protected boolean isRewardedAdsEnabled() {
        boolean running = remoteConfig.getBoolean("rewarded_ads_ab_running");
        if (running) {
            return remoteConfig.getBoolean("show_rewarded_ads");
        } else {
            return remoteConfig.getBoolean("show_rewarded_ads_always");
        }
    }

    /**
     * Adds one hidden AdView to adsContainer and reveals it only after an ad loads. It requires
     * ads to be allowed, at least min_count_for_showing_ads recorded app opens, and a known banner
     * type stored under configKey. The ad unit id is read from remote config under configAdIdKey.
     */
    protected void loadBannerAd(LinearLayout adsContainer, String configKey, String configAdIdKey) {
        if (!shouldShowAds()) {
            return;
        }
        if (Prefs.getInt("key_app_open_count", 0) < remoteConfig.getLong("min_count_for_showing_ads")) {
            return;
        }

        AdSize adSize = null;
        //The banner ad can be a smart_banner, a banner or an adaptive_banner; any other type shows no ad

        if (remoteConfig.getString(configKey).equals("banner")) {
            adSize = AdSize.BANNER;
        } else if (remoteConfig.getString(configKey).equals("smart_banner")) {
            adSize = AdSize.SMART_BANNER;
        } else if (remoteConfig.getString(configKey).equals("adaptive_banner")) {
            adSize = createAdaptiveBannerSize();
        } else {
            return;
        }

        //Don't add the view, if it is already added
        if (1 == adsContainer.getChildCount()) {
            return;
        }

        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(remoteConfig.getString(configAdIdKey));
        // Kept GONE until onAdLoaded, so a failed or pending load reserves no layout space.
        adView.setVisibility(View.GONE);
        adsContainer.addView(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {

            }
        });
        // All three ad types build their request from the same two remote values, so a change to
        // either applies to banners, interstitials and native ads alike.
        AdRequest adRequest = AdsManager.buildAdRequest(remoteConfig.getBoolean("ads_targeted_for_children"),
                remoteConfig.getString("max_ad_content_rating"));
        adView.loadAd(adRequest);
    }

    /**
     * Sends an asynchronous GET to the hard-coded lookup endpoint, stores the JSON country field
     * under key_country, then runs checkQurekaCountry. Parse failures and network errors are
     * ignored, so nothing is stored and the next initAdsForCountry call fetches again. Each call
     * creates a new Volley request queue.
     */
    protected void fetchCountryFromIp() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://ip-api.com/json/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String country = jsonObject.getString("country");
                    Prefs.putString("key_country", country);
                    checkQurekaCountry();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Preloads at most one interstitial, returning early while one is cached or a load is in
     * flight. The argument is passed straight to InterstitialAd.load as the ad unit id, unlike
     * loadBannerAd, which looks its id up in remote config.
     */
    protected void loadInterstitialAd(String configAdIdKey) {
        if (!shouldShowAds()) {
            return;
        }
        if (interstitialAd != null) {
            return;
        }

        if (interstitialAdLoading) {
            return;
        }

        // Set before the load starts so calls made before a callback arrives cannot start parallel
        // loads; both callbacks clear it again.
        interstitialAdLoading = true;
        AdRequest adRequest = AdsManager.buildAdRequest(remoteConfig.getBoolean("ads_targeted_for_children"),
                remoteConfig.getString("max_ad_content_rating"));
        InterstitialAd.load(this, configAdIdKey, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAdLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        interstitialAdLoading = false;
                    }
                });
    }

    /**
     * Shows nothing itself: it builds a non-cancelable exit dialog and starts loading a native ad
     * into it. showPendingNativeAd displays the dialog later, once nativeAdLoaded is true.
     */
    protected void showNativeAdDialog() {
        if (!shouldShowAds()) {
            return;
        }
        if (nativeAdDialog != null && nativeAdDialog.isShowing()) {
            return;
        }
        boolean show = remoteConfig.getBoolean("show_native_ad");
        if (!show) {
            return;
        }

        if (nativeAdLoading) {
            return;
        }

        // Set before loading so a second call during the load returns early instead of replacing
        // the dialog; either callback clears it.
        nativeAdLoading = true;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_native_ads, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        alertDialog.setView(dialogView);
        // A null listener means Close only dismisses the dialog, while Exit App finishes this
        // activity.
        alertDialog.setNegativeButton("Close", null);
        alertDialog.setPositiveButton("Exit App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        String adId = remoteConfig.getString("native_ad_id");
        AdLoader adLoader = new AdLoader.Builder(this, adId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().build();
                        // Fills the dialogView captured by this call; a later call inflates a new
                        // view and builds a new dialog.
                        TemplateView template = dialogView.findViewById(R.id.native_ads_templace);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                        nativeAdLoaded = true;
                        nativeAdLoading = false;
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        nativeAdLoaded = false;
                        nativeAdLoading = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        nativeAdLoaded = true;
                        nativeAdLoading = false;
                    }
                })
                .build();
        AdRequest adRequest = AdsManager.buildAdRequest(remoteConfig.getBoolean("ads_targeted_for_children"),
                remoteConfig.getString("max_ad_content_rating"));
        adLoader.loadAd(adRequest);
        // Created right away, before the ad arrives, so showPendingNativeAd can find it. Because
        // it cannot be canceled, only its two buttons close it.
        nativeAdDialog = alertDialog.create();
        nativeAdDialog.setCancelable(false);
    }

    /**
     * type is the remote boolean key that switches this country-gated feature on. A cached country
     * is checked immediately; otherwise the country is fetched first and checked in the response
     * callback. Either path ends in onCountryMatched when the country appears in qureka_countries.
     */
    protected void initAdsForCountry(String type) {
        if (shouldShowAds() && remoteConfig.getBoolean(type)) {
            String country = Prefs.getString("key_country", "");
            if (AdsManager.isNotEmpty(country)) {
                checkQurekaCountry();
            } else {
                fetchCountryFromIp();
            }
        }
    }

    /**
     * analytics is assigned only in onCreate, so this must not be called before it.
     */
    protected void logEvent(String event, Bundle bundle) {
        analytics.logEvent(event, bundle);
    }

    protected void onHomeSelected() {

    }

    protected void onPermissionResult(PermissionResult permissionResult) {

    }

    /**
     * Tries the market URL from remote config first and falls back to the web URL when no app
     * handles it. The fallback's startActivity can still throw, and nothing catches it.
     */
    protected void openOtherAppsStore() {
        try {
            Uri uri = Uri.parse(remoteConfig.getString("our_other_apps_market_url"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse(remoteConfig.getString("our_other_apps_url"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Opens the store app's listing for this package and falls back to the web listing when no app
     * handles the market scheme.
     */
    protected void openPlayStoreListing() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Opens qureka_url in a Custom Tab pinned to the com.android.chrome package when that package
     * is installed. Otherwise it uses any ACTION_VIEW handler and shows a toast if none exists.
     * The click is logged with the calling screen in every case, including when no browser was
     * found.
     */
    protected void openQurekaPage(String screen) {
        String quirekaUrl = remoteConfig.getString("qureka_url");
        if (AdsManager.isPackageInstalled("com.android.chrome", getPackageManager())) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_qureka));
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();
            CustomTabsIntent intent = builder.build();
            intent.intent.setPackage("com.android.chrome");
            intent.launchUrl(this, Uri.parse(quirekaUrl));
        } else {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(quirekaUrl));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(getString(R.string.browser_not_found));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        logEvent("qureka_click", bundle);
    }

    /**
     * Connects billing, looks up the ad-removal SKU and launches the purchase flow for it. The
     * outcome arrives later in purchaseUpdateListener, which acknowledges the purchase and stores
     * status 3. A failure at any step is silent.
     */
    protected void startAdRemovalPurchase() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("in_app_product_ad_removal_v3");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {

                                    try {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            if (sku.equals("in_app_product_ad_removal_v3")) {

                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetailsList.get(0))
                                                        .build();
                                                BillingResult responseCode = billingClient.launchBillingFlow(ActivityBase.this, flowParams);
                                                responseCode.getResponseCode();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * key names a Prefs counter that callers increment. Each known key has its own remote
     * threshold, and an unknown key never triggers. For example, key_view_screen_count at 3 with
     * interstitial_view_frequency 3 shows the ad, resets the counter to 0 and returns true; at 2
     * it returns false and leaves the counter as it is.
     */
    protected boolean showInterstitialIfDue(String key) {
        if (!shouldShowAds()) {
            return false;
        }
        boolean due = false;
        if (interstitialAd != null) {
            if (key.equals("key_home_screen_count")) {
                due = Prefs.getInt(key, 0) >= remoteConfig.getLong("interstitial_home_frequency");
            } else if (key.equals("key_main_screen_count")) {
                due = Prefs.getInt(key, 0) >= remoteConfig.getLong("interstitial_main_frequency");
            } else if (key.equals("key_view_screen_count")) {
                due = Prefs.getInt(key, 0) >= remoteConfig.getLong("interstitial_view_frequency");
            } else if (key.equals("key_search_screen_count")) {
                due = Prefs.getInt(key, 0) >= remoteConfig.getLong("interstitial_search_frequency");
            } else if (key.equals("key_recent_screen_count")) {
                due = Prefs.getInt(key, 0) >= remoteConfig.getLong("interstitial_recent_frequency");
            }
            if (due) {
                interstitialAd.show(this);
                // An interstitial can only be shown once; let the next call load a fresh one
                interstitialAd = null;
                // Resetting the counter starts the count toward the next interstitial for this
                // screen from zero.
                Prefs.putInt(key, 0);
                return true;
            }
        }
        return false;
    }

    protected void showProgress(int stringResId) {
        showProgressDialog(getString(stringResId));
    }

    protected void showProgressDialog(String message) {
        // Each call creates a new non-cancelable, indeterminate dialog and replaces the reference,
        // so an earlier dialog still showing can no longer be dismissed through dismissProgress.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void onCountryMatched() {

    }

    /**
     * Shows the dialog prepared by showNativeAdDialog only once its ad has loaded and while the
     * dialog is not already visible; it returns true only when the dialog was shown.
     */
    protected boolean showPendingNativeAd() {
        if (!shouldShowAds()) {
            return false;
        }
        if (nativeAdDialog != null && !nativeAdDialog.isShowing() && nativeAdLoaded) {
            nativeAdDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigUpdated() {

    }

    /**
     * Puts the feedback address from remote config, the app name plus a fixed version tag in the
     * subject, and device info followed by the user text in the body of an ACTION_SEND intent. The
     * mailto selector narrows the chooser to email apps, while the extras still travel with the
     * ACTION_SEND intent. Any failure, such as no mail app, is swallowed.
     */
    protected void sendFeedbackEmail(String subject, String feedback) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            StringBuilder body = new StringBuilder();

            body.append(buildDeviceInfo());
            body.append(feedback);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{remoteConfig.getString("feedback_email_id")});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": (v3.0.4) -  " + subject);

            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.setSelector(emailIntent);
            startActivity(Intent.createChooser(intent, "Send feedback"));
        } catch (Exception e) {

        }
    }

    /**
     * For the three request codes, the grant is read from isExternalStorageManager on Android 11
     * (R) and later rather than from resultCode. On older versions no result is forwarded to
     * onPermissionResult.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 ||
                requestCode == 102 ||
                requestCode == 103) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PermissionResult permissionResult = null;
                if (Environment.isExternalStorageManager()) {
                    permissionResult = new PermissionResult(requestCode, true);
                } else {
                    ToastUtils.showLongToast(getString(R.string.please_enable_file_title));
                    permissionResult = new PermissionResult(requestCode, false);
                }
                onPermissionResult(permissionResult);
            }
        }
    }

    /**
     * Fields are created in the order the other methods need them: remoteConfig before any ad or
     * config check, analytics before logEvent, and billingClient before the billing methods. The
     * activity registers itself for config updates, which arrive through onConfigUpdated. The
     * billing library requires enablePendingPurchases before build.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = new RemoteConfig(this);
        remoteConfig.addListener(this);

        analytics = FirebaseAnalytics.getInstance(this);
        inputMethodManager = (InputMethodManager) LApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //Initialize Billing client for In-app products
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();


    }

    /**
     * onHomeSelected runs before the superclass call, so the default up handling still follows the
     * subclass hook.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permission counts as granted only if every entry is PERMISSION_GRANTED. An empty
     * grantResults array also counts as granted, because the loop never clears the flag. A denial
     * shows a toast before the result is forwarded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        PermissionResult permissionResult = null;
        if (granted) {
            permissionResult = new PermissionResult(requestCode, true);
        } else {
            ToastUtils.showLongToast(getString(R.string.please_enable_file_title));
            permissionResult = new PermissionResult(requestCode, false);
        }
        onPermissionResult(permissionResult);
    }


}
