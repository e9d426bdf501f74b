/*
 * Activity base that finishes itself on every pause, so leaving it closes it.
 */
package com.torteren.privacy;

import android.app.Activity;

public class BasePrivacyActivity extends Activity {
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
