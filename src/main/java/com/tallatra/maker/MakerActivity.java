/*
 * Gives the pack list and details screens two shared actions: sending WhatsApp the enable-pack
 * intent for a chosen pack, and a dialog that asks for a new pack name and opens MainActivity with
 * it. The intent carries the provider's authority, so WhatsApp can query StickerContentProvider
 * for the pack by identifier. The dialog checks the name before starting the editor and closing
 * this screen.
 */
package com.tallatra.maker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * What the pack list and the pack details screens share: adding a pack to WhatsApp and the
 * "ADD NEW PACK" dialog.
 */
public abstract class MakerActivity extends BaseActivity {

    /**
     * Asks WhatsApp to add the pack, which it then reads from StickerContentProvider.
     */
    protected void addStickerPack(String identifier, String name) {
        // The identifier must equal a pack's identifier in contents.json, since the provider looks
        // packs up by exact string equality.
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

     /**
      * Builds the name dialog and shows it, then takes over the Create button's click so that the
      * name check decides whether to leave.
      */
     public void showAddPackDialog() {

         AlertDialog.Builder alert = new AlertDialog.Builder(this);
         LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
         // Inflated with a null parent because the dialog becomes its container; the name field is
         // looked up inside this layout, not in the activity.
         final View dialoglayout = inflater.inflate(R.layout.dilog_layout, null);
         final EditText nameInput = dialoglayout.findViewById(R.id.editText);
         alert.setView(dialoglayout);
         alert.setCancelable(true);
         alert.setTitle("ADD NEW PACK");
         // The buttons get null listeners here and the positive one is overridden after show().
         // That way an empty name keeps the dialog open instead of dismissing it automatically.
         alert.setPositiveButton("Create", null);
         alert.setNegativeButton("Cancel", null);
         final AlertDialog dialog = alert.create();
         dialog.show();
         // getButton only returns the button once the dialog has been shown, so this must follow
         // show().
         Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
         okButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent i = new Intent(MakerActivity.this, MainActivity.class);
                 i.putExtra("pack_name", nameInput.getText().toString());
                 // Every pack started from this dialog gets the same fixed publisher string.
                 i.putExtra("publisher", "Demo Publisher");
                 // Names made only of whitespace are rejected, but the untrimmed text is what goes
                 // into the extra.
                 if (nameInput.getText().toString().trim().length() == 0) {
                     nameInput.setError("Please add pack name!");
                 } else {
                     nameInput.setError(null);
                     startActivity(i);
                     // This screen finishes after starting the editor, so Back from the editor does
                     // not return here.
                     finish();
                 }

             }

         });
    }
}
