package com.tallatra.maker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the device's part around the app under Robolectric, and no more.
 */
class Host {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts the launcher activity as the launcher does. A first start asks for storage, which the
     * user grants in the system's dialog.
     */
    static EntryActivity launch() {
        // The host gives Fresco's native loader no library folder, so it loads none.
        SoLoader.setInTestMode();
        // Background tasks run at once; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        if (shadowOf(controller.get()).getLastRequestedPermission() != null) {
            shadowOf(controller.get()).getNextStartedActivity(); // the system's permission dialog
            controller.pause();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            controller.get().onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
            controller.resume();
        }
        return controller.get();
    }
}
