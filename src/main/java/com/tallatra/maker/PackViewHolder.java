/*
 * Looks up the views of one sticker-pack row once, so the list adapter can fill the title,
 * publisher, size, add button and preview strip without searching again. The list screen measures
 * imageListLayout's width through this holder to decide how many preview images fit in a row.
 */
package com.tallatra.maker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PackViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView publisherView;
    TextView fileSizeView;
    ImageView addButton;
    LinearLayout imageListLayout;
    View itemView;

    PackViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageListLayout = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }

}
