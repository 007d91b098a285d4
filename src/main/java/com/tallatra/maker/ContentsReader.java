/*
 * Parses a whole contents.json stream into StickerPack objects, one per entry of its
 * "sticker_packs" array. Each sticker's file name and its joined emojis are kept at the same index
 * in two parallel lists. The stream is fully buffered before decoding. Every JSON error is
 * rethrown as IllegalStateException, so callers only ever see that or an IOException.
 */
package com.tallatra.maker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the contents.json format that EntryActivity and MainActivity write.
 */
public class ContentsReader {
    /**
     * A read failure is an IOException; text that is not that format, an IllegalStateException.
     */
    static ArrayList<StickerPack> readStickerPacks(InputStream inputStream) throws IOException {
        // Decoding waits until every byte is in, so a multi-byte UTF-8 character split across two
        // 8192-byte reads still decodes correctly.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        ArrayList<StickerPack> packs = new ArrayList<>();
        try {
            JSONArray packArray = new JSONObject(text.toString("UTF-8")).getJSONArray("sticker_packs");
            for (int i = 0; i < packArray.length(); i++) {
                JSONObject entry = packArray.getJSONObject(i);
                StickerPack pack = new StickerPack();
                pack.identifier = entry.getString("identifier");
                pack.name = entry.getString("name");
                pack.publisher = entry.getString("publisher");
                pack.trayImageFile = entry.getString("tray_image_file");
                // Unlike the four fields above, these optional ones become an empty string when
                // absent instead of throwing.
                pack.publisherEmail = entry.optString("publisher_email");
                pack.publisherWebsite = entry.optString("publisher_website");
                pack.privacyPolicyWebsite = entry.optString("privacy_policy_website");
                JSONArray stickers = entry.getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++) {
                    JSONArray emojis = stickers.getJSONObject(j).getJSONArray("emojis");
                    StringBuilder joined = new StringBuilder();
                    for (int k = 0; k < emojis.length(); k++) {
                        // Joins with commas and no trailing one: ["a","b"] becomes "a,b", and an
                        // empty array gives "".
                        joined.append(k == 0 ? "" : ",").append(emojis.getString(k));
                    }
                    // The file name and the emojis are appended together, so stickerFiles.get(i)
                    // and stickerEmojis.get(i) always describe the same sticker.
                    pack.stickerFiles.add(stickers.getJSONObject(j).getString("image_file"));
                    pack.stickerEmojis.add(joined.toString());
                }
                packs.add(pack);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("contents.json is malformed: " + e.getMessage(), e);
        }
        return packs;
    }
}
