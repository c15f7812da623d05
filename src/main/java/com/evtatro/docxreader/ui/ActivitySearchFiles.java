/*
 * Builds its result list from ActivityDocs.queryDocFiles again on every edit of the query box,
 * after trimming and lower-casing the query. An empty query matches every name, so the search run
 * in onCreate shows the full list before any typing. On return from another screen the list is
 * searched again only when the static fileRemoved or fileRenamed flag was set, and onStart then
 * clears both. Ad handling follows the recent-documents screen, under key_search_screen_count,
 * with the top banner loaded from onConfigUpdated.
 */
package com.evtatro.docxreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.ActivityBase;
import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;

import java.util.ArrayList;
import java.util.Locale;

import o1.DocsAdapter;
import r1.DocFile;
import r1.DocListItem;

/**
 * Finds the media store's .doc and .docx files whose name contains the typed text, ignoring case.
 */
public class ActivitySearchFiles extends ActivityBase implements DocsAdapter.DocsListener {

    /**
     * Set by the viewer after it deleted or renamed a file. onStart then searches again and clears
     * both.
     */
    public static boolean fileRemoved;
    public static boolean fileRenamed;
    private EditText queryView;
    private RecyclerView fileList;
    private DocsAdapter docsAdapter;
    private TextView messageView;
    private LinearLayout topAdHolder;
    /**
     * True between openFile and the next onPause, so only leaving for the viewer triggers that
     * interstitial check.
     */
    private boolean openedFile;

    private void search() {
        // Locale.ROOT lower-cases the query and the names the same way whatever the device
        // language. For example " Report " becomes "report" and matches "Q3_REPORT.docx".
        String query = queryView.getText().toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<DocListItem> matches = new ArrayList<>();
        // The content resolver is queried afresh on each call, so every keystroke runs a full
        // media query.
        for (DocListItem item : ActivityDocs.queryDocFiles(getContentResolver())) {
            if (item.getDocFile().getName().toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(item);
            }
        }
        // false keeps qureka rows out of search results, and setData orders the matches by
        // key_sort_type rather than by query order.
        docsAdapter.setData(matches, false);
        updateEmptyState(null);
    }

    @Override
    public void scrollToFile(DocFile docFile) {
        fileList.scrollToPosition(docsAdapter.getPosition(docFile));
    }

    @Override
    public void updateEmptyState(DocFile file) {
        messageView.setVisibility(docsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFile(DocFile docFile) {
        openedFile = true;
        Intent intent = new Intent(this, ActivityShowFile.class);
        intent.putExtra("file_name", docFile.getName());
        // Only file_path is sent, never file_uri, so the viewer opens search results by path.
        intent.putExtra("file_path", docFile.getPath());
        startActivity(intent);
    }

    @Override
    public void onRemoteBannerClicked() {
        openQurekaPage("Search");
    }

    @Override
    protected void onHomeSelected() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        showInterstitialIfDue("key_search_screen_count");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_files);
        setupToolbar(getString(R.string.search), true);
        queryView = findViewById(R.id.et_search);
        fileList = findViewById(R.id.rv_files);
        messageView = findViewById(R.id.tv_message);
        topAdHolder = findViewById(R.id.ll_ad_holder_top);
        messageView.setText(R.string.no_docx_found);
        docsAdapter = new DocsAdapter(this, this, remoteConfig.getLong("qureka_first_index"), remoteConfig.getLong("qureka_interval"));
        fileList.setAdapter(docsAdapter);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs once per edit, after the change is applied, so each search
                // sees the complete query text.
                search();
            }
        });
        search();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (openedFile) showInterstitialIfDue("key_search_screen_count");
        openedFile = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flags are reset only after the new search, so a deletion or rename made in the
        // viewer is reflected here once.
        if (fileRemoved || fileRenamed) {
            search();
            fileRemoved = false;
            fileRenamed = false;
        }
        // Counted on every start, including returns from the viewer.
        AdsManager.countScreen("key_search_screen_count");
        loadInterstitialAd(remoteConfig.getString("ad_id_interstitial_search"));
    }

    @Override
    public void onConfigUpdated() {
        loadBannerAd(topAdHolder, "ad_type_search_top", "ad_id_search_top");
    }
}
