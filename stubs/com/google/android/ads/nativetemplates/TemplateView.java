package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the Google native-ad templates (not served by the registries here): the view a
 * native ad is shown in. It shows nothing.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * Empty: the real view fills its layout from the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
