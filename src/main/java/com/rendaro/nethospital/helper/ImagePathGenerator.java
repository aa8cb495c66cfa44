/*
 * Builds a new .jpg path in the images directory, named by a random UUID with its hyphens removed.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;

import java.util.UUID;

public class ImagePathGenerator {
    public static String createImagePath(Context context, String imageName) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return StorageHelper.getImagesDir(context) + uuid + ".jpg";
    }
}
