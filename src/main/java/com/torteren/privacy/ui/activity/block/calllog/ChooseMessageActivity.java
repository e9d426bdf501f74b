package com.torteren.privacy.ui.activity.block.calllog;

import android.app.Activity;

/**
 * Where the reply SMS for blocked callers would be chosen. Its row on the block settings screen is
 * hidden and nothing gives it data, so it shows nothing.
 */
public class ChooseMessageActivity extends Activity {
}
