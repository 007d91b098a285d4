/*
 * Prints the title and both button labels of a dialog that the launch leaves showing, or else the
 * text of the start screen's error field. It asserts nothing, so it passes whatever the start
 * shows unless the launch throws.
 */
package com.tallatra.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start with Robolectric as its host (the README's start command): launches the app as
 * a person would and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        EntryActivity activity = Host.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may exist but already be dismissed, so isShowing decides.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        } else {
            System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.error_message)).getText());
        }
    }
}
