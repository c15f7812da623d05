package com.evtatro.docxreader.docx.system;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the office engine (a renderer, not rebuilt here): what the engine asks of and tells
 * the screen that shows a document. Pages are 1-based in onPageChanged.
 */
public interface DocumentListener {
    boolean isZoomEnabled();

    boolean isTouchEnabled();

    boolean isAnimationEnabled();

    boolean isAutoScrollEnabled();

    boolean hasTextSearch();

    boolean canShowAds();

    boolean isSaveEnabled();

    boolean isPrintEnabled();

    boolean canEditText();

    boolean isThumbnailEnabled();

    boolean isSearchEnabled();

    Activity getHostActivity();

    File getCacheDirectory();

    String getEncoding();

    String translate(String text);

    boolean isSelectionMode();

    Object getBackgroundColor();

    byte getDisplayMode();

    String getDefaultPassword();

    byte getPageListViewMovingPosition();

    boolean isLoaded();

    int getInitialPage();

    void setLoaded(boolean loaded);

    void updateViews();

    void showProgress(boolean show);

    void setAdsVisible(boolean visible);

    void attachDocumentView();

    void onDocumentReady();

    void onDocumentError();

    void onDocumentClosed();

    void onPagesLoaded(List<Integer> pageList);

    boolean onGestureFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte pageListViewMovingPosition);

    void onPageChanged(int page, int pageCount);

    void onPageScrolled(int position);

    boolean handleCommand(int command, Object data);

    void updateIndicator(boolean isFull);
}
