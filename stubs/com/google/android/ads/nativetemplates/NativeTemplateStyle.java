package com.google.android.ads.nativetemplates;

/**
 * Stand-in for the Google native-ad templates: a template's colours and fonts (none here).
 */
public class NativeTemplateStyle {

    /**
     * Has no style setters, unlike the real builder.
     */
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
