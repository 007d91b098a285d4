/*
 * Drives EntryActivity and MainActivity under Robolectric the way the system and the user would.
 * It launches with a chosen answer to the storage request, opens the editor for a named pack, and
 * answers file-picker requests with newly made PNG files. Each launch clears the provider's cached
 * pack list and runs background tasks inline, so tests see the files that each step writes.
 */
package com.tallatra.maker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the device's part around the app under Robolectric, and no more.
 */
class Host {
    /**
     * The permission that a first start requests and that a granted answer covers.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts the launcher activity as the launcher does. A first start asks for storage, which the
     * user grants in the system's dialog.
     */
    static EntryActivity launch() {
        return launch(PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Starts the launcher activity; a first start's storage request gets this answer.
     */
    static EntryActivity launch(int answer) {
        // A start is a new process: the provider holds no packs yet.
        new StickerContentProvider().reloadPacks();
        // The host gives Fresco's native loader no library folder, so it loads none.
        SoLoader.setInTestMode();
        // Background tasks run at once; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        // When no permission was requested, the activity is returned as it was set up.
        if (shadowOf(controller.get()).getLastRequestedPermission() != null) {
            shadowOf(controller.get()).getNextStartedActivity(); // the system's permission dialog
            // The system dialog covers the activity, so the activity is paused before the answer
            // and resumed after it, in that order.
            controller.pause();
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granting in the shadow application as well makes later permission checks agree
                // with the answer delivered below.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            }
            controller.get().onRequestPermissionsResult(1, STORAGE, new int[]{answer});
            controller.resume();
        }
        return controller.get();
    }

    /**
     * The editor that the app opens for a new pack of that name.
     */
    static MainActivity editor(String packName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pack_name", packName);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Picks {@code count} images into the editor's grid, then taps add; returns what the editor
     * starts when it is done.
     */
    static Intent pickAndAdd(MainActivity editor, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            ((GridView) editor.findViewById(R.id.grid)).performItemClick(null, i, 0);
            choose(editor);
        }
        editor.findViewById(R.id.addpack).performClick();
        // Lets the save's background result run on the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Answers the open chooser with a new small PNG file, as a file picker would.
     */
    static void choose(Activity activity) throws IOException {
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Any decodable image will do; an 8 by 8 bitmap keeps the file small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        // Replies to the next started intent with the file's URI as data, so a chooser must be
        // waiting for a result.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
