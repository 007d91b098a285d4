/*
 * Walks the editor from end to end: it chooses a tray image, picks three stickers and saves. It
 * then checks the files written under .data/1, the new contents.json entry, that the provider now
 * lists the pack, and that the editor hands back to EntryActivity. The other tests check that a
 * deleted contents.json is written again with the pack and that fewer than three images save
 * nothing.
 */
package com.tallatra.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MakePackTest {
    @Test
    public void picksImagesSavesThePackAndTheProviderServesIt() throws Exception {
        Uri metadata = Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/metadata");
        try (Cursor cursor = Host.launch().getContentResolver().query(metadata, null, null, null, null)) {
            // A fresh launch leaves contents.json with no packs, so the metadata cursor is empty.
            assertEquals(0, cursor.getCount());
        }
        MainActivity editor = Host.editor("Cats");
        assertEquals("Cats", ((TextView) editor.findViewById(R.id.textView)).getText().toString());
        editor.findViewById(R.id.image).performClick();
        // The editor starts a chooser; the picker request is the intent wrapped inside it, which
        // asks for PNG content.
        Intent picker = shadowOf(editor).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/png", picker.getType());
        Host.choose(editor);
        // The editor's prev view is hidden once the tray image has been chosen.
        assertEquals(View.GONE, editor.findViewById(R.id.prev).getVisibility());

        Intent next = Host.pickAndAdd(editor, 3);
        GridView grid = editor.findViewById(R.id.grid);
        // After three picks the first three cells hide prev and the fourth still shows it.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.prev).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.prev).getVisibility());
        // The first pack gets folder and identifier 1, holding three webp stickers and a png tray.
        for (String file : new String[]{"1.webp", "2.webp", "3.webp", "tray.png"}) {
            assertTrue(file, StickerPackLoader.dataFile("1/" + file).length() > 0);
        }
        JSONArray packs = new JSONObject(new String(Files.readAllBytes(
                StickerPackLoader.dataFile("contents.json").toPath()), "UTF-8")).getJSONArray("sticker_packs");
        assertEquals(1, packs.length());
        assertEquals("1", packs.getJSONObject(0).getString("identifier"));
        assertEquals("Cats", packs.getJSONObject(0).getString("name"));
        assertEquals(3, packs.getJSONObject(0).getJSONArray("stickers").length());

        // The save must also refresh the provider, because this query sees the new pack without
        // another launch.
        try (Cursor cursor = editor.getContentResolver().query(metadata, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Cats", cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name")));
        }
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aMissingContentsFileIsWrittenAgainWithTheNewPack() throws Exception {
        Host.launch();
        // Deleting the file makes the save start from no existing packs.
        assertTrue(StickerPackLoader.dataFile("contents.json").delete());
        Host.pickAndAdd(Host.editor("Cats"), 3);
        JSONArray packs = new JSONObject(new String(Files.readAllBytes(
                StickerPackLoader.dataFile("contents.json").toPath()), "UTF-8")).getJSONArray("sticker_packs");
        assertEquals(1, packs.length());
        assertEquals("Cats", packs.getJSONObject(0).getString("name"));
    }

    @Test
    public void fewerThanThreeImagesSaveNothing() throws Exception {
        Host.launch();
        MainActivity editor = Host.editor("Dogs");
        Host.pickAndAdd(editor, 2);
        // Two images are refused with an alert; no pack folder is created and the editor stays
        // open.
        assertEquals("Please add at least 3 images!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(StickerPackLoader.dataFile("1").exists());
        assertFalse(editor.isFinishing());
    }
}
