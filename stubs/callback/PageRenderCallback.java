package callback;

import android.graphics.Bitmap;

/**
 * Stand-in for the office engine's render callback (the engine is not rebuilt here); the
 * stand-in engine draws page bitmaps of its own and does not call it.
 */
public interface PageRenderCallback {
    Bitmap obtainBitmap(int width, int height);

    byte getRenderMode();

    void onBitmapReady(Bitmap bitmap);

    void onStateChanged(byte status);

    void dispose();
}
