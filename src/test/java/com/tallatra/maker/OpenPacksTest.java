/*
 * Checks where the app's start forwards once packs exist, and what the pack screens then show: one
 * pack goes straight to its details, and two or more go to a list whose rows open details with an
 * Up button. Packs are made through Host, which launches the start activity and adds picked
 * stickers to a named pack. Each Host.launch reads the stored packs again, so tests change files
 * under StickerPackLoader.dataFile between launches to reach the error paths. The forwarded intent
 * is taken from the launch and replayed into Robolectric.buildActivity, because Robolectric
 * records started activities instead of running them.
 */
package com.tallatra.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenPacksTest {
    /**
     * Starts the screen that the app's start forwards to, after making packs of these names.
     */
    static <T extends Activity> T openAfterMaking(Class<T> screen, String... packNames) throws Exception {
        // The result of this first launch is discarded; only the launch made after the packs exist
        // is checked.
        Host.launch();
        for (String packName : packNames) {
            // The sticker count depends on name length: an odd name such as Birds (5 letters) gets
            // 3 + 1 = 4 stickers, and an even one such as Cats (4) gets 3.
            Host.pickAndAdd(Host.editor(packName), 3 + packName.length() % 2);
        }
        // This second launch sees the packs just made and records the screen it forwards to, with
        // whatever extras that screen is given.
        Intent intent = shadowOf(Host.launch()).getNextStartedActivity();
        // Fails the calling test at once if the start chose a different screen from the one asked
        // for.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads a TextView's text by id; it throws if the id is missing on that screen or is not a
     * TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void onePackOpensItsDetailsWithoutUp() throws Exception {
        StickerPackDetailsActivity details = openAfterMaking(StickerPackDetailsActivity.class, "Cats");
        assertEquals("Cats", text(details, R.id.pack_name));
        // Every made pack carries the same fixed publisher, as the list row below shows for Birds.
        assertEquals("Example Maker", text(details, R.id.author));
        // Cats, an even-length name, was made with 3 stickers, so the grid has 3 cells.
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.sticker_grid)).getChildCount());
        // As the only pack, its details screen is where the app opens, so it shows no Up arrow.
        assertEquals(0, details.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        // WhatsApp's enable action carries the pack's identifier; the first pack made is "1".
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
    }

    @Test
    public void twoPacksOpenTheListAndARowOpensItsDetails() throws Exception {
        StickerPackListActivity list = openAfterMaking(StickerPackListActivity.class, "Cats", "Birds");
        // RecyclerView lays out its rows on the main looper, and idling it lets rows be counted
        // and their holders found.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        assertEquals(2, rows.getChildCount());
        PackViewHolder second = (PackViewHolder) rows.findViewHolderForAdapterPosition(1);
        assertEquals("Birds", second.titleView.getText().toString());
        assertEquals("Example Maker", second.publisherView.getText().toString());
        // The expected size is the sum of all files in the pack's folder, formatted the same way
        // the row formats it.
        long size = 0;
        for (File file : StickerPackLoader.dataFile("2").listFiles()) {
            size += file.length();
        }
        // Birds got 4 stickers, yet its folder holds 5 files, so the summed size covers one file
        // besides the stickers.
        assertEquals(5, StickerPackLoader.dataFile("2").listFiles().length);
        assertEquals(Formatter.formatShortFileSize(list, size), second.fileSizeView.getText().toString());
        // Index 0 is the left drawable, so the title must show an icon beside it.
        assertNotNull(second.titleView.getCompoundDrawables()[0]);
        // Four preview children, matching the 4 stickers Birds was made with.
        assertEquals(4, second.imageListLayout.getChildCount());

        second.itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        assertEquals("Birds", text(details, R.id.pack_name));
        // Opened from the list, details does show Up, and Up finishes it to return to the list.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, details.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        details.onSupportNavigateUp();
        assertTrue(details.isFinishing());
    }

    @Test
    public void theListShowsThePacksItIsGivenWhenContentsJsonIsGone() throws Exception {
        Host.launch();
        Host.pickAndAdd(Host.editor("Cats"), 3);
        Host.pickAndAdd(Host.editor("Birds"), 3);
        Intent intent = shadowOf(Host.launch()).getNextStartedActivity();
        // The forwarded intent already carries the packs, so the list must still show both after
        // contents.json is deleted and before the list is built.
        assertTrue(StickerPackLoader.dataFile("contents.json").delete());
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.sticker_pack_list)).getAdapter().getItemCount());
    }

    @Test
    public void addNewPackDialogWantsANameThenStartsTheEditor() throws Exception {
        StickerPackDetailsActivity details = openAfterMaking(StickerPackDetailsActivity.class, "Cats");
        // The addn button opens a dialog that asks for a new pack's name.
        details.findViewById(R.id.addn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("ADD NEW PACK", shadowOf(dialog).getTitle());
        EditText name = dialog.findViewById(R.id.editText);
        // An empty name sets an error on the field and keeps the dialog showing, so this positive
        // button does not dismiss it on its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please add pack name!", name.getError());
        assertTrue(dialog.isShowing());

        name.setText("Dogs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid name starts MainActivity with the name in the pack_name extra.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dogs", intent.getStringExtra("pack_name"));
    }

    @Test
    public void aMissingStickerFileOrAMalformedEntryShowsTheError() throws Exception {
        Host.launch();
        Host.pickAndAdd(Host.editor("Cats"), 3);
        // With one sticker of pack 1 deleted, the next launch names both the pack and the file in
        // its error and forwards nowhere.
        assertTrue(StickerPackLoader.dataFile("1/2.webp").delete());
        EntryActivity entry = Host.launch();
        assertEquals(entry.getString(R.string.error_message, "pack Cats is missing 2.webp"), text(entry, R.id.error_message));
        assertNull(shadowOf(entry).getNextStartedActivity());

        // An entry that has an identifier but no name is reported as malformed.
        Files.write(StickerPackLoader.dataFile("contents.json").toPath(), "{\"sticker_packs\":[{\"identifier\":\"1\"}]}".getBytes("UTF-8"));
        entry = Host.launch();
        assertTrue(text(entry, R.id.error_message).contains("contents.json is malformed"));
        assertNull(shadowOf(entry).getNextStartedActivity());

        // An empty file makes the JSON reader itself fail, and its own message, containing End of
        // input, is shown.
        Files.write(StickerPackLoader.dataFile("contents.json").toPath(), new byte[0]);
        entry = Host.launch();
        assertTrue(text(entry, R.id.error_message).contains("End of input"));
    }
}
