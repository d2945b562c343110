package com.brinerex.forphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: shows the splash and opens MainActivity; MainApplication finishes it once the
 * settings are loaded.
 */
public class SPlashActivity extends Activity {
    /**
     * Set in onCreate. Cleared in onDestroy only while it still points here, so an older splash
     * being destroyed cannot clear a newer one.
     */
    private static SPlashActivity instance;

    public static SPlashActivity get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
