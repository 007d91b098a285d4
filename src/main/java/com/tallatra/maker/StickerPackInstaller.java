/*
 * Adds up the sizes of a pack's sticker files and tray image into totalSize. It stops with the
 * missing file's name if any of them is absent or is not a regular file.
 */
package com.tallatra.maker;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Readies a loaded pack to be shown and served: every file its entry names must stand in its
 * folder.
 */
public class StickerPackInstaller {
    /**
     * Records the total size of the pack's files on it; a missing file throws, naming it.
     */
    static void install(Context context, StickerPack stickerPack) throws FileNotFoundException {
        ArrayList<String> fileNames = new ArrayList<>(stickerPack.stickerFiles);
        // The tray image counts too: three 10,000-byte stickers and a 2,000-byte tray give a
        // totalSize of 32,000.
        fileNames.add(stickerPack.trayImageFile);
        long totalSize = 0;
        for (String fileName : fileNames) {
            File file = stickerPack.file(fileName);
            if (!file.isFile()) {
                throw new FileNotFoundException("pack " + stickerPack.name + " is missing " + fileName);
            }
            totalSize += file.length();
        }
        stickerPack.totalSize = totalSize;
    }
}
