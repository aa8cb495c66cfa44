package com.facebook.drawee.backends.pipeline;

/**
 * Stand-in for Fresco's entry point as React Native bundles it (obfuscated; c() = the image
 * pipeline, whose c() clears its caches). Nothing renders images on a JVM, so the caches are
 * always empty and clearing them has nothing to do.
 */
public class c_2 {

    private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

    public static ImagePipeline c() {
        return IMAGE_PIPELINE;
    }

    /** The image pipeline: memory and disk caches of decoded images (empty here). */
    public static class ImagePipeline {

        public void c() {
        }
    }
}
