/*
 * Stand-in for the TakePhoto library (com.jph.takephoto), which no registry serves: a small working
 * replacement with only what this project calls. How TakePhoto shrinks a picked picture.
 */
package com.jph.takephoto.compress;

public class CompressConfig {
    int maxPixel;
    int maxSize;
    boolean enableQualityCompress;
    boolean enablePixelCompress;

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder enableQualityCompress(boolean enable) {
            config.enableQualityCompress = enable;
            return this;
        }

        public Builder enablePixelCompress(boolean enable) {
            config.enablePixelCompress = enable;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
