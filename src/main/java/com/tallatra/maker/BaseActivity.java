/*
 * Makes the toolbar's up arrow act like the back button for every subclass.
 */
package com.tallatra.maker;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
