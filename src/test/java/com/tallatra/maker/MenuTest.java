/*
 * Drives the pack list's toolbar menu, the privacy page and the contents.json append tool under
 * Robolectric, checking each through the intents, toasts and files it leaves behind rather than
 * through the screens those would open. The list is reached through OpenPacksTest.openAfterMaking,
 * so its packs come from the real making flow. The append test instead writes its own
 * contents.json in three stages (no file, an object without packs, one pack) and builds a fresh
 * activity after each, because the outcome is already settled by the end of setup.
 */
package com.tallatra.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void theListMenuHidesInfoAndOpensPrivacyShareAndHowTo() throws Exception {
        // Two names are needed: with one pack the start forwards to the details screen instead,
        // and openAfterMaking asserts which screen it got.
        StickerPackListActivity list = OpenPacksTest.openAfterMaking(StickerPackListActivity.class, "Cats", "Birds");
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // The info item is in the list's menu but must not be visible.
        assertFalse(menu.findItem(R.id.action_info).isVisible());

        // performIdentifierAction runs the same handler as a tap, and getNextStartedActivity pops
        // the recorded intent, so each later call sees only the intent of the item just tapped.
        menu.performIdentifierAction(R.id.privacy, 0);
        assertEquals(Privacy.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.share, 0);
        // Sharing goes straight to WhatsApp's package as plain text, not through a chooser, which
        // would have ACTION_CHOOSER as its action.
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        // The how-to item opens a fixed video link with ACTION_VIEW and leaves the choice of app
        // to the system.
        menu.performIdentifierAction(R.id.htu, 0);
        Intent howTo = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, howTo.getAction());
        assertEquals("https://www.youtube.com/watch?v=bl3Ehf9KkVU", howTo.getDataString());
    }

    @Test
    public void privacyShowsTheBundledPage() throws Exception {
        // setup() runs create, start and resume, so the page has been loaded before the assertions
        // run.
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        assertEquals("Privacy", privacy.getTitle().toString());
        // The page is a bundled asset loaded into the activity's webView field, not a page fetched
        // from the network.
        assertEquals("file:///android_asset/privacy.html", shadowOf(privacy.webView).getLastLoadedUrl());
        // The asset itself is read back to check that the bundled text mentions ads.
        try (InputStream page = privacy.getAssets().open("privacy.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("ads"));
        }
        // Back must finish the activity at once, with no web history to step through first.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void jasonActivityAppendsANamedPackToItsOwnFile() throws Exception {
        // The tool uses a hidden folder at the root of external storage, not the app's data
        // folder; the last assertion checks that StickerPackLoader's contents.json is never
        // created.
        File file = new File(Environment.getExternalStorageDirectory(), ".StickerMaker Do_Not_Delete/contents.json");
        file.getParentFile().mkdirs();
        // With no file present, the tool finishes during setup.
        assertTrue(Robolectric.buildActivity(Jason_Activity.class).setup().get().isFinishing());
        Files.write(file.toPath(), "{}".getBytes("UTF-8"));
        // An object with no sticker_packs array also makes it finish, with a toast saying the file
        // can't be read.
        assertTrue(Robolectric.buildActivity(Jason_Activity.class).setup().get().isFinishing());
        assertEquals("contents.json can't be read", ShadowToast.getTextOfLatestToast());
        Files.write(file.toPath(), "{\"sticker_packs\":[{\"identifier\":\"1\",\"name\":\"Old\"}]}".getBytes("UTF-8"));
        Jason_Activity tool = Robolectric.buildActivity(Jason_Activity.class).setup().get();
        // Saving while the name field is empty must leave the file with only its one pack.
        tool.saveButton.performClick();
        assertEquals(1, new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("sticker_packs").length());

        ((EditText) tool.findViewById(R.id.editText2)).setText("New");
        tool.saveButton.performClick();
        JSONArray packs = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("sticker_packs");
        assertEquals(2, packs.length());
        assertEquals("2", packs.getJSONObject(1).getString("identifier"));
        assertEquals("New", packs.getJSONObject(1).getString("name"));
        assertEquals("successful", ShadowToast.getTextOfLatestToast());
        // The list text is not refreshed after saving: it still shows only Old, with each name
        // preceded by a newline.
        assertEquals("\nOld", ((TextView) tool.findViewById(R.id.textView)).getText().toString());
        assertFalse(StickerPackLoader.dataFile("contents.json").exists());
    }
}
