/*
 * Lets the user fill a 30-slot image grid and a cover image from the system picker, then builds a
 * numbered sticker pack folder on external storage and records it in a shared contents.json. Each
 * pick goes through chooseFile and onActivityResult, where targetSlot decides whether the chosen
 * URI becomes the cover (100) or fills a slot in imageUris. The add button needs at least 3 filled
 * slots, then PackBuildTask runs buildStickerPack off the main thread. That task numbers the pack
 * from the count of existing packs, writes the sticker and tray images, and appends the pack entry
 * to contents.json. canPick keeps a picker and a build from starting while another picker is open
 * or once a build has begun.
 */
package com.tallatra.maker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Handed to the grid adapter together with imageUris and selectedPaths.
     */
    String[] defaultLabels=new String[]{
            "dd"
    };
    GridView gridView;
    ImageView imageView,previewView;
    TextView titleView;
    /**
     * One entry per grid slot, holding emptySlotValue until a pick stores the chosen URI string
     * there; the adapter gets this same list, so notifyDataSetChanged shows a change.
     */
    ArrayList<String> imageUris=new ArrayList<>();
    ArrayList<String> selectedPaths=new ArrayList<>();
    /**
     * 100 means the next pick is the cover image; any other value is the imageUris index the next
     * pick fills. The click listeners set it and onActivityResult reads it.
     */
    int targetSlot=100;
    /**
     * Stays null until a cover image is picked.
     */
    String coverUri;
    ArrayList<HashMap<String,String>>imagesarrayList;
    String packName;
    String defaultName="name";
    /**
     * Placeholder that marks a slot as empty; a slot holding any other string counts as filled.
     */
    String emptySlotValue="1";



    /**
     * For content URIs this queries the MediaStore DATA column and takes the first row; for file
     * URIs it takes the URI path. Any other scheme, an empty result or any exception gives null.
     */
    public static String getPathFromUri(Context context, Uri uri){
        String filePath = null;

        if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())){
            String[] projection = {MediaStore.Images.Media.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
            catch (Exception e){
            }
        }

        else if("file".equalsIgnoreCase(uri.getScheme())){
            filePath = uri.getPath();
        }

        return filePath;
    }
    /**
     * Same DATA query as getPathFromUri, but it gives "" instead of null on failure. An empty
     * cursor makes getString throw, which also ends in "", and the cursor is closed in every case.
     */
    private String queryRealPath(Context context,Uri uri){
        Cursor cursor = null;
        String path = "";
        try{
            String[] proj = { MediaStore.Images.ImageColumns.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);

        }catch (Exception e){
            Log.e("TAG", "getRealPathFromURI Exception : " + e.toString());
            path = "";
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return path;
    }
   ImageGridAdapter adapter;


    /**
     * False while the picker is open or once a pack build has begun.
     */
    Boolean canPick=true;
    /**
     * Clears canPick before launching, so further taps are ignored until onActivityResult runs;
     * request code 0 is the only one onActivityResult handles.
     */
    private void chooseFile() {
        if (canPick) {
            canPick=false;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/png");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    final String appName="Example Maker";
    final String trayImage="tray.png";
    final String publisherEmail="publisher@mail.example";
    final String publisherWebsite="https://play.google.com/store/apps/details?id=com.tallatra.maker";
    final String privacy="https://policy.example/p/privacy-policy-for-sticker-maker.html";
    final String androidPlayStoreLink="https://policy.example/p/privacy-policy-for-sticker-maker.html";
    /**
     * Key names written into each pack entry of contents.json, next to the fixed values above.
     */
    final String stickersKey="stickers";
    String identifier="identifier";
    final String name="name";
    final String publisher="publisher";
    final String trayImageFile="tray_image_file";
    final String publisherEmailKey="publisher_email";
    final String publisherWebsiteKey="publisher_website";
    final String privacyKey="privacy_policy_website";
    final String privacyWeb="privacy_policy_website";
    /**
     * mkdir creates only the last path component, so the parent folder has to exist already.
     */
    public void ensureDirectory(File path){
        if(!path.exists()){
            path.mkdir();
        }
    }



    /**
     * Writes the sticker as 1.webp, 2.webp and so on, matching the image_file names written in
     * writeContentsJson. An old file with that name is deleted first. Returns false when the image
     * can't be decoded or written.
     */
    public boolean saveStickerImage(File dir, int value, String uri){

        // With value 3 in pack folder 2 this is .data/2/3.webp.
        File imageFile=new File(dir.getAbsolutePath()+"/"+value+".webp");
        String logString="not exists";
        if(imageFile.exists()){
            imageFile.delete();
            logString="exists";
        }
        Log.d("filelog",logString);
        try {
            Bitmap bitmap= MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(uri));
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // Scales to exactly 512x512 whatever the source aspect ratio, then writes WebP at
            // quality 90.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
            scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Works like saveStickerImage but writes tray.png as a 96x96 PNG. It returns nothing, and any
     * failure is only logged, so a pack can still be recorded without a tray file.
     */
    public void saveTrayImage(File dir, String uri){
        File imageFile=new File(dir.getAbsolutePath()+"/"+trayImage);
        String logString="not exists";
        if(imageFile.exists()){
            imageFile.delete();
            logString="exists";
        }
        Log.d("filelog",logString);
        try {
            Bitmap bitmap= MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(uri));
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Last parsed contents.json; writeContentsJson re-reads it from disk after each write.
     */
    JSONObject contentsObject;
    String content;
    /**
     * Data root: contents.json and one numbered subfolder per pack sit here.
     */
    File folder=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tallatra.maker/.data");
    JSONArray packArray=new JSONArray();
    /**
     * Reads the current contents.json, appends one pack object holding id, name, the fixed
     * publisher fields and one sticker entry per saved image, then rewrites the whole file and
     * parses it again.
     */
    public void writeContentsJson(String name,int size,String id){
        Log.d("imglogq","imagelength "+size);
        imagesarrayList=new ArrayList<>();
        // A missing or malformed file, or one without the array, starts again from an empty list.
        contentsObject=new JSONObject();
        packArray=new JSONArray();
        try {
            // readContentsJson gives null for a missing file; "null" is not an object, so it throws.
            contentsObject=new JSONObject(String.valueOf(readContentsJson()));
            packArray=contentsObject.getJSONArray("sticker_packs");
            content=contentsObject.toString();
            Log.d("imglogq","j array "+packArray.length());
            for(int i=0;i<packArray.length();i++){
                JSONObject o=packArray.getJSONObject(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // New pack entry; its keys come from the key constants above.
        JSONObject obj=new JSONObject();
        JSONArray stickers=new JSONArray();
        JSONArray emojis=new JSONArray();
        emojis.put("\u2615");
        emojis.put("\uD83D\uDE42");
        // With size 3 the entries are 1.webp, 2.webp and 3.webp, matching the names
        // saveStickerImage gives, and every entry shares the same emojis array.
        for(int i=0;i<size;i++){
            Log.d("lengthimagelog","num");
            JSONObject imageObject=new JSONObject();
            try {
                imageObject.put("image_file",String.valueOf(i+1)+".webp");
                imageObject.put("emojis",emojis);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stickers.put(imageObject);
        }
        try {
            obj.put(this.identifier,id);
            obj.put(this.name,name);
            obj.put(this.publisher,appName);
            obj.put(this.trayImageFile,trayImage);
            obj.put(this.publisherEmailKey,publisherEmail);
            obj.put(this.publisherWebsiteKey,publisherWebsite);
            obj.put(this.privacyWeb,privacy);
            obj.put(this.privacyKey,privacy);
            obj.put(this.stickersKey,stickers);
            // The array is stored by reference, so the packArray.put below still ends up in the
            // written JSON.
            contentsObject.put("sticker_packs",packArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
         packArray.put(obj);
        try {
            // FileWriter replaces the whole file, so only contentsObject carries the earlier packs
            // forward.
            File contentsFile=new File(folder.getAbsolutePath()+"/contents.json");
            if(contentsFile.exists()){
                Log.d("fileloll"," "+contentsFile.getAbsolutePath());
            }
            FileWriter fileWriter=new FileWriter(contentsFile);

            fileWriter.write(contentsObject.toString());
            Log.d("fileloll"," obj string "+contentsObject.toString());

            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Re-parses so contentsObject matches what is now on disk.
            contentsObject=new JSONObject(String.valueOf(readContentsJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts the sticker_packs entries that have a name; a missing or unreadable file gives 0. The
     * result decides the next pack id.
     */
    public int countStickerPacks(){
        JSONArray packs=new JSONArray();
        ArrayList<String> list=new ArrayList<>();
        try {
            packs=new JSONObject(String.valueOf(readContentsJson())).getJSONArray("sticker_packs");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i=0;i<packs.length();i++){
            try {
                JSONObject obj=packs.getJSONObject(i);
                list.add(obj.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list.size();

    }
    /**
     * Reads the file in one read sized by available() and decodes it as UTF-8; gives null when the
     * file can't be opened or read.
     */
    public String readContentsJson(){
        String text=null;
        File file=null;
        try {
            file=new File(folder.getAbsolutePath()+"/contents.json");
            FileInputStream fileInputStream=new FileInputStream(file);
            int length=fileInputStream.available();
            byte[] b=new byte[length];
            fileInputStream.read(b);
            fileInputStream.close();
            text=new String(b,"UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Log.d("jsonlog"," "+text);
        return text;
    }
    /**
     * Runs on PackBuildTask's background thread. With two named packs already listed, the new pack
     * gets id "3" and folder .data/3.
     */
    public void buildStickerPack(){
        int folderCount= countStickerPacks();
        String packId=String.valueOf(folderCount+1);
        File pack=new File(folder.getAbsolutePath()+"/"+packId);
        ensureDirectory(pack);
        // Collects the filled slots in grid order, the same way refreshSelectedImages does.
        selectedImageUris.clear();
        for(int i=0;i<imageUris.size();i++){
            Log.d("goodlog"," uri list"+imageUris.get(i));
                if(!imageUris.get(i).equals(emptySlotValue)){
                    Log.d("goodlog"," here");
                    selectedImageUris.add(imageUris.get(i));
            }
        }
        Log.d("goodlog"," uri"+imageUris.size());
        // With filled slots A, B and C where B fails to save, A becomes 1.webp, B is dropped and C
        // is saved as 2.webp, leaving a size of 2.
        for(int i=0;i<selectedImageUris.size();){
            Log.d("goodlog"," uri"+selectedImageUris.get(i));
            // An image that can't be saved leaves the pack, and the next one takes its number.
            if(!saveStickerImage(pack,i+1,selectedImageUris.get(i))){
                selectedImageUris.remove(i);
                continue;
            }
            i++;
        }
        String uri;
        // Without a chosen cover, the first saved sticker image becomes the tray icon. When none
        // was saved, there is no tray icon either.
        if(coverUri==null && !selectedImageUris.isEmpty()){
            uri=selectedImageUris.get(0);
        }else{
            uri=coverUri;
        }
        saveTrayImage(pack,uri);

        // The id given here equals the folder name, so the entry's image_file names point at the
        // files just saved.
        writeContentsJson(packName,selectedImageUris.size(),String.valueOf(folderCount+1));
    }
    /**
     * URIs of the filled slots in grid order, with empty slots left out.
     */
    ArrayList<String> selectedImageUris=new ArrayList<>();
    String packJson="";
    /**
     * Used by the add button to count filled slots before a build is allowed.
     */
    public void refreshSelectedImages(){
        selectedImageUris.clear();
        for(int i=0;i<imageUris.size();i++){
            Log.d("goodlog"," uri list"+imageUris.get(i));
            if(!imageUris.get(i).equals(emptySlotValue)){
                Log.d("goodlog"," here");
                selectedImageUris.add(imageUris.get(i));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, even a cancelled pick, allows picking again.
        canPick=true;
        if (requestCode == 0) {
            // If the file selection was successful
            if (resultCode == RESULT_OK) {
                // Get the URI of the selected file
                final Uri uri = data.getData();

                // Both lookups only feed the log; the slot and the cover keep the URI string
                // itself.
                String path = getPathFromUri(this, uri);
                path = queryRealPath(this, uri);
                Log.d("pathlog", " " + path);
                // Cover pick: shows it in imageView with Glide and hides previewView.
                if(targetSlot==100){
                    Glide.with(getApplicationContext()).load(uri).into(imageView);
                    previewView.setVisibility(View.GONE);
                    coverUri=uri.toString();
                }else {
                    // The adapter reads the same list, so notifying it is enough to redraw the
                    // slot.
                    imageUris.set(targetSlot, uri.toString());
                        adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    AdView adView;
    Button add;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_layout);
        gridView=findViewById(R.id.grid);
        imageView=findViewById(R.id.image);
        previewView=findViewById(R.id.prev);
        titleView=findViewById(R.id.textView);
        add=findViewById(R.id.addpack);


        // Fills all 30 slots with the placeholder value; a slot counts as empty while it still
        // equals emptySlotValue.
        for(int i=0;i<30;i++){
            imageUris.add(emptySlotValue);
        }
        setTitle("");
        Intent intent=getIntent();
        // The pack_name extra becomes the pack's name in contents.json.
        packName=intent.getStringExtra("pack_name");
        titleView.setText(packName);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
                // chooseFile only starts the picker, so this value is already in place when the
                // result arrives.
                targetSlot=100;
            }
        });



        adapter=new ImageGridAdapter(this,defaultLabels,imageUris,selectedPaths);
        gridView.setAdapter(adapter);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canPick) {
                        refreshSelectedImages();
                    Log.d("traylog"," "+coverUri);
                    // With fewer than 3 filled slots only an error dialog is shown and nothing is
                    // built.
                    if(selectedImageUris.size()<3){
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Error")
                                .setMessage("Please add at least 3 images!")
                                .setNegativeButton("ok", null)
                                .show();
                    }else {
                        // canPick is not set back after the build, so no further picks or builds
                        // start before the activity finishes.
                        canPick = false;
                        add.setText("Please wait..");
                        new PackBuildTask().execute();
                    }
                }
            }
        });
        adView =findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped grid position becomes the slot that the next pick fills.
                targetSlot=position;
                chooseFile();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".STICKER_MAKER_DO_NOT_DELETE");
            if (!file.exists()) {
                file.mkdir();
            }
        }catch (Exception e){
            Log.d("filelog","file not found");
        }
    }

    /**
     * Builds the pack in doInBackground, then on the main thread calls reloadPacks and updatePacks
     * on a new StickerContentProvider, opens EntryActivity and finishes this activity.
     */
    class PackBuildTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("asynclog","pre");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("asynclog","do in bg");
            buildStickerPack();
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("asynclog","post");
            StickerContentProvider stickerContentProvider=new StickerContentProvider();
            stickerContentProvider.reloadPacks();

            stickerContentProvider.updatePacks(MainActivity.this);
            Intent intent=new Intent(MainActivity.this,EntryActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
