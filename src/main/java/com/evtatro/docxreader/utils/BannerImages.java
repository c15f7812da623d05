/*
 * Drawable ids that DocsAdapter chooses from by the current time modulo the array's length.
 */
package com.evtatro.docxreader.utils;

import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

/**
 * The qureka banners, one picked at random where a banner shows.
 */
public class BannerImages {

    public static final Integer[] QUREKA_IMAGES = {R.drawable.qureka_1, R.drawable.qureka_2};
}
