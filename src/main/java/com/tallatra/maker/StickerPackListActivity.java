/*
 * Shows the sticker packs passed in the launching intent as a vertical list, and tapping a pack
 * hands its identifier and name to addStickerPack. onCreate builds the list and adapter. Each
 * onResume starts a PackLoadTask that sets every pack's icon off the main thread and then gives
 * the list back to the adapter, and onPause cancels that task. After every layout pass, the number
 * of preview images per row is worked out again from the first visible row's width. Packs read
 * through StickerPackLoader are kept separately in stickerPacks.
 */
package com.tallatra.maker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerPackListActivity extends MakerActivity {


    /**
     * One listener instance is shared, so any adapter built in showPacks routes clicks to
     * openPack.
     */
    private final StickerPackAdapter.PackClickListener packClickListener = p -> openPack(p);
    private StickerPackAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Kept so onPause can cancel the task that the latest onResume started.
     */
    private StickerPackListActivity.PackLoadTask loadTask;
    /**
     * Comes from the intent extra, and onResume reads it without a null check, so the launching
     * intent must supply it.
     */
    private ArrayList<StickerPack> packList;
    ImageView previewImage;
    LinearLayout addPackLayout;
    List<StickerPack> stickerPacks;
    AdView adView;

    private void openPack(StickerPack p) {
        addStickerPack(p.identifier, p.name);
    }

    /**
     * Called once, from onCreate. Another call would add a second divider decoration and a second
     * layout listener.
     */
    private void showPacks(List<StickerPack> list) {
        adapter = new StickerPackAdapter(list, packClickListener);
        Log.d("dudelog", " Arraylist:-  " + list.size());
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after each layout pass, so the row width is measured again whenever rows are laid
        // out, for example after the adapter's data changes.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateGridSpan());
    }

    /**
     * stickerpack list recycler view optimization to make the contents fill up the entire width of the screen
     */
    private void updateGridSpan() {
        int packImageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int position = layoutManager.findFirstVisibleItemPosition();
        PackViewHolder holder = (PackViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // Before any row is laid out there is no holder, so this pass does nothing and the next
        // layout pass tries again.
        if (holder == null) {
            return;
        }
        int packImagesAreaWidth = holder.imageListLayout.getMeasuredWidth();
        // For example, a 500 px strip with 120 px images gives 500/120 = 4. A 90 px strip gives 0,
        // which is raised to 1. An 800 px strip gives 6, which the next line caps at 5.
        int packImagesCount = Math.max(packImagesAreaWidth / packImageSize, 1);
        packImagesCount = Math.min(5, packImagesCount);
        adapter.setImagesPerRow(packImagesCount);
    }

    public void loadContents(Context p_context) {
        try {
            stickerPacks = StickerPackLoader.fetchStickerPacks(p_context);
        } catch (IOException | IllegalStateException e) {
            // The list shown comes from the intent and these packs are only logged, so a read or
            // parse failure leaves them empty instead of stopping the screen.
            Log.e("dudelog", "contents.json file has some issues: " + e.getMessage(), e);
            stickerPacks = new ArrayList<>();
        }
    }

    public List<StickerPack> getStickerPacks() {
        // Loads on first use only; later calls return the same cached list.
        if (stickerPacks == null) {
            Log.d("dudelog", "not null ");
            loadContents(this);
        }
        else {
            Log.d("dudelog", "null ");
        }

        return stickerPacks;
    }

    @Override
    protected void onCreate(final Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        recyclerView = findViewById(R.id.sticker_pack_list);
        // loadContents never leaves stickerPacks null, so the size logged below cannot throw.
        stickerPacks = getStickerPacks();
        previewImage = findViewById(R.id.image);
        Toolbar toolbar = findViewById(R.id.toolbar);
       addPackLayout=findViewById(R.id.addn);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("Sticker Pack list");
        }
        packList=getIntent().getParcelableArrayListExtra("sticker_pack_list");

        Log.d("dudelog", " list:- " + stickerPacks.size());
        showPacks(packList);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        addPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddPackDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu p_menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar, p_menu);
        // Hides the first item of the toolbar menu on this screen.
        p_menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(p_menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem p_item) {
        // action_info gets no handling here. Every path still returns the superclass result.
        if (p_item.getItemId() != R.id.action_info) {
            if (p_item.getItemId() == R.id.privacy) {
                Intent i1 = new Intent(this, Privacy.class);
                startActivity(i1);
            } else if (p_item.getItemId() == R.id.share) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Stiker maker for whatsapp. Create your own sticker and send to whatsapp friends.Download this app here: https://play.google.com/store/apps/details?id=com.tallatra.maker");
                startActivity(shareIntent);
            } else if (p_item.getItemId()==R.id.htu){

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.youtube.com/watch?v=bl3Ehf9KkVU"));
                startActivity(i);
            }
        }

        return super.onOptionsItemSelected(p_item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt doInBackground, and AsyncTask then skips onPostExecute, so a
        // paused screen's adapter is not updated.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An AsyncTask runs only once, so each resume needs a new task.
        loadTask = new StickerPackListActivity.PackLoadTask(this);
        // toArray copies references only, so icons set in the background land on the same
        // StickerPack objects that packList holds.
        loadTask.execute(packList.toArray(new StickerPack[packList.size()]));

    }

    /**
     * Sets each pack's icon in the background, then hands the list to the adapter.
     */
    static class PackLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        /**
         * A weak reference keeps the running task from holding a finished activity in memory.
         */
        private final WeakReference<StickerPackListActivity> activityRef;


        PackLoadTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        protected final List<StickerPack> loadPacks(StickerPack... params) {
            StickerPackListActivity activity = activityRef.get();
            // If the activity is gone, the packs are returned without icons.
            if (activity == null) {
                return Arrays.asList(params);
            }
            for (StickerPack stickerPack : params) {
                // Runs on the worker thread, once for each pack, in array order.
                stickerPack.setIcon(PackIconLoader.load(activity, stickerPack.identifier));
            }
            // Arrays.asList wraps the array, so the adapter receives a fixed-size list of the same
            // pack objects.
            return Arrays.asList(params);
        }

        protected void showLoadedPacks(List<StickerPack> packs) {
            Log.d("sizehai", String.valueOf(packs.size()));
            StickerPackListActivity activity = activityRef.get();
            // Skips the update when the activity has already been collected.
            if (activity != null) {
                Log.d("sizehai", "not null");
                activity.adapter.setStickerPacks(packs);
                activity.adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... stickerPacks) {
            // Runs on a background thread, so icon loading does not block the main thread.
            return loadPacks(stickerPacks);
        }

        @Override
        protected void onPostExecute(List<StickerPack> packs) {
            // Runs on the main thread, where the adapter can be changed safely.
            showLoadedPacks(packs);
        }

    }
}
