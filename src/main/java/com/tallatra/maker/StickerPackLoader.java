/*
 * Locates the app's data folder on external storage and reads its contents.json into StickerPack
 * objects through ContentsReader, closing the stream afterwards.
 */
package com.tallatra.maker;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the packs that the app keeps in its ".data" folder on external storage.
 */
public class StickerPackLoader {
    static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IOException {
        try (InputStream contentsInputStream = new FileInputStream(dataFile("contents.json"))) {
            return ContentsReader.readStickerPacks(contentsInputStream);
        }
    }

    /**
     * A file under ".data", the folder that EntryActivity creates and MainActivity fills.
     */
    static File dataFile(String path) {
        // Paths are relative to the storage root, so "contents.json" and "2/4.webp" both land in
        // the same .data folder.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.tallatra.maker/.data/" + path);
    }
}
