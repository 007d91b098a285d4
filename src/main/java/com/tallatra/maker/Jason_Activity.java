/*
 * Lets the user append a new pack entry to a contents.json file kept in a fixed folder on external
 * storage. onCreate reads and parses the file, keeps its sticker_packs array and builds a
 * newline-separated list of pack names; a file that can't be read closes the screen. Each save
 * click appends a pack object built from the typed name and fixed publisher fields, writes the
 * whole object back over the file, then reads the file again into the same fields. stickerPacks is
 * the array held inside contentsJson, so appending to it changes what gets written.
 */
package com.tallatra.maker;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jason_Activity extends AppCompatActivity {
    Button  saveButton;
    /**
     * Holds the whole parsed file; each write and re-read replaces it.
     */
    JSONObject  contentsJson;
    /**
     * After a successful read this is the same array instance as contentsJson's sticker_packs, so
     * entries put here are serialized with contentsJson.
     */
    JSONArray  stickerPacks=new JSONArray();
    String  nameKey="name",defaultVersion="1";

    String  contentsText;
    TextView  packNamesView;
    EditText packNameInput;
    //Creator Config////
    final String  publisherName="Example Publisher";
    final  String  contactEmail="publisher@example.com";
    final  String  playStoreLink="https://play.google.com/store/apps/details?id=com.whats.tallatra";
    final  String  privacyPolicyUrl="https://policy.example/p/privacy-policy.html";
    final  String  blankText=" ";
    final  String  stickersKey="stickers";
    ArrayList<HashMap<String,String>> packEntries;
    String  identifierKey="identifier";
    final String  nameLabelKey="name",publisherKey="publisher";
    final String  trayImageKey="tray_image_file";
    final String  publisherEmailKey="publisher_email";
    final String publisherWebsiteKey="publisher_website";
    final String  privacyPolicyKey="privacy_policy_website";
    final String privacyPolicyWebsiteKey="license_agreement_website";
    /**
     * Built in onCreate from each name preceded by a newline; packs A and B give a newline, A, a
     * newline, B.
     */
    String    packNamesText="";

    /**
     * Reads the whole file as UTF-8 text with one buffer sized by available(); any IOException,
     * including a missing file, returns null.
     */
    public String readContentsJson(){
        String text;
        try {
            File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.StickerMaker Do_Not_Delete/contents.json");
            FileInputStream fileInputStream=new FileInputStream(file);
            byte[] buffer=new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            text=new String(buffer,"UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Log.d("jsonlog"," "+text);
        return  text;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jason_);
        saveButton=findViewById(R.id.button);
        packNamesView=findViewById(R.id.textView);
        packNameInput=findViewById(R.id.editText2);
        packEntries=new ArrayList<HashMap<String, String>>();
        try {

            // A missing file reads as null, and "null" is not an object, so it throws too.
            contentsJson=new JSONObject(String.valueOf(readContentsJson()));
            stickerPacks=contentsJson.getJSONArray("sticker_packs");
            contentsText=contentsJson.toString();
            // Names are gathered after contentsText is set, so an entry without a name throws but
            // leaves contentsText set and the screen open.
            for(int  i=0;i<stickerPacks.length();i++)
            {
                JSONObject  jsonObject=stickerPacks.getJSONObject(i);
                Log.d("sizelog"," "+jsonObject.getString("name"));
                packNamesText=packNamesText+"\n"+jsonObject.getString("name");

            }


        } catch (JSONException e) {
            e.printStackTrace();
            // contentsText is set once the pack array is read; without it, nothing is saved over
            // the file.
            if(contentsText==null){
                Toast.makeText(getApplicationContext(),"contents.json can't be read",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty name skips building an entry, but the file is still rewritten and
                // re-read below.
                if(!packNameInput.getText().toString().equals("")){
                    ////// Creating new entry
                    JSONObject  jsonObject=new JSONObject();
                    // The new identifier is the pack count plus one, as text: with 2 packs it is
                    // "3".
                    int currentSize=stickerPacks.length();
                    JSONArray  stickers=new JSONArray();
                    JSONObject  trayImageObject=new JSONObject();
                    try {
                        trayImageObject.put("image_file","number");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONArray  emojis=new JSONArray();
                    // Two emoji strings are attached to every placeholder sticker.
                    emojis.put(Character.toString((char)0x2615));
                    emojis.put("\ud83d\ude42");

                    JSONObject  stickerObject=new JSONObject();
                    try {
                        stickerObject.put("image_file","number");
                        stickerObject.put("emojis",emojis);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The same sticker object is added five times, so all five stickers serialize
                    // identically.
                    for(int  i=0;i<5;i++)
                    {
                        stickers.put(stickerObject);
                    }

                    // The pack keys are filled from the constants above; the publisher, email,
                    // website and policy values are fixed rather than typed.
                    try {
                        jsonObject.put(identifierKey,String.valueOf(currentSize+1));
                        jsonObject.put(nameLabelKey,packNameInput.getText().toString());
                        jsonObject.put(publisherKey,publisherName);
                        jsonObject.put(trayImageKey,trayImageKey);
                        jsonObject.put(publisherEmailKey,contactEmail);
                        jsonObject.put(publisherWebsiteKey,playStoreLink);
                        jsonObject.put(privacyPolicyKey,privacyPolicyUrl);
                        jsonObject.put(privacyPolicyWebsiteKey,blankText);
                        jsonObject.put(stickersKey,stickers);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Appending here also appends to contentsJson, which is what gets written
                    // next.
                    stickerPacks.put(jsonObject);














                }


                // Writes the whole object back, replacing the file's previous content. A write
                // failure is only logged, and the success toast is then not shown.
                try {
                    FileWriter fr=new FileWriter(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.StickerMaker Do_Not_Delete/contents.json"));
                    fr.write(contentsJson.toString());
                    fr.flush();
                    fr.close();
                  Toast.makeText(getApplicationContext(),"successful",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Re-reading from disk makes the fields match what was saved; if parsing fails,
                // the previous objects stay in place.
                try {
                    contentsJson=new JSONObject(String.valueOf(readContentsJson()));
                    stickerPacks=contentsJson.getJSONArray("sticker_packs");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                contentsText=contentsJson.toString();
                packNamesView.setText(packNamesText);


            }
        });

    }
}
