/*
 * Home screen that shows two grids of options; each option's numeric id routes through
 * onOptionClicked to listing, picking, recent docs, search, rating, ad removal, sharing or the
 * website. Actions that need storage go through showStorageDialog, then
 * LApplication.checkStoragePermission with codes 101, 102 or 103, and onPermissionResult maps a
 * granted code back to its action. The picker returns through onActivityResult with code 1011 and
 * hands the URI to ActivityShowFile. The remove-ads and rating dialogs share activeDialog, so only
 * one of them shows at a time. The options are rebuilt on every start, so the ad-dependent slot
 * follows the current ad state.
 */
package com.evtatro.docxreader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evtatro.docxreader.ActivityBase;
import com.evtatro.docxreader.LApplication;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;
import com.evtatro.docxreader.utils.BannerImages;
import com.evtatro.docxreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import o1.OptionsAdapter;
import permission.PermissionResult;
import r1.HomeOption;
import prefs.Prefs;

public class ActivityMain extends ActivityBase implements OptionsAdapter.OptionsClickListener {

    private RecyclerView primaryOptionsList;
    private RecyclerView secondaryOptionsList;
    private OptionsAdapter primaryAdapter;
    private OptionsAdapter secondaryAdapter;
    /**
     * Shared by the remove-ads and rating dialogs; while it is showing, either dialog's method
     * returns without opening another.
     */
    private AlertDialog activeDialog;
    /**
     * Set when the listing or recent docs screen is opened, and read and cleared in onPause for
     * the interstitial check.
     */
    private boolean openedChildScreen;

    private LinearLayout adHolder;
    private ImageView qurekaImage;
    /**
     * Guards against starting a second rewarded ad load while one is pending; both load callbacks
     * clear it.
     */
    private boolean rewardLoading;
    /**
     * Kept so that repeated storage checks reuse the showing dialog.
     */
    private AlertDialog storageDialog;

    private void showRemoveAdsDialog() {
        if (activeDialog != null && activeDialog.isShowing()) return;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_remove_ads, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setView(dialogView);
        TextView watchAdTextView = dialogView.findViewById(R.id.tv_watch_ad);
        // Picks the singular string when the configured hour count is exactly 1, and the plural
        // one otherwise. For example, 3 gives the plural text with 3.
        watchAdTextView.setText(1 == remoteConfig.getLong("rewarded_ads_removal_hour") ? getString(R.string.watch_ad_singular, remoteConfig.getLong("rewarded_ads_removal_hour")) : getString(R.string.watch_ad_plural, remoteConfig.getLong("rewarded_ads_removal_hour")));
        dialogView.findViewById(R.id.rl_watch_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice dismisses the dialog before acting, so the progress view or purchase
                // flow is not covered by it.
                activeDialog.dismiss();
                loadRewardedAd();
            }
        });
        dialogView.findViewById(R.id.rl_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                openPurchase();
            }
        });
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Builds both option grids with ids 101 to 109; onOptionClicked routes on these ids.
     */
    private void setupOptions() {
        List<HomeOption> primaryOptions = new ArrayList<>();
        primaryOptions.add(new HomeOption(R.drawable.all_docs, 101, getString(R.string.all_docs)));
        primaryOptions.add(new HomeOption(R.drawable.browse_files, 102, getString(R.string.open_file_picker)));
        primaryOptions.add(new HomeOption(R.drawable.recent_docs, 103, getString(R.string.recent_docs)));
        primaryOptions.add(new HomeOption(R.drawable.search, 104, getString(R.string.search)));
        primaryOptions.add(new HomeOption(R.drawable.rate_us, 105, getString(R.string.rate_us)));
        // The sixth slot is remove ads (106) while ads are shown and other apps (107) otherwise.
        primaryOptions.add(shouldShowAds() ? new HomeOption(R.drawable.remove_ads, 106, getString(R.string.remove_ads)) : new HomeOption(R.drawable.other_apps, 107, getString(R.string.other_apps)));
        primaryAdapter = new OptionsAdapter(this, this, primaryOptions);
        primaryOptionsList.setLayoutManager(new GridLayoutManager(this, 2));
        primaryOptionsList.setAdapter(primaryAdapter);
        // Nested scrolling is off, so the two grids scroll with their parent instead of on their
        // own.
        primaryOptionsList.setNestedScrollingEnabled(false);

        List<HomeOption> secondaryOptions = new ArrayList<>();
        secondaryOptions.add(new HomeOption(R.drawable.share, 108, getString(R.string.share_app)));
        secondaryOptions.add(new HomeOption(R.drawable.about, 109, getString(R.string.about)));
        secondaryAdapter = new OptionsAdapter(this, this, secondaryOptions);
        secondaryOptionsList.setLayoutManager(new GridLayoutManager(this, 2));
        secondaryOptionsList.setAdapter(secondaryAdapter);
        secondaryOptionsList.setNestedScrollingEnabled(false);
    }

    /**
     * Same gate as in ActivityDocs, but cancelling here only shows a toast; no permission result
     * is posted, so the requested action simply does not run.
     */
    private boolean showStorageDialog(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) return false;
            if (storageDialog != null && storageDialog.isShowing()) return true;
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_permission, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.continue_next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LApplication.checkStoragePermission(ActivityMain.this, requestCode);
                }
            });
            storageDialog = builder.create();
            storageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToastUtils.showToast(getString(R.string.please_enable_file_title));
                }
            });
            storageDialog.show();
            return true;
        }
        return false;
    }

    private void showRateUsDialog() {
        if (activeDialog != null && activeDialog.isShowing()) return;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setView(dialogView);
        final RatingBar ratingBar = dialogView.findViewById(R.id.rb_stars);
        final EditText feedbackView = dialogView.findViewById(R.id.et_feedback);

        ratingBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The rating is cut to an integer, so 3.5 stars counts as 3 and keeps the feedback
                // box visible; 4 or more hides it.
                feedbackView.setVisibility(4 <= (int) ratingBar.getRating() ? View.GONE : View.VISIBLE);
            }
        });
        // This empty listener only makes the dialog create the button. The real handler is set
        // after show, so tapping submit with no stars does not close the dialog.
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Click handling is set on the button after the dialog is shown
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        activeDialog = builder.create();
        // Not cancelable, so only the two buttons close the dialog.
        activeDialog.setCancelable(false);
        activeDialog.show();
        activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of zero keeps the dialog open and asks for stars.
                if (0 == ratingBar.getRating()) {
                    ToastUtils.showToast(getString(R.string.please_select_the_rating));
                    return;
                }
                // Four or more stars opens the store listing; fewer stars sends feedback by email
                // with a subject such as "Feedback (2 Stars)".
                if (4 <= (int) ratingBar.getRating()) {
                    openPlayStoreListing();
                } else {
                    sendFeedbackEmail("Feedback (" + (int) ratingBar.getRating() + " Stars)", feedbackView.getText().toString().trim());
                }
                // The rating event is logged for either outcome, with the stars and trimmed
                // feedback as strings.
                Bundle bundle = new Bundle();
                bundle.putString("stars", "" + (int) ratingBar.getRating());
                bundle.putString("feedback", feedbackView.getText().toString().trim());
                logEvent("app_rating", bundle);
                activeDialog.dismiss();
            }
        });
    }

    private void loadRewardedAd() {
        if (rewardLoading) return;
        rewardLoading = true;
        String adUnitId = remoteConfig.getString("ad_id_rewarded");
        showProgress(R.string.please_wait_ad);
        // Child-directed and content-rating settings for the ad request come from remote config.
        RewardedAd.load(this, adUnitId, AdsManager.buildAdRequest(remoteConfig.getBoolean("ads_targeted_for_children"), remoteConfig.getString("max_ad_content_rating")), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                dismissProgress();
                rewardLoading = false;
                rewardedAd.show(ActivityMain.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // The reward time is saved before recreate, and the rebuilt screen reads
                        // the ad state again, which is how the remove-ads slot can change.
                        Prefs.putLong("key_reward_ad_millis", System.currentTimeMillis());
                        recreate();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                dismissProgress();
                rewardLoading = false;
                ToastUtils.showToast(getString(R.string.something_went_wrong));
            }
        });
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://docsapp.example"));
        startActivity(intent);
    }

    private void onPickDocClicked() {
        // Code 102 links a later grant back to openFilePicker through onPermissionResult.
        if (showStorageDialog(102)) return;
        if (LApplication.checkStoragePermission(this, 102)) openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        // The wide type lets the chooser open, and EXTRA_MIME_TYPES narrows it to the doc and docx
        // types; the result comes back with code 1011.
        intent.setType("*/*");
        String[] mimeTypes = {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Doc/Docx"), 1011);
    }

    private void onRecentDocsClicked() {
        if (showStorageDialog(103)) return;
        if (LApplication.checkStoragePermission(this, 103)) openRecentDocs();
    }

    private void openRecentDocs() {
        startActivity(new Intent(this, ActivityRecentDocs.class));
    }

    private void onSearchClicked() {
        if (showStorageDialog(101)) return;
        if (LApplication.checkStoragePermission(this, 101)) openSearch();
    }

    private void openSearch() {
        startActivity(new Intent(this, ActivitySearchFiles.class));
    }

    private void shareApp() {
        // Any exception while building or launching the share chooser is ignored, so sharing then
        // does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Docx Reader");
            String shareMessage = "Docx Reader - Read Word Documents!" + "\n\nDownload from here:\n" + "http://docsapp.example/docxreader/download/";
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Select"));
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the banner and interstitial, may show a native ad dialog, and starts the country check
     * that can call onCountryMatched.
     */
    private void loadMainAds() {
        loadBannerAd(adHolder, "ad_type_main", "ad_id_main");
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_main"));
        showNativeAdDialog();
        initAdsForCountry("show_qureka_main");
    }

    @Override
    public void onOptionClicked(int optionId) {
        switch (optionId) {
            case 108:
                shareApp();
                break;
            case 106:
                // When rewarded ads are disabled in config, the purchase flow starts directly
                // without the choice dialog.
                if (isRewardedAdsEnabled()) {
                    showRemoveAdsDialog();
                } else {
                    openPurchase();
                }
                break;
            case 105:
                showRateUsDialog();
                break;
            case 107:
                openOtherAppsStore();
                break;
            case 109:
                openWebsite();
                break;
            case 102:
                onPickDocClicked();
                break;
            case 101:
                openedChildScreen = true;
                startActivity(new Intent(this, ActivityDocs.class));
                break;
            case 104:
                onSearchClicked();
                break;
            case 103:
                // The flag is set before the storage check, so a later onPause can run the
                // interstitial check even if the screen is not opened yet.
                openedChildScreen = true;
                onRecentDocsClicked();
            default:
        }
    }

    @Override
    protected void onPermissionResult(PermissionResult permissionResult) {
        // Each request code maps to the action that asked for it; a denial does nothing here.
        if (102 == permissionResult.getRequestCode()) {
            if (permissionResult.isGranted()) openFilePicker();
        } else if (101 == permissionResult.getRequestCode()) {
            if (permissionResult.isGranted()) openSearch();
        } else if (103 == permissionResult.getRequestCode()) {
            if (permissionResult.isGranted()) openRecentDocs();
        }
    }

    @Override
    public void onCountryMatched() {
        qurekaImage.setVisibility(View.VISIBLE);
        long millis = System.currentTimeMillis();
        Integer[] images = BannerImages.QUREKA_IMAGES;
        // The image is chosen by the current time modulo the image count. For example, with 4
        // images, a millis value ending in 1003 gives index 3.
        int index = (int) (millis % images.length);
        // If the lookup or drawable load fails, the image view stays visible with its previous
        // image.
        try {
            int resId = images[index];
            Drawable d = ContextCompat.getDrawable(this, resId);
            qurekaImage.setImageDrawable(d);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled or failed results are dropped before reading resultData.
        if (Activity.RESULT_OK != resultCode) return;

        if (1011 == requestCode) {
            Uri docxUri = resultData.getData();
            String fileName = getFileName(docxUri);
            Intent intent = new Intent(this, ActivityShowFile.class);
            intent.putExtra("file_name", fileName);
            intent.putExtra("file_uri", docxUri.toString());
            // The viewer gets a content URI string plus a picker flag instead of a file path.
            intent.putExtra("is_from_picker", true);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // When showPendingNativeAd returns true, it has handled the back press; otherwise the
        // normal back handling runs.
        if (!showPendingNativeAd()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        queryInAppPurchases();
        primaryOptionsList = findViewById(R.id.rv_options_1);
        secondaryOptionsList = findViewById(R.id.rv_options_2);
        adHolder = findViewById(R.id.ll_ad_holder);
        qurekaImage = findViewById(R.id.iv_qureka);
        qurekaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQurekaPage("Main");
            }
        });

        // The option grids are not built here; onStart builds them on every start.
        AdsManager.onMainScreenCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interstitial check runs only when the pause came from opening a child screen.
        if (openedChildScreen) showInterstitialIfDue("key_main_screen_count");
        openedChildScreen = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start, so the ad-dependent sixth option stays current after returning
        // or after a recreate.
        setupOptions();
        AdsManager.onMainScreenStart();
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_main"));
    }

    @Override
    public void onConfigUpdated() {
        loadMainAds();
    }

    protected void openPurchase() {
        startAdRemovalPurchase();
    }
}
