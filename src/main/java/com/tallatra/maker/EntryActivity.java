/*
 * Decides the app's first screen from the sticker packs stored in a contents.json file on external
 * storage. On API 23 and above, onResume either asks for the storage permission or, once it is
 * granted, makes sure the data folder and file exist, writing an empty pack list when the file is
 * missing. Zero packs opens a dialog that asks for a first pack name and hands it to MainActivity.
 * Otherwise PackLoadTask fetches and installs the packs off the main thread, and deliverResult
 * passes them to openPacks or showError. canNavigate and permissionDenied keep repeated resumes
 * from navigating or asking twice.
 */
package com.tallatra.maker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity extends BaseActivity {
  /**
   * Kept so onDestroy can cancel a load that is still running.
   */
  private PackLoadTask packLoadTask;
  private View progressView;
  Boolean paused=false;
  final  int initialValue=1;
   /**
    * Cleared after the first navigation so openPacks starts at most one next screen.
    */
   Boolean canNavigate=true;
   /**
    * Set once the user refuses storage, so that the resume after the answer does not ask again.
    */
   Boolean permissionDenied=false;
   /**
    * Remembered so showFirstTimeDialog can tell whether its dialog is already showing.
    */
   AlertDialog firstTimeDialog;
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("filelogg", "on create");
    // Fresco is set up before setContentView, so it is ready before the layout's views are
    // inflated.
    Fresco.initialize(this);
    setContentView(R.layout.activity_entry);
    // Zero resources turn off the transition animation for this screen.
    overridePendingTransition(0, 0);
    progressView = findViewById(R.id.entry_activity_progress);

    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // cancel(true) interrupts the background work, and a cancelled AsyncTask does not call
    // onPostExecute, so no result reaches this finished activity.
    if (packLoadTask != null && !packLoadTask.isCancelled()) {
      packLoadTask.cancel(true);
    }
  }
  /**
   * Hides the progress view and fills the error text view with the message inserted into the
   * error_message string resource.
   */
  private  void  showError(String message){
    progressView.setVisibility(View.GONE);
    Log.e("EntryActivity", "error fetching sticker packs, " + message);
    ((TextView)findViewById(R.id.error_message)).setText(getString(R.string.error_message,message));
  }
  /**
   * Chooses the next screen by pack count: with 3 packs the list screen gets the whole list, and
   * with 1 pack the details screen gets packs.get(0) with its up button hidden. The list is never
   * empty here, because PackLoadTask reports an empty fetch as an error. finish() removes this
   * screen from the back stack, and canNavigate stops a second result from opening another screen.
   */
  private   void  openPacks(ArrayList<StickerPack> packs){
    progressView.setVisibility(View.GONE);
    if(packs.size()>1) {
      if(!canNavigate){
        return;
      }
      Log.d("listlog", "greateer");
      Intent intent = new Intent(EntryActivity.this, StickerPackListActivity.class);
      intent.putParcelableArrayListExtra("sticker_pack_list", packs);
      startActivity(intent);
      finish();
      overridePendingTransition(0, 0);
      canNavigate = false;



    }
    else {
      Log.d("listlog", "else");
      if(!canNavigate){
        return;
      }
      Intent intent = new Intent(EntryActivity.this, StickerPackDetailsActivity.class);
      intent.putExtra("show_up_button", false);
      intent.putExtra("sticker_pack", packs.get(0));
      startActivity(intent);
      finish();
      overridePendingTransition(0, 0);
      canNavigate = false;
    }
  }
  @Override
  public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.d("plog","resule");
    Log.d("listlog","permission result");

    // an interrupted request delivers an empty result
    if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {

      File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tallatra.maker/.data");

      if (!mediaStorage.exists()) {
        Log.d("filelogg"," file exists");
        mediaStorage.mkdirs();
      } else {
        Log.d("filelogg", "file exists");

      }
      try {

        File contentsfile=new File(mediaStorage.getAbsolutePath()+"/contents.json");

        // A missing file is first created empty, then createContentsFile overwrites it with an
        // empty pack list, so the count below reads 0 on a fresh install.
        if(!contentsfile.exists()){
          FileOutputStream fos = new FileOutputStream(contentsfile);

          fos.flush();
          fos.close();
          createContentsFile(contentsfile);

        }
        int packCount=countStickerPacks(contentsfile);
        if(packCount==0){
          showFirstTimeDialog();
        }


      } catch (JSONException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }






    }
    else if(grantResults.length > 0) {
      permissionDenied=true;
      showError("storage permission denied");
    }
  }
  @Override
  protected void onPause() {
    Log.d("logstick","on pause");
    super.onPause();
    paused=true;

  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Log.d("logstick","on restart");

  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("filelogg","on resume");


    if(Build.VERSION.SDK_INT >= 23){
      // With the permission granted, the folder and file are prepared the same way as in
      // onRequestPermissionsResult, and then the pack count picks the next step.
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        Log.v("logstick", "Permission is granted");
        File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tallatra.maker/.data");

        if (!mediaStorage.exists()) {
          Log.d("filelogg"," file not exists");
          mediaStorage.mkdirs();
        } else {
          Log.d("filelogg", "file exists");

        }
        File contentsfile=new File(mediaStorage.getAbsolutePath()+"/contents.json");

        // Creating the empty-list file here means a first launch counts 0 packs and gets the
        // dialog rather than an error.
        if(!contentsfile.exists()){

          Log.d("filelogg","cntent file not exists");
          try {
            FileOutputStream fos = new FileOutputStream(contentsfile);
            fos.flush();
            fos.close();
            createContentsFile(contentsfile);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (JSONException e) {
            e.printStackTrace();
          }

        }else {
          Log.d("filelogg","cntent file exists");
        }
        // readContents only logs the pack count and returns the raw text; its result does not
        // change the flow.
        readContents(contentsfile);
        Log.d("filelogg","lengthc ontent file"+readContents(contentsfile));
        try {

            // An empty or malformed file throws here, and then the error is shown instead of the
            // dialog or the load.
            int packCount=countStickerPacks(contentsfile);
          if(packCount==0){
            // The progress view is hidden because no load runs while the dialog is up.
            progressView.setVisibility(View.GONE);
            showFirstTimeDialog();
          }
          else {
            // A new task is started on each resume that finds packs; it holds the activity only
            // weakly.
            packLoadTask = new PackLoadTask(this);
            packLoadTask.execute();
          }

        } catch (IOException e) {
          e.printStackTrace();
          showError(e.getMessage());
        } catch (JSONException e) {
          e.printStackTrace();
          showError(e.getMessage());
        }
        Log.d("logstick","loaded");




      }
      else if (!permissionDenied && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        //requesting permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
      }
    }

  }
  /**
   * Fetches the packs and installs each one in doInBackground, then returns a pair whose first is
   * an error message and whose second is the list; each return path sets exactly one of them. The
   * activity is held through a WeakReference so the task does not keep a destroyed activity in
   * memory.
   */
  static class PackLoadTask extends AsyncTask< Void,Void,Pair<String, ArrayList<StickerPack>> > {
    private final WeakReference<EntryActivity> activityRef;
    PackLoadTask(EntryActivity activity) {
      activityRef = new WeakReference<>(activity);

    }

    @Override
    protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
      try {
        // This is null once the activity has been garbage collected, and the task then reports an
        // error instead of touching it.
        Context context = activityRef.get();
        if (context != null) {

          ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
          // An empty fetch becomes an error so openPacks never receives an empty list.
          if (stickerPackList.size() == 0) {
            return new Pair<>("could not find any packs", null);
          }
          for (StickerPack stickerPack : stickerPackList) {
            StickerPackInstaller.install(context, stickerPack);
          }
          Log.d("sizesticker",String.valueOf(stickerPackList.size()));
          return new Pair<>(null, stickerPackList);
        } else {
          return new Pair<>("could not fetch sticker packs", null);
        }
      } catch (Exception e) {
        Log.e("EntryActivity", "error fetching sticker packs", e);
        return new Pair<>(e.getMessage() != null ? e.getMessage() : e.toString(), null);
      }
    }

    @Override
    protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {

       deliverResult(stringListPair);
    }
    /**
     * Runs on the main thread from onPostExecute. If the activity is gone the result is dropped;
     * otherwise a non-null message goes to showError and the list goes to openPacks.
     */
    void deliverResult(Pair<String, ArrayList<StickerPack>> result){
      final  EntryActivity entryActivity=activityRef.get();
      if(entryActivity!=null){
        if(result.first!=null){
          entryActivity.showError(result.first);
        }
        else {
          Log.d("logstick","post ex");

          entryActivity.openPacks(result.second);
        }
      }
    }
  }

  /**
   * Reads the whole file into a buffer sized by available(), decodes it as UTF-8 and parses it
   * only to log the pack count. It returns the raw text, or null when opening or reading fails. A
   * parse failure still returns the text, because text is set before parsing.
   */
  public String  readContents(File file){
    String text=null;
    try{
      FileInputStream fis=new FileInputStream(file);
      byte[] buffer=new byte[fis.available()];
      fis.read(buffer);
      fis.close();
      text=new String(buffer,"UTF-8");
      JSONObject stickerPacksJson=new JSONObject(text);
      JSONArray jsonList=stickerPacksJson.getJSONArray("sticker_packs");
      Log.d("jsonlg"," "+jsonList.length());
      for(int i=0;i<jsonList.length();i++){
        Log.d("jsonlg",".... "+i);

      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return text;
  }
  /**
   * Writes a JSON object with the two store-link fields and an empty sticker_packs array,
   * replacing any content, so countStickerPacks returns 0 afterward.
   */
  public   void  createContentsFile(File file) throws IOException, JSONException {
    JSONObject jsonObject=new JSONObject();
    jsonObject.put("android_play_store_link","https://play.google.com/store/apps/details?id=com.tallatra.maker");
    jsonObject.put("ios_app_store_link","");
    JSONArray jsonArray=new JSONArray();

    jsonObject.put("sticker_packs",jsonArray);

    FileWriter fileWriter=new FileWriter(file);
    fileWriter.write(jsonObject.toString());
    fileWriter.flush();
    fileWriter.close();
    Log.d("filelogg","json file created!!");
  }
  /**
   * Reads and parses the file the same way as readContents but lets failures propagate, so a file
   * without a sticker_packs array throws JSONException. Returns the array's length, e.g. 2 for two
   * pack objects.
   */
  public int countStickerPacks(File file) throws IOException, JSONException {
    FileInputStream fis=new FileInputStream(file);
    byte[] buffer=new byte[fis.available()];
    fis.read(buffer);
    fis.close();
    String  text=new String(buffer,"UTF-8");
    JSONObject stickerPacksJson = new JSONObject(text);
    JSONArray jsonList=stickerPacksJson.getJSONArray("sticker_packs");
    return jsonList.length();
  }
  public  void showFirstTimeDialog(){
    // onResume runs again after the permission answer and after the how-to video; one dialog is
    // enough.
    if(firstTimeDialog!=null && firstTimeDialog.isShowing()){
      return;
    }
    LayoutInflater inflater= LayoutInflater.from(this);
    View view=inflater.inflate(R.layout.fisttime,null);
    // The buttons are given null listeners here and get their real ones after show(), because
    // getButton returns null before the dialog is shown. Those replacement listeners keep the
    // dialog open on a blank name, and setCancelable(false) stops back or outside taps from
    // dismissing it.
    final AlertDialog dialog=new AlertDialog.Builder(this).setView(view)
            .setTitle("ADD YOUR FIRST PACK").setPositiveButton("Create",null)
            .setNegativeButton("Cancel",null).setCancelable(false).create();

    dialog.show();
    firstTimeDialog=dialog;
    final Button  positive=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    Button  negative=dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    final EditText  nameInput=view.findViewById(R.id.editText);
    TextView  howToText=view.findViewById(R.id.htu);
    howToText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the link in any app that handles ACTION_VIEW; onResume runs again on return.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bl3Ehf9KkVU")));
      }
    });
    positive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(EntryActivity.this,MainActivity.class);
        intent.putExtra("pack_name",nameInput.getText().toString());
        intent.putExtra("publisher","Example Publisher");
        // The name is checked after trimming, so "  " shows the field error and keeps the dialog
        // open. The extras are filled before the check, but the intent is only started for a real
        // name, and it carries the untrimmed text.
        if(nameInput.getText().toString().trim().length()==0){
          nameInput.setError("Please add pack name!");
          return;
        }
        else {
          nameInput.setError(null);
          startActivity(intent);
          finish();
        }
      }
    });
    negative.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

          // Cancel finishes this screen without creating a pack.
          finish();
      }
    });

  }


}
