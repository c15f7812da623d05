/*
 * Lists the device's .doc and .docx files found through the media store and lets the user sort,
 * search, refresh and open them. Loading runs checkStorageAndLoad, then the storage dialog or
 * permission check, then startLoading, then loadDocFiles after a short post; a later grant reaches
 * startLoading through onPermissionResult. The adapter calls back through DocsListener to scroll,
 * update the empty message and open a file. The flags hasStorageAccess, showRationale and
 * refreshRequested are shared by the permission path, the message click and the options menu, and
 * the menu is rebuilt after each change. Ads load with every load and again on config updates.
 */
package com.evtatro.docxreader.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.ActivityBase;
import com.evtatro.docxreader.LApplication;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;
import com.evtatro.docxreader.utils.ToastUtils;

import java.util.ArrayList;

import o1.DocsAdapter;
import permission.PermissionResult;
import r1.DocFile;
import r1.DocListItem;
import prefs.Prefs;

public class ActivityDocs extends ActivityBase implements DocsAdapter.DocsListener {

    /**
     * Static flag read in onStart: when it is true, the next start reruns the storage check and
     * load, then clears the flag.
     */
    public static boolean needsReload;
    private RecyclerView fileList;
    private DocsAdapter docsAdapter;
    private TextView messageView;
    /**
     * Set only on a denied result; while true, tapping the message reruns the storage check
     * instead of requesting again or opening settings.
     */
    private boolean showRationale;
    private boolean hasStorageAccess;
    /**
     * Set by openFile and cleared in onPause, so the interstitial check in onPause runs only when
     * the screen is left to show a file.
     */
    private boolean openedFile;
    /**
     * Set by the refresh menu item; loadDocFiles shows the refreshed toast once and clears it, and
     * a denial clears it without a toast.
     */
    private boolean refreshRequested;

    private LinearLayout topAdHolder;
    private LinearLayout bottomAdHolder;
    /**
     * False until onCountryMatched; from then on every load passes true to the adapter.
     */
    private boolean withQureka;
    /**
     * Kept so that repeated storage checks reuse the showing dialog instead of stacking new ones.
     */
    private AlertDialog storageDialog;

    /**
     * Runs the media store query on the main thread and replaces the adapter data. It shows the
     * no-files message when the adapter's count, not the query's row count, is zero.
     */
    private void loadDocFiles() {
        ArrayList<DocListItem> data = queryDocFiles(getContentResolver());
        // withQureka only becomes true after onCountryMatched. From then on every load shows the
        // qureka rows.
        docsAdapter.setData(data, withQureka);

        // New data replaces the old list, so the view returns to the top instead of keeping a
        // stale offset.
        fileList.scrollToPosition(0);
        if (refreshRequested) {
            ToastUtils.showToast(getString(R.string.refreshed));
            refreshRequested = false;
        }
        if (docsAdapter.getItemCount() == 0) {
            messageView.setText(R.string.no_docx_found);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // Rebuilds the menu so search and sort appear once access exists and the adapter has rows.
        invalidateOptionsMenu();
    }

    /**
     * The media store's .doc and .docx files as list rows; ActivitySearchFiles filters the same
     * rows by name.
     */
    static ArrayList<DocListItem> queryDocFiles(ContentResolver contentResolver) {
        ArrayList<DocListItem> data = new ArrayList<>();
        // Both MIME types come from the platform extension map, so the selection matches whatever
        // types that map reports for these extensions.
        final String docMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        final String docxMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        // The external Files collection is used because it includes non-media documents, unlike
        // the image or audio collections.
        Uri collection = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,};

        // The two placeholders are bound in order to the doc and docx types from selectionArgs.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
                MediaStore.Files.FileColumns.MIME_TYPE + "=?";

        String[] selectionArgs = new String[]{docMimeType, docxMimeType};

        // Rows arrive in display-name order; a different saved sort is applied later through the
        // adapter.
        String sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";

        Cursor cursor = contentResolver.query(collection, projection, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            // The DATA path is what openFile passes to the viewer as file_path.
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            long lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            // The extension is chosen from the MIME type, not from the title. For example, a docx
            // row titled report becomes report.docx, and any other matched row gets .doc.
            String ext = mimeType.equals(docxMimeType) ? ".docx" : ".doc";
            DocListItem docListItem = new DocListItem();
            // Every row built here uses type 0.
            docListItem.setType(0);

            DocFile docFile = new DocFile();
            docFile.setName(fileName + ext);
            docFile.setPath(filePath);
            docFile.setSize(fileSize);
            docFile.setLastModified(lastModified);
            docListItem.setDocFile(docFile);
            data.add(docListItem);
        }
        return data;
    }

    /**
     * Stops while the Android 11+ all-files dialog is up. Otherwise it loads at once only if
     * access already exists; a grant that arrives later comes through onPermissionResult with code
     * 101.
     */
    private void checkStorageAndLoad() {
        if (showStorageDialog(101)) return;
        hasStorageAccess = LApplication.checkStoragePermission(this, 101);
        if (hasStorageAccess) startLoading();
    }

    /**
     * Shows the loading text first; posting the query 50 ms later lets that text reach the screen
     * before the query blocks the main thread.
     */
    private void startLoading() {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.loading);
        loadAds();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDocFiles();
            }
        }, 50);
    }

    /**
     * Saves the key (101 name, 102 date, 103 size, as onCreateOptionsMenu maps them) before asking
     * the adapter to re-sort. It then resets the scroll and rebuilds the menu so the checked sort
     * item follows.
     */
    private void setSortType(int key) {
        Prefs.putInt("key_sort_type", key);
        docsAdapter.sort();
        fileList.scrollToPosition(0);
        invalidateOptionsMenu();
    }

    /**
     * Loads two banners and the home interstitial, then starts the country check, which may call
     * onCountryMatched.
     */
    private void loadAds() {
        loadBannerAd(topAdHolder, "ad_type_home_top", "ad_id_home_top");
        loadBannerAd(bottomAdHolder, "ad_type_home_bottom_2", "ad_id_home_bottom_2");
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_home"));
        initAdsForCountry("show_qureka_home");
    }

    /**
     * Returns true when a dialog is shown or already showing, so the caller stops. Below Android
     * 11, or once all-files access is granted, it returns false and the normal permission check
     * runs.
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
                    LApplication.checkStoragePermission(ActivityDocs.this, requestCode);
                }
            });
            storageDialog = builder.create();
            storageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToastUtils.showToast(getString(R.string.please_enable_file_title));
                    // Cancelling counts as a denial for the same request code, so the message
                    // turns into the tap-to-allow prompt.
                    ActivityDocs.this.onPermissionResult(new PermissionResult(requestCode, false));
                }
            });
            storageDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Opens this app's details page, and falls back to the general app list if no activity handles
     * that page.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    @Override
    public void scrollToFile(DocFile docFile) {
        fileList.scrollToPosition(docsAdapter.getPosition(docFile));
    }

    /**
     * Called by the adapter after its rows change. It recomputes the message from the adapter's
     * current count only.
     */
    @Override
    public void updateEmptyState(DocFile file) {
        messageView.setVisibility(docsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        if (docsAdapter.getItemCount() == 0) messageView.setText(R.string.no_docx_found);
    }

    @Override
    public void openFile(DocFile docFile) {
        // Marks that a file was opened, so the next onPause may show an interstitial.
        openedFile = true;
        Intent intent = new Intent(this, ActivityShowFile.class);
        intent.putExtra("file_name", docFile.getName());
        intent.putExtra("file_path", docFile.getPath());
        startActivity(intent);
    }

    @Override
    protected void onHomeSelected() {
        onBackPressed();
    }

    @Override
    protected void onPermissionResult(PermissionResult permissionResult) {
        // Only request code 101 is handled here.
        if (101 == permissionResult.getRequestCode()) {
            if (permissionResult.isGranted()) {
                messageView.setVisibility(View.GONE);
                hasStorageAccess = true;
                startLoading();
            } else {
                showRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below Android 6 there is no runtime rationale, so showRationale stays false.
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                hasStorageAccess = false;
                messageView.setVisibility(View.VISIBLE);
                // The message becomes an underlined tap target, and its click goes to
                // onRequestAccessClicked.
                messageView.setText(Html.fromHtml("<u>" + getString(R.string.allow_permission) + "</u>"));
                // Rebuilding the menu with hasStorageAccess false hides search and sort.
                invalidateOptionsMenu();
                refreshRequested = false;
            }
        }
    }

    @Override
    public void onCountryMatched() {
        withQureka = true;
        // Inserts qureka rows into the rows already loaded; later loads also include them through
        // withQureka.
        docsAdapter.showQurekaItems();
    }

    @Override
    public void onRemoteBannerClicked() {
        openQurekaPage("Docs");
    }

    /**
     * With access or a rationale pending, it reruns the full check. Without either, Android 11+
     * requests again through LApplication, while older versions open the app settings page
     * instead.
     */
    void onRequestAccessClicked() {
        if (hasStorageAccess || showRationale) {
            checkStorageAndLoad();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LApplication.checkStoragePermission(this, 101);
        } else {
            openAppSettings();
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial check runs before finish, so leaving by back or by the home button can
        // both count toward it.
        showInterstitialIfDue("key_home_screen_count");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_docs);
        setupToolbar(getString(R.string.all_docs), true);

        // Initialise components
        fileList = findViewById(R.id.rv_files);
        messageView = findViewById(R.id.tv_message);
        topAdHolder = findViewById(R.id.ll_ad_holder_top);
        bottomAdHolder = findViewById(R.id.ll_ad_holder_bottom);

        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestAccessClicked();
            }
        });


        // Remote config sets where the first qureka row goes and how far apart the qureka rows
        // are.
        long qurekaFirstIndex = remoteConfig.getLong("qureka_first_index");
        long qurekaInterval = remoteConfig.getLong("qureka_interval");
        docsAdapter = new DocsAdapter(this, this, qurekaFirstIndex, qurekaInterval);
        fileList.setAdapter(docsAdapter);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        // Called last because loading writes into the adapter and views set up above.
        checkStorageAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Without access, search and sort are hidden; with access and rows, both are shown; with
        // access and no rows, they keep the menu resource's state.
        if (!hasStorageAccess) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_sort).setVisible(false);
        } else if (docsAdapter.getItemCount() > 0) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_sort).setVisible(true);
        }
        // 101 is the default when nothing is saved, so sort by name starts checked.
        switch (Prefs.getInt("key_sort_type", 101)) {
            case 101:
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case 102:
                menu.findItem(R.id.action_sort_date).setChecked(true);
                break;
            case 103:
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temporary directory is cleared when this screen is destroyed.
        clearTempDirectory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_search == item.getItemId()) {
            startActivity(new Intent(this, ActivitySearchFiles.class));
        } else if (R.id.action_sort_name == item.getItemId()) {
            setSortType(101);
        } else if (R.id.action_sort_date == item.getItemId()) {
            setSortType(102);
        } else if (R.id.action_sort_size == item.getItemId()) {
            setSortType(103);
        } else if (R.id.action_refresh == item.getItemId()) {
            // Refresh goes through the access path, so it also retries permission; the refreshed
            // toast shows after a successful load.
            refreshRequested = true;
            onRequestAccessClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared on every pause, so only a pause caused by opening a file triggers
        // the check.
        if (openedFile) showInterstitialIfDue("key_home_screen_count");
        openedFile = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsReload) {
            checkStorageAndLoad();
            needsReload = false;
        }
        // The interstitial is reloaded on every start, so one can be ready after returning from
        // another screen.
        AdsManager.onHomeScreenStart();
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_home"));
    }

    @Override
    public void onConfigUpdated() {
        loadAds();
    }
}
