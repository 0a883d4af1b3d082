// Stand-in for the Calligraphy font library's CalligraphyConfig: the default font (a path in the
// app's assets) and the attribute with which a view names its own font.
package io.github.inflationx.calligraphy3;

public final class CalligraphyConfig {
    private final String fontPath;
    private final int attrId;

    private CalligraphyConfig(Builder builder) {
        this.fontPath = builder.fontPath;
        this.attrId = builder.attrId;
    }

    String getFontPath() {
        return fontPath;
    }

    int getAttrId() {
        return attrId;
    }

    public static class Builder {
        private String fontPath;
        private int attrId;

        public Builder() {
        }

        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            this.fontPath = defaultFontAssetPath;
            return this;
        }

        public Builder setFontAttrId(int fontAssetAttrId) {
            this.attrId = fontAssetAttrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
