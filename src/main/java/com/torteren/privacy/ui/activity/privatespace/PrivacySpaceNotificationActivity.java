/*
 * Lets the user set how the private space notifies: whether notifications are on, whether they
 * vibrate, the alert text, and the notification ringtone. Each choice is stored at once through
 * SharedPreferencesUtils. onCreate reads the stored settings into the checkboxes and rows, then
 * wires each row, checkbox and button so that it updates both the screen and the stored value. The
 * ringtone rows open the system ringtone picker with mPicking set, so onPause keeps the screen
 * alive until onActivityResult stores the picked tone and clears the flag. Any other pause, and
 * the back key, end the screen; back first reopens PrivacySpaceSettingActivity.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;

import java.io.File;

public class PrivacySpaceNotificationActivity extends Activity {

    /**
     * Request code passed to startActivityForResult when the ringtone picker is opened.
     */
    private static final int Notification = 2;
    /**
     * Folder under external storage that isFile must find or create before the ringtone picker
     * opens; if it can be neither found nor made, the ringtone buttons do nothing.
     */
    private static final String FileNotification = Environment.getExternalStorageDirectory() + "/music/notifications";
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * Last URI returned by the ringtone picker; assigned only in onActivityResult.
     */
    private Uri uri;
    /**
     * True while the ringtone picker is open: this screen then stays, to receive the picked tone.
     */
    private boolean mPicking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_setting_notification);

        ImageView img1 = (ImageView) findViewById(R.id.line_thin_alert);
        ImageView img2 = (ImageView) findViewById(R.id.line_thin2);
        CheckBox c1 = (CheckBox) findViewById(R.id.C_1);
        CheckBox c2 = (CheckBox) findViewById(R.id.C_2);
        TextView alerttext = (TextView) findViewById(R.id.alert_text);
        // Shows the saved alert text; the dialogs opened by btn_c and b1 take their starting text
        // from this view.
        alerttext.setText(SharedPreferencesUtils.getAlertText(this));
        LinearLayout btn_d = (LinearLayout) findViewById(R.id.btn_D);
        LinearLayout btn_c = (LinearLayout) findViewById(R.id.btn_C);
        LinearLayout btn_r = (LinearLayout) findViewById(R.id.btn_R);

        // Display alert line
        if (SharedPreferencesUtils.isPrivateNotifyEnable(this)) {
            btn_c.setVisibility(View.VISIBLE);
            c1.setChecked(true);
        } else {
            // When notifications are off, the alert-text row and its two divider lines are hidden;
            // from here on the click handlers use btn_c's visibility as the on/off state.
            img1.setVisibility(View.GONE);
            btn_c.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            c1.setChecked(false);
        }
        if (SharedPreferencesUtils.isPrivateVibrateEnable(this)) {
            c2.setChecked(true);
        } else {
            c2.setChecked(false);
        }

        LinearLayout btn_v = (LinearLayout) findViewById(R.id.btn_V);
        Button b1 = (Button) findViewById(R.id.buttonset1);
        Button b2 = (Button) findViewById(R.id.buttonset2);

        // Both buttons use the platform "more" icon as their background.
        b1.setBackgroundResource(android.R.drawable.ic_menu_more);
        b2.setBackgroundResource(android.R.drawable.ic_menu_more);

        /* Set status notification */
        btn_d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the checkbox for a tap on the row; the branch below is chosen by btn_c's
                // visibility, which onCreate set to match the stored flag.
                c1.setChecked(!c1.isChecked());
                if (btn_c.getVisibility() == View.GONE) {
                    img1.setVisibility(View.VISIBLE);
                    btn_c.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    SharedPreferencesUtils.enablePrivateNotify(
                            PrivacySpaceNotificationActivity.this, true);
                } else {
                    img1.setVisibility(View.GONE);
                    btn_c.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    SharedPreferencesUtils.enablePrivateNotify(
                            PrivacySpaceNotificationActivity.this, false);
                }

            }
        });

        /* Set status notification */
        c1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox has already toggled itself on this click, so only the alert row and
                // the stored flag change here, again chosen by btn_c's visibility.
                if (btn_c.getVisibility() == View.GONE) {
                    img1.setVisibility(View.VISIBLE);
                    btn_c.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    SharedPreferencesUtils.enablePrivateNotify(
                            PrivacySpaceNotificationActivity.this, true);

                } else {
                    img1.setVisibility(View.GONE);
                    btn_c.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    SharedPreferencesUtils.enablePrivateNotify(
                            PrivacySpaceNotificationActivity.this, false);

                }

            }
        });

        /* Set vibrate mode */
        c2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The checkbox has already toggled when this listener runs, so its new state is
                // stored as it is.
                if (c2.isChecked()) {
                    SharedPreferencesUtils.enablePrivateVibrate(
                            PrivacySpaceNotificationActivity.this, true);
                } else {
                    SharedPreferencesUtils.enablePrivateVibrate(
                            PrivacySpaceNotificationActivity.this, false);

                }

            }
        });

        /* Set alert text */
        btn_c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edits the alert text in a dialog prefilled with the current text and the cursor
                // at its end; OK stores the text and shows it as read back from preferences,
                // Cancel leaves it unchanged.
                AlertDialog.Builder alert = new AlertDialog.Builder(PrivacySpaceNotificationActivity.this);
                final EditText input = new EditText(PrivacySpaceNotificationActivity.this);
                alert.setTitle(getString(R.string.str_alert_text_txt));
                input.setText(alerttext.getText());
                input.setSelection(input.length());
                alert.setView(input);
                alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferencesUtils.setAlertText(PrivacySpaceNotificationActivity.this,
                                input.getText().toString());
                        alerttext.setText(SharedPreferencesUtils
                                .getAlertText(PrivacySpaceNotificationActivity.this));
                    }
                });
                alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                    }
                });
                alert.show();
            }
        });

        /* action for vibrate button */
        btn_v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A tap on the vibrate row flips the checkbox by hand and then stores its new
                // state.
                c2.setChecked(!c2.isChecked());
                if (c2.isChecked()) {
                    SharedPreferencesUtils.enablePrivateVibrate(
                            PrivacySpaceNotificationActivity.this, true);
                } else {
                    SharedPreferencesUtils.enablePrivateVibrate(
                            PrivacySpaceNotificationActivity.this, false);
                }
            }
        });

        btn_r.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Makes sure the notifications folder exists first; if it cannot be found or made,
                // the picker is not opened.
                if (isFile(FileNotification)) {

                    Intent intent = new Intent(
                            RingtoneManager.ACTION_RINGTONE_PICKER);

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            RingtoneManager.TYPE_NOTIFICATION);
                    // The stored tone string is parsed back into a Uri; the text "null" is what
                    // onActivityResult stores for a silent choice, so in that case the picker gets
                    // no existing tone.
                    Uri uri = Uri.parse(SharedPreferencesUtils
                            .getPrivateRingtone(PrivacySpaceNotificationActivity.this));
                    LogHelper.d(uri + "", "***");

                    if (uri.toString().equals("null")) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                    }
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                            R.string.str_ringtones);
                    // Must be set before the picker starts: opening it pauses this activity, and
                    // without the flag onPause would finish the screen before the result comes
                    // back.
                    mPicking = true;
                    startActivityForResult(intent, Notification);
                }
            }
        });

        // Opens the same alert-text dialog as btn_c.
        b1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(PrivacySpaceNotificationActivity.this);
                final EditText input = new EditText(PrivacySpaceNotificationActivity.this);
                alert.setTitle(getString(R.string.str_alert_text_txt));
                input.setText(alerttext.getText());
                input.setSelection(input.length());

                alert.setView(input);
                alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SharedPreferencesUtils.setAlertText(PrivacySpaceNotificationActivity.this,
                                input.getText().toString());
                        alerttext.setText(SharedPreferencesUtils
                                .getAlertText(PrivacySpaceNotificationActivity.this));
                    }
                });

                alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }

                });

                alert.show();

            }
        });
        // Opens the ringtone picker in the same way as btn_r.
        b2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isFile(FileNotification)) {

                    Intent intent = new Intent(
                            RingtoneManager.ACTION_RINGTONE_PICKER);

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            RingtoneManager.TYPE_NOTIFICATION);

                    Uri uri = Uri.parse(SharedPreferencesUtils
                            .getPrivateRingtone(PrivacySpaceNotificationActivity.this));

                    LogHelper.d(uri + "", "***");

                    if (uri.toString().equals("null")) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

                    }

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                            R.string.str_ringtones);

                    mPicking = true;
                    startActivityForResult(intent, Notification);

                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Every pause but the one for the ringtone picker finishes this activity, so it is never
        // left in the back stack.
        if (!mPicking) {
            finish();
        }
        LogHelper.d("Privacy Space", "pause ...");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens PrivacySpaceSettingActivity as a new activity and finishes this one;
        // returning true stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, PrivacySpaceSettingActivity.class);
            startActivity(intent);
            PrivacySpaceNotificationActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, so the next pause finishes the screen again whether the picker was
        // confirmed or cancelled.
        mPicking = false;

        // A cancel leaves the stored ringtone unchanged.
        if (resultCode != RESULT_OK) {
            LogHelper.d("cancel", YES);
        } else {
            LogHelper.d("ok", YES);
            // A null picked URI (the silent choice) is stored as the text "null", which the
            // ringtone buttons check for when they reopen the picker.
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null) {
                SharedPreferencesUtils.setPrivateRingtone(PrivacySpaceNotificationActivity.this,
                        "null");
            } else {
                SharedPreferencesUtils.setPrivateRingtone(PrivacySpaceNotificationActivity.this,
                        uri.toString());
            }
            LogHelper.d("uri" + uri, YES);
        }
    }

    /**
     * Returns true if path already exists, which holds for a plain file as well, or if mkdirs
     * creates it together with any missing parents; otherwise returns false.
     */
    private boolean isFile(String path) {
        File f = new File(path);
        boolean b = false;
        if (f.exists()) {
            b = true;
        } else if (f.mkdirs()) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }
}
