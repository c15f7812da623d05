package widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for one of the office engine's overlay widgets (the engine is not rebuilt here); the
 * stand-in engine shows none of them.
 */
public class StatusIndicator extends View {

    public StatusIndicator(Context context) {
        super(context);
    }

    public void setState(short state) {
        invalidate();
    }

    public void release() {
    }
}
