/*
 * Fills a grid of image cells from a list of URI strings. Each cell whose entry is a real URI gets
 * that image through Glide and hides its preview view, so the user sees the chosen picture in
 * place of the placeholder. The adapter keeps the caller's lists by reference, so changes the
 * caller makes to imageUris show up on the next getView.
 */
package com.tallatra.maker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    Context context;
    String[] defaultLabels;
    ArrayList<String> imageUris;
    ArrayList<String> selectedPaths;


    public ImageGridAdapter(Context p_context, String[] defaultLabels, ArrayList<String> imageUris, ArrayList<String> selectedPaths) {
        context = p_context;
        this.defaultLabels = defaultLabels;
        this.imageUris = imageUris;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public int getCount() {

        // The grid always has 30 cells. getItem and getView index imageUris directly, so it must
        // hold at least 30 entries.
        return 30;
    }

    @Override
    public Object getItem(int position) {
        return imageUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot be used to tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on each call and convertView is ignored, so every cell starts
        // with its preview shown and its image empty. That is why only the filled-slot branch
        // below has to change visibility.
        final View rowView = inflater.inflate(R.layout.image_add, parent, false);
        ImageView imageView = rowView.findViewById(R.id.image);
        ImageView previewView=rowView.findViewById(R.id.prev);
        Log.d("imglog", "size" + imageUris.size());

        // "1" marks an empty slot that keeps its placeholder
        if (!imageUris.get(position).equals("1")) {
            Uri imageUrl = Uri.parse(imageUris.get(position));
            // override makes Glide size the decoded image at 200 by 200 pixels instead of the
            // view's measured size.
            Glide.with(context).load(imageUrl).override(200, 200).into(imageView);

            previewView.setVisibility(View.GONE);
        }

        return rowView;
    }


}
