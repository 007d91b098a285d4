/*
 * Shows the bundled privacy.html asset in a WebView under the title Privacy, and finishes the
 * activity when back is pressed.
 */
package com.tallatra.maker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Privacy extends AppCompatActivity {
WebView webView;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView=findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy.html");
        try{
            setTitle("Privacy");
        }catch(Exception e){

        }


    }
}
