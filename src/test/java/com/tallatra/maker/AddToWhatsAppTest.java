/*
 * Follows the path from tapping a row's add button to WhatsApp reading the pack. It checks the
 * enable intent's extras, then uses the authority from that intent to query the metadata, list the
 * stickers and open one sticker's bytes through the provider. A second tap with activity checking
 * on confirms the missing-app toast. The other test confirms that unknown paths and files of
 * unknown packs are refused.
 */
package com.tallatra.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * WhatsApp's part is played here: it takes the intent, then reads the pack from the authority the
 * intent names.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToWhatsAppTest {
    @Test
    public void theAddButtonAsksWhatsAppWhichReadsThePackFromTheProvider() throws Exception {
        // Two packs are made, so row 1 is Birds; its files live under identifier 2, which the byte
        // comparison below relies on.
        StickerPackListActivity list = OpenPacksTest.openAfterMaking(StickerPackListActivity.class, "Cats", "Birds");
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        ((PackViewHolder) rows.findViewHolderForAdapterPosition(1)).addButton.performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("Birds", intent.getStringExtra("sticker_pack_name"));
        String id = intent.getStringExtra("sticker_pack_id");
        String authority = "content://" + intent.getStringExtra("sticker_pack_authority");

        ContentResolver resolver = list.getContentResolver();
        try (Cursor pack = resolver.query(Uri.parse(authority + "/metadata/" + id), null, null, null, null)) {
            assertEquals(1, pack.getCount());
            pack.moveToFirst();
            assertEquals("Birds", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = resolver.query(Uri.parse(authority + "/stickers/" + id), null, null, null, null)) {
            // Birds has four stickers; the last row is the fourth, and its emoji column holds two
            // entries that ContentsReader joined with a comma.
            assertEquals(4, stickers.getCount());
            stickers.moveToLast();
            assertEquals("4.webp", stickers.getString(0));
            assertEquals("\u2615,\uD83D\uDE42", stickers.getString(1));
        }
        try (InputStream in = resolver.openInputStream(Uri.parse(authority + "/stickers_asset/" + id + "/4.webp"))) {
            // Compares every byte served through openFile with the file on disk.
            assertArrayEquals(Files.readAllBytes(StickerPackLoader.dataFile("2/4.webp").toPath()), in.readAllBytes());
        }

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, as on a device without WhatsApp.
        shadowOf(list.getApplication()).checkActivities(true);
        ((PackViewHolder) rows.findViewHolderForAdapterPosition(1)).addButton.performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        // The error is only a toast; the list screen stays open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void theProviderRefusesWhatItDoesNotServe() throws Exception {
        ContentResolver resolver = Host.launch().getContentResolver();
        String authority = "content://" + StickerContentProvider.AUTHORITY;
        try {
            // "/packs" matches no URI pattern, so query throws.
            resolver.query(Uri.parse(authority + "/packs"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // After a fresh launch contents.json lists no packs, so pack 1 is unknown and openFile
            // refuses it.
            resolver.openInputStream(Uri.parse(authority + "/stickers_asset/1/1.webp"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
