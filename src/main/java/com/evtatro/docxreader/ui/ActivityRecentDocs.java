/*
 * Lists every row of the DocFile table through DocsAdapter, in the stored sort order and without
 * banner rows. onStart reloads the table on each visit, counts the visit under
 * key_recent_screen_count and loads an interstitial, while onConfigUpdated fills the top banner.
 * Tapping a row opens ActivityShowFile. The openedFile flag makes onPause call
 * showInterstitialIfDue only when the pause comes from opening a file. Back and the toolbar home
 * button both go through the same check and then close the screen.
 */
package com.evtatro.docxreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.ActivityBase;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;

import o1.DocsAdapter;
import r1.DocFile;
import r1.DocListItem;

/**
 * The documents opened before, as AnalyticsTracker recorded them.
 */
public class ActivityRecentDocs extends ActivityBase implements DocsAdapter.DocsListener {

    private RecyclerView fileList;
    private DocsAdapter docsAdapter;
    private TextView messageView;
    private LinearLayout topAdHolder;
    /**
     * Set by openFile and cleared in onPause, so only the pause caused by opening a file triggers
     * the interstitial check.
     */
    private boolean openedFile;

    private void loadRecentDocs() {
        ArrayList<DocListItem> data = new ArrayList<>();
        for (DocFile docFile : SQLite.select().from(DocFile.class).queryList()) {
            DocListItem docListItem = new DocListItem();
            docListItem.setDocFile(docFile);
            data.add(docListItem);
        }
        // false keeps qureka rows out of this list, and setData sorts by key_sort_type, so the
        // query's row order does not matter.
        docsAdapter.setData(data, false);
        updateEmptyState(null);
    }

    @Override
    public void scrollToFile(DocFile docFile) {
        // getPosition matches by reference, so the DocFile must be an instance the adapter holds,
        // like the one DocsAdapter passes back after a rename.
        fileList.scrollToPosition(docsAdapter.getPosition(docFile));
    }

    @Override
    public void updateEmptyState(DocFile file) {
        // The message shows exactly when the adapter holds no rows; the file argument plays no
        // part in the decision.
        messageView.setVisibility(docsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A file opened from the picker or another app is opened again from its uri, as
     * ActivityMain.onActivityResult does; any other by its path.
     */
    @Override
    public void openFile(DocFile docFile) {
        openedFile = true;
        Intent intent = new Intent(this, ActivityShowFile.class);
        intent.putExtra("file_name", docFile.getName());
        // isNotEmpty treats both null and an empty uri as having no uri, so such rows fall back to
        // file_path.
        if (AdsManager.isNotEmpty(docFile.getUri())) {
            intent.putExtra("file_uri", docFile.getUri());
            intent.putExtra("is_from_picker", true);
        } else {
            intent.putExtra("file_path", docFile.getPath());
        }
        startActivity(intent);
    }

    @Override
    public void onRemoteBannerClicked() {
        openQurekaPage("Recent");
    }

    @Override
    protected void onHomeSelected() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The toolbar home button also lands here, so both ways out share the
        // key_recent_screen_count interstitial check.
        showInterstitialIfDue("key_recent_screen_count");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs);
        setupToolbar(getString(R.string.recent_docs), true);
        fileList = findViewById(R.id.rv_files);
        messageView = findViewById(R.id.tv_message);
        topAdHolder = findViewById(R.id.ll_ad_holder_top);
        messageView.setText(R.string.no_docx_found);
        // Banner positions come from the config; getLong gives 0 for a missing or non-numeric
        // value, which puts the first banner at the top.
        docsAdapter = new DocsAdapter(this, this, remoteConfig.getLong("qureka_first_index"), remoteConfig.getLong("qureka_interval"));
        fileList.setAdapter(docsAdapter);
        fileList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (openedFile) showInterstitialIfDue("key_recent_screen_count");
        openedFile = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Files opened since the last visit are listed too.
        loadRecentDocs();
        // Counted on every start, including each return from the viewer, not just the first
        // opening.
        AdsManager.countScreen("key_recent_screen_count");
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_recent"));
    }

    @Override
    public void onConfigUpdated() {
        loadBannerAd(topAdHolder, "ad_type_recent_top", "ad_id_recent_top");
    }
}
