package render;

import android.graphics.Bitmap;

/**
 * Stand-in for the office engine's page source: a page drawn as a bitmap, 0-based; null outside
 * the document.
 */
public interface PageSource {
    Bitmap getPageBitmap(int index);
}
