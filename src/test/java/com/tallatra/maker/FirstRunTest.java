/*
 * Covers the first start of EntryActivity: writing an empty contents.json, the first-pack dialog
 * with its help button, rejecting a whitespace name, and handing off to MainActivity. It also
 * covers closing the app on Cancel and the error shown when storage is refused.
 */
package com.tallatra.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstStartWritesEmptyContentsAndAsksForTheFirstPackName() throws Exception {
        EntryActivity activity = Host.launch();
        // The first-pack dialog is the only dialog shown on a first start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        String contents = new String(Files.readAllBytes(StickerPackLoader.dataFile("contents.json").toPath()), "UTF-8");
        assertEquals(0, new JSONObject(contents).getJSONArray("sticker_packs").length());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("ADD YOUR FIRST PACK", shadowOf(dialog).getTitle());
        // The help button opens a web link in another app.
        dialog.findViewById(R.id.htu).performClick();
        assertEquals("https://www.youtube.com/watch?v=bl3Ehf9KkVU", shadowOf(activity).getNextStartedActivity().getDataString());
        EditText name = dialog.findViewById(R.id.editText);
        // A whitespace-only name must leave the dialog open, set the error and start nothing.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please add pack name!", name.getError());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A real name moves on to the editor, carrying the name in the pack_name extra.
        name.setText("Cats");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Cats", started.getStringExtra("pack_name"));
        // The entry screen closes once the editor has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheApp() {
        EntryActivity activity = Host.launch();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel finishes the entry screen instead of only dismissing the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingStorageShowsTheErrorAndAsksNoMore() {
        EntryActivity activity = Host.launch(PackageManager.PERMISSION_DENIED);
        // With the permission refused nothing is started, and the screen shows the error text
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_message, "storage permission denied"),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
    }
}
