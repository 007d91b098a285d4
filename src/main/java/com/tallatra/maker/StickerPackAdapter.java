/*
 * Binds StickerPack objects to list rows and routes two taps. The add button goes to the listener
 * the host screen supplies, and the row itself opens StickerPackDetailsActivity with the pack
 * parcelled into the intent. The number of previews per row is pushed in from outside through
 * setImagesPerRow. It starts at zero, so no previews appear until it is set.
 */
package com.tallatra.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The pack list's rows: title with the pack's icon, publisher, total file size, and as many sticker
 * previews as fit in a row.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<PackViewHolder> {
    interface PackClickListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    private List<StickerPack> stickerPacks;
    private final PackClickListener packClickListener;
    private int imagesPerRow;

    StickerPackAdapter(List<StickerPack> stickerPacks, PackClickListener packClickListener) {
        this.stickerPacks = stickerPacks;
        this.packClickListener = packClickListener;
    }

    /**
     * Only swaps the reference and does not notify, so visible rows keep the old data until the
     * next notifyDataSetChanged.
     */
    void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    /**
     * Rebinds the rows only when the count changes, since it is set after every layout pass.
     */
    void setImagesPerRow(int imagesPerRow) {
        if (this.imagesPerRow != imagesPerRow) {
            this.imagesPerRow = imagesPerRow;
            notifyDataSetChanged();
        }
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_packs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        final Context context = holder.itemView.getContext();
        holder.titleView.setText(pack.name);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                pack.icon == null ? null : new BitmapDrawable(context.getResources(), pack.icon), null, null, null);
        holder.publisherView.setText(pack.publisher);
        holder.fileSizeView.setText(Formatter.formatShortFileSize(context, pack.totalSize));
        // The lambdas capture this position's pack, so a recycled holder gets new listeners on
        // every bind.
        holder.addButton.setOnClickListener(v -> packClickListener.onAddButtonClicked(pack));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, StickerPackDetailsActivity.class);
            // Tells the details screen to show the up arrow, which is off there by default.
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack);
            context.startActivity(intent);
        });
        // Holders are reused, so the previous pack's previews must be cleared before new ones are
        // added.
        holder.imageListLayout.removeAllViews();
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Shows at most imagesPerRow previews: with 4 per row and 3 stickers, 3 appear; with 4 per
        // row and 10 stickers, 4 appear.
        for (int i = 0; i < Math.min(imagesPerRow, pack.stickerFiles.size()); i++) {
            ImageView preview = new ImageView(context);
            Glide.with(context).load(pack.file(pack.stickerFiles.get(i))).into(preview);
            holder.imageListLayout.addView(preview, size, size);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
