/*
 * Decodes the tray.png in the pack's .data folder into a Bitmap; BitmapFactory.decodeFile returns
 * null when the file is missing or cannot be decoded.
 */
package com.tallatra.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a pack's icon: the tray image that MainActivity saves as tray.png in the pack's folder.
 */
public class PackIconLoader {
    static Bitmap load(Context context, String identifier) {
        return BitmapFactory.decodeFile(StickerPackLoader.dataFile(identifier + "/tray.png").getPath());
    }
}
