/*
 * Builds the details screen from the StickerPack parcelled into the launching intent. Glide loads
 * the tray image and every sticker from the pack's folder into a grid. Its two buttons reuse
 * MakerActivity: one sends the pack to WhatsApp, the other opens the new-pack name dialog.
 */
package com.tallatra.maker;

import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows one pack: name, publisher, tray icon and stickers, with buttons that add it to WhatsApp and
 * start a new pack.
 */
public class StickerPackDetailsActivity extends MakerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // Requires the "sticker_pack" extra, which the adapter supplies when a row is tapped.
        final StickerPack pack = getIntent().getParcelableExtra("sticker_pack");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        }
        ((TextView) findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) findViewById(R.id.author)).setText(pack.publisher);
        Glide.with(this).load(pack.file(pack.trayImageFile)).into((ImageView) findViewById(R.id.tray_image));
        GridLayout stickerGrid = findViewById(R.id.sticker_grid);
        // Each grid cell uses the same square size as the list previews.
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        for (String stickerFile : pack.stickerFiles) {
            ImageView sticker = new ImageView(this);
            Glide.with(this).load(pack.file(stickerFile)).into(sticker);
            stickerGrid.addView(sticker, size, size);
        }
        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(v -> addStickerPack(pack.identifier, pack.name));
        findViewById(R.id.addn).setOnClickListener(v -> showAddPackDialog());
    }
}
