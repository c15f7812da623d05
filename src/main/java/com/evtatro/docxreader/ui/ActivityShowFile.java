/*
 * Shows a Word document inside an activity that also carries ad slots and file actions. onCreate
 * works out the file name, path and URI from the launching intent or from saved state, then calls
 * loadDocument once storage permission is held. loadDocument builds a DocumentController with a
 * bitmap-reuse callback and opens the path. When attachDocumentView is called through the
 * listener, the control panel and the document view go into llMain, and a saved page is restored.
 * Page changes flow back through onPageChanged into the "current / total" field, which opens a
 * go-to-page dialog; an options menu offers rename, share, delete, details and print.
 */
package com.evtatro.docxreader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import panel.ControlPanel;

import com.evtatro.docxreader.ActivityBase;
import com.evtatro.docxreader.LApplication;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.docx.system.DocumentListener;
import com.evtatro.docxreader.docx.system.DocumentController;
import com.evtatro.docxreader.utils.AdsManager;
import com.evtatro.docxreader.utils.BannerImages;
import com.evtatro.docxreader.utils.ToastUtils;

import widget.StatusIndicator;
import widget.ToolbarView;
import widget.ZoomButton;
import locale.LocaleTranslator;
import render.PageSource;
import render.RenderEngine;
import permission.PermissionResult;
import tracking.AnalyticsTracker;
import print.BitmapPrintAdapter;
import callback.PageRenderCallback;
import sheet.ButtonSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the DocumentListener the controller is built with, so the engine reads its settings
 * from the fixed answers below and reports page and command events back here. The activity is also
 * the click and long-click listener for the page field and options icon.
 */
public class ActivityShowFile extends ActivityBase implements View.OnClickListener, View.OnLongClickListener, DocumentListener {
    LinearLayout llControls;
    LinearLayout llControlsBottom;
    TextView tvFileName;
    EditText etPageNumber;
    ImageView ivOptions;
    LinearLayout llMain;
    private LinearLayout llAdHolderTop;
    private LinearLayout llAdHolderBottom;
    /**
     * fileName, filePath, fileUri and isFromPicker are filled in onCreate from intent data, intent
     * extras or the saved bundle, and are written back in onSaveInstanceState.
     */
    private String fileName;
    private String filePath;
    private String fileUri;
    private boolean isFromPicker;
    /**
     * One-based page shown in the page field; it starts at 1 before the engine reports anything.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until onPageChanged runs or a saved value is restored, and it caps what the
     * go-to-page dialog accepts.
     */
    private int totalPages;
    private AlertDialog pageDialog;
    /**
     * Set just before the page watcher calls setText on its own field, so the nested onTextChanged
     * that call fires is skipped once and the flag is cleared.
     */
    private boolean ignoreTextChange;
    private InputMethodManager inputMethodManager;
    /**
     * True only after a restore from the saved bundle; restorePage then jumps to the saved page
     * once and clears it.
     */
    private boolean restorePending;
    /**
     * Shared by the rename, details and delete dialogs, so a new one opens only while none of them
     * is showing.
     */
    private AlertDialog fileDialog;
    /**
     * Only carried through the saved bundle in the code here.
     */
    private String previousPassword;
    /**
     * Once set by releaseResources, isControlPanelVisible reports false without touching llMain.
     */
    private boolean isReleased;
    private DocumentController documentController;
    private ControlPanel controlPanel;
    private ButtonSheet buttonSheet;
    private ImageView ivQureka;
    /**
     * releaseResources frees the three zoom buttons and two indicators only while this is
     * non-null, and it nulls this first.
     */
    private WindowManager windowManager = null;
    private ZoomButton firstZoomButton;
    private ZoomButton secondZoomButton;
    private StatusIndicator firstIndicator;
    private StatusIndicator secondIndicator;
    private ZoomButton thirdZoomButton;
    /**
     * Returned by isAutoScrollEnabled; nothing here changes it from true.
     */
    private boolean autoScrollEnabled = true;
    /**
     * Written and read by the engine through setLoaded and isLoaded.
     */
    private boolean loaded;

    @Override
    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    @Override
    public boolean isAnimationEnabled() {
        return true;
    }

    @Override
    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    @Override
    public boolean hasTextSearch() {
        return true;
    }

    @Override
    public boolean canShowAds() {
        return true;
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public boolean isPrintEnabled() {
        return true;
    }

    @Override
    public boolean canEditText() {
        return true;
    }

    @Override
    public boolean isThumbnailEnabled() {
        return true;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available, so the internal files
     * directory is the fallback, and the result is never null.
     */
    @Override
    public File getCacheDirectory() {
        File externalFilesDir = getExternalFilesDir(null);
        if (externalFilesDir != null) {
            return externalFilesDir;
        }
        return getFilesDir();
    }

    /**
     * Fixed charset name handed to the engine through the listener.
     */
    @Override
    public String getEncoding() {
        return "GBK";
    }

    @Override
    public String translate(String text) {
        // Every text lookup the engine makes goes through the shared LocaleTranslator instance.
        return LocaleTranslator.getInstance().translate(text);
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public Object getBackgroundColor() {
        // Resolves the color resource to an ARGB int, which is boxed to fit the Object return
        // type.
        return ContextCompat.getColor(this, R.color.bg_docx);
    }

    @Override
    public byte getDisplayMode() {
        return 0;
    }

    @Override
    public String getDefaultPassword() {
        return "";
    }

    @Override
    public byte getPageListViewMovingPosition() {
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public int getInitialPage() {
        return 0;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void updateViews() {
    }

    @Override
    public void showProgress(boolean show) {
        // Uses the window's indeterminate progress feature; with the title removed in onCreate it
        // may show nothing.
        setProgressBarIndeterminateVisibility(show);
    }

    /**
     * Turns the control panel's two step actions on or off together. These are the ids
     * handleCommand routes to findBackward and findForward. It is a no-op unless a ControlPanel
     * child of llMain is visible.
     */
    @Override
    public void setAdsVisible(boolean visible) {
        if (isControlPanelVisible()) {
            controlPanel.setActionEnabled(788529153, visible);
            controlPanel.setActionEnabled(788529154, visible);
        }
    }

    @Override
    public void attachDocumentView() {
        View documentView = documentController.getView();
        // A tap on the area around the document shows or hides the top bar through togglePanel.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        // The find bar sits above the document.
        controlPanel = new ControlPanel(this, this);
        llMain.addView(controlPanel);
        // The document fills llMain.
        llMain.addView(documentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Runs after both views are added, so a jump to a saved page lands on a laid-out engine.
        restorePage();
    }

    /**
     * Returns true so a long click on the page field counts as consumed.
     */
    boolean openPageDialog() {
        showGotoPageDialog();
        return true;
    }

    @Override
    public void onDocumentReady() {
    }

    @Override
    public void onDocumentError() {
    }

    @Override
    public void onDocumentClosed() {
    }

    @Override
    public void onPagesLoaded(List<Integer> pageList) {
    }

    @Override
    public boolean onGestureFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte pageListViewMovingPosition) {
        return false;
    }

    /**
     * Keeps the engine's numbers and redraws the "current / total" text, for example page 3 of 12
     * gives "3 / 12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        totalPages = pageCount;
        updatePageText();
    }

    @Override
    public void onPageScrolled(int position) {
    }

    // Any failure while handling a command is passed to the controller's error handler.
    @Override
    public boolean handleCommand(int command, Object data) {
        try {
            // Commands 15 and 536870941 are accepted with no action; an unknown command returns
            // false so the caller can handle it.
            switch (command) {
                case 0:
                    onBackPressed();
                    return true;
                case 15:
                    return true;
                case 20:
                    updateViews();
                    return true;
                case 25:
                    setTitle((String) data);
                    return true;
                case 536870941:
                    return true;
                case 788529152: {
                    // The query is trimmed, so "  abc " searches "abc". A blank query skips find
                    // and disables both step actions, as does a query with no match.
                    String query = ((String) data).trim();
                    if (query.length() > 0 && documentController.getFinder().find(query)) {
                        setAdsVisible(true);
                    } else {
                        setAdsVisible(false);
                    }
                    return true;
                }
                case 788529153:
                    // A failed backward step disables only the backward action. A successful one
                    // re-enables forward, so the user can step back and then forward again.
                    if (!documentController.getFinder().findBackward()) {
                        controlPanel.setActionEnabled(788529153, false);
                    } else {
                        controlPanel.setActionEnabled(788529154, true);
                    }
                    return true;
                case 788529154:
                    // Mirrors the backward case: a failed forward step disables forward, and a hit
                    // re-enables backward.
                    if (!documentController.getFinder().findForward()) {
                        controlPanel.setActionEnabled(788529154, false);
                    } else {
                        controlPanel.setActionEnabled(788529153, true);
                    }
                    return true;
                case 1073741828:
                    buttonSheet.setFocusSheetButton((Integer) data);
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            documentController.getEnvironment().getErrorHandler().handleException(e);
            // Returning true marks the command as handled, even though it failed.
            return true;
        }
    }

    @Override
    public void updateIndicator(boolean isFull) {
        // The indicator exists only while the engine's overlay widgets are shown.
        if (isFull && firstIndicator != null) {
            firstIndicator.setState((short) 2);
            // postInvalidate queues the redraw on the UI thread, so this call works from any
            // thread.
            firstIndicator.postInvalidate();
        }
    }

    @Override
    protected void onHomeSelected() {
        onBackPressed();
    }

    @Override
    protected void onPermissionResult(PermissionResult permissionResult) {
        // Answers the storage request made in onCreate. A denial closes the viewer, because
        // nothing can be shown without the file.
        if (permissionResult.isGranted()) {
            loadDocument();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the interstitial when it is due and closes the viewer.
        showInterstitialIfDue("key_view_screen_count");
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the page field and the options icon are registered with this listener.
        int id = view.getId();
        if (id == R.id.et_page_number) {
            showGotoPageDialog();
        } else if (id == R.id.iv_options) {
            showOptionsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_file);
        llControls = findViewById(R.id.ll_controls);
        llControlsBottom = findViewById(R.id.ll_controls_bottom);
        tvFileName = findViewById(R.id.tv_file_name);
        etPageNumber = findViewById(R.id.et_page_number);
        ivOptions = findViewById(R.id.iv_options);
        llMain = findViewById(R.id.ll_main);
        llAdHolderTop = findViewById(R.id.ll_ad_holder_top);
        llAdHolderBottom = findViewById(R.id.ll_ad_holder_bottom);
        ivQureka = findViewById(R.id.iv_qureka);
        ivQureka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQurekaPage("File");
            }
        });
        etPageNumber.setOnClickListener(this);
        etPageNumber.setOnLongClickListener(this);
        ivOptions.setOnClickListener(this);
        // Data on the intent means another app sent a URI; this branch wins even on recreation, so
        // in that case the saved page is not restored.
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            fileUri = data.toString();
            fileName = getFileName(data);
            filePath = resolveFilePath(fileName, data);
            isFromPicker = true;
        } else if (savedInstanceState == null) {
            fileName = getIntent().getStringExtra("file_name");
            fileUri = getIntent().getStringExtra("file_uri");
            // A non-empty URI extra takes priority, and the path is resolved from it; otherwise
            // the plain path extra is used.
            if (AdsManager.isNotEmpty(fileUri)) {
                filePath = resolveFilePath(fileName, Uri.parse(fileUri));
            } else {
                filePath = getIntent().getStringExtra("file_path");
            }
            isFromPicker = getIntent().getBooleanExtra("is_from_picker", false);
        } else {
            fileName = savedInstanceState.getString("file_name");
            fileUri = savedInstanceState.getString("file_uri");
            filePath = savedInstanceState.getString("file_path");
            isFromPicker = savedInstanceState.getBoolean("is_from_picker");
            currentPage = savedInstanceState.getInt("current_page");
            totalPages = savedInstanceState.getInt("total_pages");
            previousPassword = savedInstanceState.getString("previous_password");
            // The page is restored only after the engine view is attached, in restorePage.
            restorePending = true;
        }
        // Without a file name the bottom bar is hidden.
        if (!AdsManager.isNotEmpty(fileName)) {
            llControlsBottom.setVisibility(View.GONE);
        }
        // When permission is not yet held, loading waits for onPermissionResult.
        if (LApplication.checkStoragePermission(this, 101)) {
            loadDocument();
        }
        // File.length returns 0 for a path that does not exist, so a missing file is recorded with
        // size 0.
        AnalyticsTracker.recordFile(fileName, filePath, fileUri, new File(filePath).length());
        // The application context is used, so the manager does not hold this activity.
        inputMethodManager = (InputMethodManager) LApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Files from a picker get no options menu, so rename, share, delete, details and print are
        // not offered for them.
        if (isFromPicker) {
            ivOptions.setVisibility(View.GONE);
        }
        loadAds();
        AdsManager.onScreenOpened();
    }

    @Override
    protected void onDestroy() {
        // Engine resources are released before the temp directory is cleared, and the base class
        // is told last.
        releaseResources();
        clearTempDirectory();
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        // Only the page field consumes a long click; other views get false and default handling.
        if (id != R.id.et_page_number) {
            return false;
        }
        return openPageDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the visibility is left as it was.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            // In landscape the remote-config flag decides whether ivQureka shows.
            if (remoteConfig.getBoolean("show_qureka_view_landscape")) {
                ivQureka.setVisibility(View.VISIBLE);
            } else {
                ivQureka.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCountryMatched() {
        // Shown unless the device is in landscape and the landscape flag is off.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation && !remoteConfig.getBoolean("show_qureka_view_landscape")) {
            ivQureka.setVisibility(View.GONE);
        } else {
            ivQureka.setVisibility(View.VISIBLE);
        }
        // Picks an image index from the clock, for example a length of 4 and a time ending in
        // ...1003 gives index 3. A failed lookup leaves the current image.
        int randomValue = (int) (System.currentTimeMillis() % BannerImages.QUREKA_IMAGES.length);
        try {
            int imageResId = BannerImages.QUREKA_IMAGES[randomValue];
            ivQureka.setImageDrawable(ContextCompat.getDrawable(this, imageResId));
        } catch (Exception e) {
        }
    }

    private void onPageRendered(Bitmap bitmap) {
    }

    private void shareFile() {
        // The MIME type follows the path's ending. endsWith is case-sensitive, so any ending other
        // than exactly ".doc", ".DOC" included, is typed as docx.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String mimeType;
        if (filePath.endsWith(".doc")) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        } else {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        }
        shareIntent.setType(mimeType);
        // If the file is outside shared storage or no chooser can be started, the share is dropped
        // silently.
        try {
            // A file-scheme URI may not leave the app since Android 7, so the file goes out through
            // the app's FileProvider, with read access granted to the app that takes it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath)));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file)));
        } catch (Exception e) {
        }
    }

    /**
     * Only hides the bar; alpha is left at 1, which showControls animates toward again.
     */
    private void hideControls() {
        llControls.setVisibility(View.GONE);
    }

    void showOptionsMenu() {
        // The menu is anchored to the options icon, and each item returns true so the click is
        // consumed.
        PopupMenu popupMenu = new PopupMenu(this, ivOptions);
        popupMenu.inflate(R.menu.menu_docx_viewer);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (R.id.action_rename == menuItem.getItemId()) {
                    showRenameDialog();
                } else if (R.id.action_share == menuItem.getItemId()) {
                    shareFile();
                } else if (R.id.action_delete == menuItem.getItemId()) {
                    showDeleteDialog();
                } else if (R.id.action_details == menuItem.getItemId()) {
                    showDetailsDialog();
                } else if (R.id.action_print == menuItem.getItemId()) {
                    printDocument();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void showRenameDialog() {
        // Skipped while any shared file dialog is up, which avoids stacked dialogs.
        if (fileDialog == null || !fileDialog.isShowing()) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_rename_file, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setView(dialogView);
            builder.setTitle(R.string.rename_file);
            final EditText editText = dialogView.findViewById(R.id.et_file_name);
            // Drops a typed character that is not allowed in file names.
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Every character of the inserted text is checked. Typing "ab/" leaves "ab", and
                    // inserting "a/b" leaves "ab". Empty input is passed through unchanged.
                    if (source.length() < 1) {
                        return null;
                    }
                    String invalidChars = "?:,\"*|/\\<>";
                    StringBuilder kept = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (invalidChars.indexOf(source.charAt(i)) < 0) {
                            kept.append(source.charAt(i));
                        }
                    }
                    // Returning null tells the framework to keep the inserted text as typed;
                    // returning the shorter builder replaces it.
                    return kept.length() == end - start ? null : kept;
                }
            }});
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Other editor actions return false and get default handling.
                    if (actionId != EditorInfo.IME_ACTION_DONE) {
                        return false;
                    }
                    String newName = editText.getText().toString().trim();
                    if (newName.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.enter_valid_file_name));
                        return true;
                    }
                    // An unchanged name just closes the dialog. A new name scans both the old and
                    // new paths so the media store drops one entry and adds the other. It also
                    // sets the list screens' needsReload and fileRenamed flags. A name another file
                    // has (other than in letter case), or a failed rename, keeps the dialog open.
                    if (!newName.equals(fileName)) {
                        String oldPath = filePath;
                        File oldFile = new File(oldPath);
                        // The new file stays in the old file's folder; only the name changes, for
                        // example /docs/a.docx renamed to b.docx becomes /docs/b.docx.
                        File newFile = new File(oldFile.getParent(), newName);
                        // A case-only change such as "Report.docx" to "report.docx" may find the
                        // target already existing, so that case still goes on to renameTo.
                        if ((newFile.exists() && !newName.equalsIgnoreCase(oldFile.getName())) || !oldFile.renameTo(newFile)) {
                            ToastUtils.showToast(getString(R.string.something_went_wrong));
                            return true;
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldPath))));
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(newFile));
                        sendBroadcast(scanIntent);
                        ActivityDocs.needsReload = true;
                        ActivitySearchFiles.fileRenamed = true;
                        fileName = newName;
                        filePath = newFile.getPath();
                        tvFileName.setText(fileName);
                        ToastUtils.showToast(getString(R.string.renamed));
                    }
                    // The keyboard is hidden before dismissing, because the dialog forced it
                    // visible.
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    fileDialog.dismiss();
                    return true;
                }
            });
            // The field starts with the current name, and the cursor is placed after its trimmed
            // length.
            editText.setText(fileName);
            editText.setSelection(editText.getText().toString().trim().length());
            builder.setNegativeButton(R.string.cancel, null);
            // The listener here does nothing; the real handler is set on the button after show,
            // since getButton returns null before show and the default handler would always
            // dismiss.
            builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            fileDialog = builder.create();
            fileDialog.setCanceledOnTouchOutside(true);
            // The keyboard opens with the dialog.
            fileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            fileDialog.show();
            // Same rules as the Done key, but returning early keeps the dialog open on an empty
            // name or a failed rename.
            fileDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dialogInput = editText.getText().toString().trim();
                    if (dialogInput.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.enter_valid_file_name));
                        return;
                    }
                    if (!dialogInput.equals(fileName)) {
                        String oldFilePath = filePath;
                        File oldFile = new File(oldFilePath);
                        File newFile = new File(oldFile.getParent(), dialogInput);
                        if ((newFile.exists() && !dialogInput.equalsIgnoreCase(oldFile.getName())) || !oldFile.renameTo(newFile)) {
                            ToastUtils.showToast(getString(R.string.something_went_wrong));
                            return;
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldFilePath))));
                        Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        broadcastIntent.setData(Uri.fromFile(newFile));
                        sendBroadcast(broadcastIntent);
                        ActivityDocs.needsReload = true;
                        ActivitySearchFiles.fileRenamed = true;
                        fileName = dialogInput;
                        filePath = newFile.getPath();
                        tvFileName.setText(fileName);
                        ToastUtils.showToast(getString(R.string.renamed));
                    }
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    fileDialog.dismiss();
                }
            });
        }
    }

    void togglePanel() {
        // Visibility of the top bar alone decides which way it toggles.
        if (llControls.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void loadAds() {
        // Each slot gets an ad-type key and an ad-id key, both read as remote-config names by the
        // base class.
        loadBannerAd(llAdHolderTop, "ad_type_view_top", "ad_id_view_top");
        loadBannerAd(llAdHolderBottom, "ad_type_view_bottom_2", "ad_id_view_bottom_2");
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_view"));
        // The key names the remote-config flag used for the country check that can lead to
        // onCountryMatched.
        initAdsForCountry("show_qureka_view");
    }

    private void showControls() {
        llControls.setVisibility(View.VISIBLE);
        // Animates alpha up to 1; the listener only calls through to the adapter.
        llControls.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
    }

    private void loadDocument() {
        // The existence check is skipped for picker files, whose path may not be a readable real
        // file. A missing file flags both list screens to reload, shows a toast and closes the
        // viewer.
        if (!new File(filePath).exists() && !isFromPicker) {
            ActivityDocs.needsReload = true;
            ActivitySearchFiles.fileRemoved = true;
            ToastUtils.showLongToast(getString(R.string.file_doest_exist));
            finish();
            return;
        }
        tvFileName.setText(fileName);
        documentController = new DocumentController(this);
        documentController.setRenderCallback(new PageRenderCallback() {
            private Bitmap cachedBitmap;

            @Override
            public Bitmap obtainBitmap(int width, int height) {
                // A zero width or height returns null, because createBitmap throws for either
                // being 0.
                if (width == 0 || height == 0) {
                    return null;
                }
                // One bitmap is reused while the size matches; a new size recycles it first. At
                // 1080 by 1920 in ARGB_8888 that is 1080 * 1920 * 4 = 8,294,400 bytes per bitmap.
                if (cachedBitmap == null || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
                    if (cachedBitmap != null) {
                        cachedBitmap.recycle();
                    }
                    cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return cachedBitmap;
            }

            @Override
            public byte getRenderMode() {
                return 1;
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                onPageRendered(bitmap);
            }

            @Override
            public void onStateChanged(byte status) {
            }

            @Override
            public void dispose() {
            }
        });
        // The controller is created and given its callback before the file is opened, so the first
        // frames can use obtainBitmap.
        documentController.openFile(filePath);
    }

    private void showDetailsDialog() {
        // Reads size, date and path from disk each time it opens, so it shows the name after any
        // rename.
        if (fileDialog == null || !fileDialog.isShowing()) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_file_details, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setView(dialogView);
            builder.setTitle(R.string.details_colon);
            TextView nameTextView = dialogView.findViewById(R.id.tv_file_name);
            TextView sizeTextView = dialogView.findViewById(R.id.tv_size);
            TextView dateTextView = dialogView.findViewById(R.id.tv_date_modified);
            TextView pathTextView = dialogView.findViewById(R.id.tv_path);
            File file = new File(filePath);
            nameTextView.setText(file.getName());
            // Size and date text come from AdsManager's formatters; the date is the file's
            // last-modified time.
            sizeTextView.setText(AdsManager.formatSize(file.length()));
            dateTextView.setText(AdsManager.formatDate(file.lastModified()));
            pathTextView.setText(file.getPath());
            builder.setPositiveButton(R.string.close, null);
            fileDialog = builder.create();
            fileDialog.setCanceledOnTouchOutside(true);
            fileDialog.show();
        }
    }

    private boolean isControlPanelVisible() {
        // Scans llMain for its first ControlPanel child and reports that child's visibility. With
        // no panel, a null llMain or released resources it returns false.
        View view = null;
        if (llMain != null && !isReleased) {
            int childCount = llMain.getChildCount();
            int index = 0;
            while (index < childCount) {
                view = llMain.getChildAt(index);
                index++;
                if (view instanceof ControlPanel) {
                    return view.getVisibility() == View.VISIBLE;
                }
            }
            return false;
        }
        return false;
    }

    private void goToPage(int pageNumber) {
        currentPage = pageNumber;
        // Converts the one-based number to the engine's zero-based index and clamps anything below
        // 1 to index 0, so 5 becomes 4 and 0 stays 0.
        int targetPage = pageNumber >= 1 ? pageNumber - 1 : 0;
        ((RenderEngine) documentController.getController()).showPage(targetPage);
        // Refreshes the page field from currentPage, which was set before the engine call.
        showPageNumber();
    }

    private void showGotoPageDialog() {
        // With exactly one page there is nowhere to go, so no dialog opens.
        if (1 == totalPages) {
            return;
        }
        // While totalPages is still 0 the watcher turns any entry into "0", which both submit
        // paths then reject.
        if (pageDialog == null || !pageDialog.isShowing()) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_page_number, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setView(dialogView);
            builder.setTitle(R.string.goto_page);
            final EditText pageEditText = dialogView.findViewById(R.id.et_points);
            pageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other editor actions get default handling.
                    if (actionId != EditorInfo.IME_ACTION_DONE) {
                        return false;
                    }
                    // Text that does not parse leaves 0 and gets the invalid-page toast.
                    int pageNumber = 0;
                    try {
                        String pageText = pageEditText.getText().toString().trim();
                        pageNumber = Integer.parseInt(pageText);
                    } catch (Exception e) {
                    }
                    if (pageNumber > 0) {
                        inputMethodManager.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
                        pageDialog.dismiss();
                        goToPage(pageNumber);
                    } else {
                        ToastUtils.showToast(getString(R.string.enter_valid_page_number));
                    }
                    return true;
                }
            });
            pageEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This skip pairs with the setText calls below, which would otherwise re-enter
                    // this method without end.
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                        return;
                    }
                    String pageText = pageEditText.getText().toString().trim();
                    if (!pageText.equals("")) {
                        int pageNumber = 0;
                        try {
                            // Parsing normalizes the text, so "007" becomes "7". Unparsable text
                            // becomes "0".
                            pageNumber = Integer.parseInt(pageText);
                        } catch (Exception e) {
                        }
                        // Entries above the page count are capped, so with 12 pages typing "15"
                        // leaves "12".
                        if (pageNumber <= totalPages) {
                            ignoreTextChange = true;
                            pageEditText.setText("" + pageNumber);
                        } else {
                            ignoreTextChange = true;
                            pageEditText.setText("" + totalPages);
                        }
                    }
                    // The cursor goes back to the end after each rewrite, so typing continues to
                    // the right.
                    pageEditText.setSelection(pageEditText.getText().toString().length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            pageDialog = builder.create();
            pageDialog.setCanceledOnTouchOutside(true);
            // The keyboard opens with the dialog.
            pageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            pageDialog.show();
            // Same checks as the Done key; the dialog stays open on an invalid number.
            pageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageNumber = 0;
                    try {
                        String pageText = pageEditText.getText().toString().trim();
                        pageNumber = Integer.parseInt(pageText);
                    } catch (Exception e) {
                    }
                    if (pageNumber > 0) {
                        inputMethodManager.hideSoftInputFromWindow(pageEditText.getWindowToken(), 0);
                        pageDialog.dismiss();
                        goToPage(pageNumber);
                    } else {
                        ToastUtils.showToast(getString(R.string.enter_valid_page_number));
                    }
                }
            });
        }
    }

    private void showPageNumber() {
        etPageNumber.setVisibility(View.VISIBLE);
        updatePageText();
        // The cursor is placed after the trimmed text.
        etPageNumber.setSelection(etPageNumber.getText().toString().trim().length());
    }

    private void updatePageText() {
        // The text is rebuilt each time from the two fields and is never parsed back.
        etPageNumber.setText(currentPage + " / " + totalPages);
    }

    private void restorePage() {
        showPageNumber();
        // The saved page is applied once, after the document view exists, then cleared so later
        // attaches do not jump.
        if (restorePending) {
            goToPage(currentPage);
            restorePending = false;
        }
    }

    private void showDeleteDialog() {
        // Shares fileDialog with rename and details, so it is not stacked on them.
        if (fileDialog == null || !fileDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
            builder.setMessage(R.string.confirm_delete);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File deletedFile = new File(filePath);
                    try {
                        // Errors from delete are ignored; the existence check below decides the
                        // outcome.
                        deletedFile.delete();
                    } catch (Exception e) {
                    }
                    // A file still there was not deleted: the screen stays. Otherwise the toast,
                    // scan, flags and finish run.
                    if (deletedFile.exists()) {
                        ToastUtils.showToast(getString(R.string.something_went_wrong));
                        return;
                    }
                    ToastUtils.showToast(getString(R.string.deleted));
                    // Scanning the removed path lets the media store drop its entry.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deletedFile)));
                    ActivityDocs.needsReload = true;
                    ActivitySearchFiles.fileRemoved = true;
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            fileDialog = builder.create();
            fileDialog.show();
        }
    }

    private void printDocument() {
        try {
            PageSource documentSource = ((RenderEngine) documentController.getController()).getPageSource();
            ArrayList<Bitmap> pageBitmaps = new ArrayList<>();
            // Asks the page source for a bitmap at each index from 0 through totalPages, skipping
            // a page that is null or throws.
            for (int pageIndex = 0; pageIndex <= totalPages; pageIndex++) {
                try {
                    Bitmap pageBitmap = documentSource.getPageBitmap(pageIndex);
                    if (pageBitmap != null) {
                        pageBitmaps.add(pageBitmap);
                    }
                } catch (Exception e) {
                }
            }
            BitmapPrintAdapter printAdapter = new BitmapPrintAdapter(pageBitmaps);
            ((PrintManager) getHostActivity().getSystemService(Context.PRINT_SERVICE)).print(getHostActivity().getString(R.string.app_name) + " Document", printAdapter, null);
        } catch (Exception e) {
            // A failure outside the page loop, for example before the controller exists, shows a
            // toast and does not print.
            ToastUtils.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Runs from onDestroy. It drops the controller, panel and sheet references, releases any
     * ToolbarView in llMain, then frees the overlay widgets.
     */
    public void releaseResources() {
        // This is set first, so isControlPanelVisible stops walking llMain while teardown runs.
        isReleased = true;
        if (documentController != null) {
            // The controller is disposed before llMain is cleared, and its reference is nulled so
            // later calls find no live engine.
            documentController.dispose();
            documentController = null;
        }
        controlPanel = null;
        buttonSheet = null;
        if (llMain != null) {
            int childCount = llMain.getChildCount();
            int childIndex = 0;
            while (childIndex < childCount) {
                View childView = llMain.getChildAt(childIndex);
                if (childView instanceof ToolbarView) {
                    ((ToolbarView) childView).release();
                }
                childIndex++;
            }
            llMain = null;
        }
        // The five widgets are released and nulled only when windowManager was set, so they are
        // never touched otherwise.
        if (windowManager != null) {
            windowManager = null;
            firstZoomButton.release();
            secondZoomButton.release();
            firstIndicator.release();
            secondIndicator.release();
            thirdZoomButton.release();
            firstZoomButton = null;
            secondZoomButton = null;
            firstIndicator = null;
            secondIndicator = null;
            thirdZoomButton = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the restore branch of onCreate. The base class saves its own state
        // after them.
        outState.putString("file_name", fileName);
        outState.putString("file_path", filePath);
        outState.putString("file_uri", fileUri);
        outState.putBoolean("is_from_picker", isFromPicker);
        outState.putInt("current_page", currentPage);
        outState.putInt("total_pages", totalPages);
        outState.putString("previous_password", previousPassword);
        super.onSaveInstanceState(outState);
    }
}
