/*
 * Answers WhatsApp's content queries for sticker packs. It returns a metadata cursor for all packs
 * or for one, and a cursor of sticker files with their emojis for a pack. It also opens read-only
 * file descriptors for a pack's tray image and stickers. Every path reads one static list, loaded
 * lazily from contents.json by getPacks and dropped by reloadPacks so that the next query rereads
 * it. Writes are refused.
 */
package com.tallatra.maker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves the packs of .data/contents.json, and their files from .data/<identifier>/, to WhatsApp.
 */
public class StickerContentProvider extends ContentProvider {
    static final String AUTHORITY = "com.tallatra.maker.stickercontentprovider";
    /**
     * Codes returned by MATCHER; the asterisk segments carry a pack identifier and, for files, a
     * file name.
     */
    private static final int METADATA = 1, METADATA_PACK = 2, STICKERS = 3, STICKER_FILE = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // A file URI has three segments (stickers_asset, identifier, file name), which is why
        // openFile takes the identifier from segment 1.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
    }

    /**
     * Held once for all instances; null until a query reads contents.json again.
     */
    private static List<StickerPack> packs;

    @Override
    public boolean onCreate() {
        // Nothing is read here; contents.json is loaded on the first query, so a missing or broken
        // file fails that query rather than the provider's start.
        return true;
    }

    /**
     * The next query reads contents.json again.
     */
    void reloadPacks() {
        // Pair this with updatePacks after contents.json changes: this drops the cached list, and
        // updatePacks tells observers to query again.
        packs = null;
    }

    /**
     * Tells the content resolver that the packs changed.
     */
    void updatePacks(Context context) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null);
    }

    /**
     * Synchronized on the class so that two queries arriving together load contents.json only
     * once. The IOException is wrapped because query declares no checked exceptions.
     */
    private static synchronized List<StickerPack> getPacks(Context context) {
        if (packs == null) {
            try {
                packs = StickerPackLoader.fetchStickerPacks(context);
            } catch (IOException e) {
                throw new IllegalStateException("could not read contents.json", e);
            }
        }
        return packs;
    }

    /**
     * Linear search by exact identifier that returns null when nothing matches; query turns that
     * into an empty cursor and openFile into FileNotFoundException.
     */
    private StickerPack getPack(String identifier) {
        for (StickerPack pack : getPacks(getContext())) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            StickerPack pack = getPack(uri.getLastPathSegment());
            // An unknown identifier leaves pack null, so the loop never runs and an empty cursor
            // comes back instead of an error.
            for (int i = 0; pack != null && i < pack.stickerFiles.size(); i++) {
                cursor.addRow(new Object[]{pack.stickerFiles.get(i), pack.stickerEmojis.get(i)});
            }
            return cursor;
        }
        if (match != METADATA && match != METADATA_PACK) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "sticker_pack_publisher_email",
                "sticker_pack_publisher_website", "sticker_pack_privacy_policy"});
        for (StickerPack pack : getPacks(getContext())) {
            // With METADATA every pack becomes a row; with METADATA_PACK only the pack whose
            // identifier equals the last path segment does, so there are zero or one rows.
            if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
                // Values must follow the column order declared above; sticker_pack_icon carries
                // the tray file name, not image data.
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                        pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite});
            }
        }
        return cursor;
    }

    /**
     * Opens the tray image or a sticker of a pack; other files are not served.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKER_FILE) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        StickerPack pack = getPack(uri.getPathSegments().get(1));
        String fileName = uri.getLastPathSegment();
        if (pack == null || !(fileName.equals(pack.trayImageFile) || pack.stickerFiles.contains(fileName))) {
            throw new FileNotFoundException("no such sticker file: " + uri);
        }
        return ParcelFileDescriptor.open(pack.file(fileName), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_FILE:
                // Only the extension decides: "tray.png" gives image/png, and any other name, such
                // as "4.webp", gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the packs are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the packs are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the packs are read-only");
    }
}
