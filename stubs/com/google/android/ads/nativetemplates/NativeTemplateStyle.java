// Stand-in for Google's native ad templates NativeTemplateStyle: the text sizes a TemplateView uses.
package com.google.android.ads.nativetemplates;

/**
 * The library's builder also sets typefaces and colours. Only text sizes are kept here.
 */
public class NativeTemplateStyle {

    private float primaryTextSize;
    private float secondaryTextSize;

    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withPrimaryTextSize(float size) {
            styles.primaryTextSize = size;
            return this;
        }

        public Builder withSecondaryTextSize(float size) {
            styles.secondaryTextSize = size;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
