/*
 * Settings screen for whether a blocked call raises a notification, and whether a blocked SMS
 * raises a notification and vibrates, stored through SharedPreferencesUtils. Each setting has two
 * entry points, a button and a whole row, and both open the same kind of checkbox dialog. Each
 * dialog reads the stored values when it opens and toggles a local copy on every checkbox click.
 * The values are written only when OK is pressed; Cancel just closes the dialog, so nothing is
 * stored.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        Button howblockbtn1 = (Button) findViewById(R.id.add_btn11);
        // Uses the platform's "more" menu icon as the button image.
        howblockbtn1.setBackgroundResource(android.R.drawable.ic_menu_more);

        Button howblockbtn2 = (Button) findViewById(R.id.add_btn12);
        howblockbtn2.setBackgroundResource(android.R.drawable.ic_menu_more);

        howblockbtn1.setOnClickListener(new View.OnClickListener() {
            // Kept as a field of the listener rather than a local because the inner dialog
            // callbacks reassign it, and a captured local would have to be final.
            Boolean isDisplay = false;
            // One-element checked-state array for the single checkbox; the dialog reads it as the
            // initial state.
            boolean flags[] = new boolean[1];

            @Override
            public void onClick(View v) {
                LogHelper.d("when a call is blocked", "yes");
                final CharSequence[] items = new CharSequence[1];
                items[0] = getText(R.string.str_blockcall_notifi_display);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NotificationActivity.this);
                builder.setTitle(R.string.str_call_blocked);

                // Reloaded on every open, so an unsaved toggle from a dialog that was cancelled
                // earlier does not carry over.
                isDisplay = SharedPreferencesUtils
                                .isCallBlockedNotifyEnable(NotificationActivity.this);
                flags[0] = isDisplay;
                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int item, boolean ischecked) {
                                LogHelper.d("Display check", "click");
                                // Flips the stored copy instead of using ischecked. Each click
                                // flips the box once, so both stay equal as long as the copy
                                // started from the stored value. For example, stored true and one
                                // click gives false.
                                isDisplay = !isDisplay;
                            }
                        });

                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // Writes the toggled value only when OK is pressed.
                                SharedPreferencesUtils.enableCallBlockedNotify(
                                        NotificationActivity.this, isDisplay);
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Cancel leaves the preference as it was, since nothing was
                                // written.
                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        howblockbtn2.setOnClickListener(new View.OnClickListener() {
            // Index 0 is the SMS notification setting and index 1 the vibrate setting, matching
            // the order of items below.
            boolean isItemSelect[] = new boolean[2];

            @Override
            public void onClick(View v) {
                LogHelper.d("When a SMS is blocked", "yes");
                final CharSequence[] items = new CharSequence[2];
                items[0] = getText(R.string.str_blocksms_notifi_display);
                items[1] = getText(R.string.str_seeting_vibrate);

                // Fresh array on each open, filled from the stored values, so the dialog never
                // shows a stale check state.
                boolean[] flags = new boolean[2];
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NotificationActivity.this);
                builder.setTitle(R.string.str_sms_blocked);
                isItemSelect[0] = SharedPreferencesUtils
                                .isSmsBlockedNotifyEnable(NotificationActivity.this);
                isItemSelect[1] = SharedPreferencesUtils
                                .isSmsBlockedVibrateEnable(NotificationActivity.this);
                for (int i = 0; i < 2; i++) {
                    flags[i] = isItemSelect[i];
                }

                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int item, boolean ischecked) {
                                LogHelper.d("select :" + item, "yes");
                                // The clicked position chooses which setting flips; tapping the
                                // vibrate entry, position 1, flips only isItemSelect[1].
                                isItemSelect[item] = !isItemSelect[item];

                            }
                        });
                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // Saves both settings on OK and keeps the boolean each setter
                                // returns in the listener's copy.
                                isItemSelect[0] = SharedPreferencesUtils
                                        .enableSmsBlockedNotify(
                                                NotificationActivity.this,
                                                isItemSelect[0]);
                                isItemSelect[1] = SharedPreferencesUtils
                                        .enableSmsBlockedVibrate(
                                                NotificationActivity.this,
                                                isItemSelect[1]);
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Cancel discards the toggles; the next open reloads both values
                                // from storage.
                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Tapping the whole call-blocking row opens the same dialog as add_btn11. On OK it also
        // stores the setter's return value back into isDisplay.
        LinearLayout Ly_Call_Block = (LinearLayout) findViewById(R.id.call_block_linearLayout);
        Ly_Call_Block.setOnClickListener(new LinearLayout.OnClickListener() {
            Boolean isDisplay = false;
            boolean flags[] = new boolean[1];

            @Override
            public void onClick(View v) {
                LogHelper.d("when a call is blocked", "yes");
                final CharSequence[] items = new CharSequence[1];
                items[0] = getText(R.string.str_blockcall_notifi_display);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NotificationActivity.this);
                builder.setTitle(R.string.str_call_blocked);

                isDisplay = SharedPreferencesUtils
                                .isCallBlockedNotifyEnable(NotificationActivity.this);
                // The dialog opens with the checkbox showing the stored setting.
                flags[0] = isDisplay;
                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int item, boolean ischecked) {
                                LogHelper.d("Display check", "click");
                                isDisplay = !isDisplay;
                            }
                        });

                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // Persists the choice and replaces the local copy with the
                                // setter's return value.
                                isDisplay = SharedPreferencesUtils
                                        .enableCallBlockedNotify(
                                                NotificationActivity.this,
                                                isDisplay);
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Tapping the whole SMS-blocking row opens the same two-setting dialog as add_btn12, with
        // its own copy of the two flags.
        LinearLayout Ly_SMS_Block = (LinearLayout) findViewById(R.id.sms_block_linearLayout);
        Ly_SMS_Block.setOnClickListener(new LinearLayout.OnClickListener() {
            boolean isItemSelect[] = new boolean[2];

            @Override
            public void onClick(View v) {
                LogHelper.d("When a SMS is blocked", "yes");
                final CharSequence[] items = new CharSequence[2];
                items[0] = getText(R.string.str_blocksms_notifi_display);
                items[1] = getText(R.string.str_seeting_vibrate);

                boolean[] flags = new boolean[2];
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NotificationActivity.this);
                builder.setTitle(R.string.str_sms_blocked);
                isItemSelect[0] = SharedPreferencesUtils
                                .isSmsBlockedNotifyEnable(NotificationActivity.this);
                isItemSelect[1] = SharedPreferencesUtils
                                .isSmsBlockedVibrateEnable(NotificationActivity.this);
                for (int i = 0; i < 2; i++) {
                    flags[i] = isItemSelect[i];
                }

                // Each click flips the matching entry, so positions 0 and 1 stay tied to the
                // notification and vibrate settings.
                builder.setMultiChoiceItems(items, flags,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int item, boolean ischecked) {
                                LogHelper.d("select :" + item, "yes");
                                isItemSelect[item] = !isItemSelect[item];

                            }
                        });
                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // Stores both values on OK, in the same order as the button path.
                                isItemSelect[0] = SharedPreferencesUtils
                                        .enableSmsBlockedNotify(
                                                NotificationActivity.this,
                                                isItemSelect[0]);
                                isItemSelect[1] = SharedPreferencesUtils
                                        .enableSmsBlockedVibrate(
                                                NotificationActivity.this,
                                                isItemSelect[1]);
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
    }

}
