/*
 * Settings screen for blocking behaviour. The block-calls dialog writes the ringtone preference
 * through SharedPreferencesUtils and keeps the static index in step with it, so the dialog
 * preselects the current choice. Other rows open the call-back rule, notification and
 * message-choice screens. The response row, the message-choice row and its separator start hidden,
 * and the checkbox or response row toggles the message-choice row.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.block.calllog.CallBackRuleActivity;
import com.torteren.privacy.ui.activity.block.calllog.ChooseMessageActivity;

public class BlockSettingActivity extends Activity {

	private static final String TAG = BlockSettingActivity.class
			.getSimpleName();

	private static final int PICK_UP_AND_HANG_UP = 0;
	private static final int CLOST_RINGTONE = 1;

	/**
	 * Static, so it is shared by every instance and outlives the activity; initSetting resets it
	 * from the stored preference on each onCreate. It is the checked position in the block-calls
	 * dialog, where -1 means none.
	 */
	private static int index = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_setting);

		initSetting();

		clickRuleLayout();

		clickBlockCallLayout();

		clickNotifiLayout();

		Button button = (Button) findViewById(R.id.how_block_btn);

		button.setBackgroundResource(android.R.drawable.ic_menu_more);

		final ImageView img_line = (ImageView) findViewById(R.id.line_thin_choose);
		img_line.setVisibility(View.GONE);

		// Starts gone and is shown or hidden only by the checkbox or the response row.
		final LinearLayout Ly_Choose = (LinearLayout) findViewById(R.id.choose_linearLayout);
		Ly_Choose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LogHelper.d("Choose a message", "yes");

				Intent backupIntent = new Intent(BlockSettingActivity.this,
						ChooseMessageActivity.class);
				startActivityForResult(backupIntent, 0);

			}
		});
		Ly_Choose.setVisibility(View.GONE);

		final CheckBox chbox = (CheckBox) findViewById(R.id._response_contacts_select);
		// Toggles on the row's current visibility rather than on isChecked: GONE becomes VISIBLE
		// and anything else becomes GONE, together with the separator line.
		chbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int v1 = Ly_Choose.getVisibility();
				if (v1 == View.GONE) {
					Ly_Choose.setVisibility(View.VISIBLE);
					img_line.setVisibility(View.VISIBLE);
				} else {
					Ly_Choose.setVisibility(View.GONE);
					img_line.setVisibility(View.GONE);
				}

				LogHelper.d("check box click", "yes");

			}
		});
		final LinearLayout Ly_Response = (LinearLayout) findViewById(R.id.response_linearLayout);
		Ly_Response.setVisibility(View.GONE);
		Ly_Response.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LogHelper.d("Response to caller", "yes");

				// A click on the row flips the checkbox too, then toggles the same two views as a
				// checkbox click does.
				chbox.setChecked(!chbox.isChecked());

				int v1 = Ly_Choose.getVisibility();
				if (v1 == View.GONE) {
					Ly_Choose.setVisibility(View.VISIBLE);
					img_line.setVisibility(View.VISIBLE);
				} else {
					Ly_Choose.setVisibility(View.GONE);
					img_line.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Maps the stored flag to a dialog position: ringtone enabled gives index 1 (CLOST_RINGTONE),
	 * otherwise 0 (PICK_UP_AND_HANG_UP).
	 */
	private void initSetting() {

		if (SharedPreferencesUtils.isBlockCallsRingtoneEnable(this)) {
			index = CLOST_RINGTONE;
			LogHelper.e(TAG, "get CLOST_RINGTONE");
		} else {
			index = PICK_UP_AND_HANG_UP;
			LogHelper.e(TAG, "get PICK_UP_AND_HANG_UP");
		}
	}

	private void clickNotifiLayout() {

		LinearLayout Ly_Notification = (LinearLayout) findViewById(R.id.notification_linearLayout);
		Ly_Notification
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent backupIntent = new Intent(
								BlockSettingActivity.this,
								NotificationActivity.class);
						startActivityForResult(backupIntent, 0);
					}
				});
	}

	private void clickBlockCallLayout() {

		LinearLayout Ly_How_Block = (LinearLayout) findViewById(R.id.how_block_linearLayout);
		Ly_How_Block
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The item order must match the constants, since the click handler
						// switches on the position: position 0 is PICK_UP_AND_HANG_UP and position
						// 1 is CLOST_RINGTONE.
						CharSequence[] items = {
								getText(R.string.str_pickup_and_hangup),
								"Close ringtone" };

						AlertDialog.Builder builder = new AlertDialog.Builder(
								BlockSettingActivity.this);
						builder.setTitle(R.string.str_block_calls);
						builder.setSingleChoiceItems(items, index,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {

										// Picking item 1 stores true for the ringtone flag and
										// sets index to 1, so reopening the dialog checks that
										// item. The dialog closes after either choice.
										switch (item) {
										case PICK_UP_AND_HANG_UP:
											SharedPreferencesUtils
													.enableBlockCallsRingtone(
															BlockSettingActivity.this,
															false);
											index = PICK_UP_AND_HANG_UP;
											LogHelper
													.e(TAG,
															"put PICKUP_AND_HANGUP_FOR_BLACKLIST");
											break;

										case CLOST_RINGTONE:
											SharedPreferencesUtils
													.enableBlockCallsRingtone(
															BlockSettingActivity.this,
															true);
											index = CLOST_RINGTONE;
											LogHelper
													.e(TAG,
															"put CLOSE_RINGTONE_FOR_BLACKLIST");
											break;
										}
										dialog.cancel();
									}

								});

						AlertDialog alert = builder.create();
						alert.show();
					}

				});

	}

	private void clickRuleLayout() {

		LinearLayout Ly_Call_Back = (LinearLayout) findViewById(R.id.call_back_rule_linearLayout);
		Ly_Call_Back
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent backupIntent = new Intent(
								BlockSettingActivity.this,
								CallBackRuleActivity.class);
						// Request code 0 is the same one used by the other screens started from
						// this activity.
						startActivityForResult(backupIntent, 0);
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is not passed to the superclass handler; returning false reports it as
		// unhandled. All other keys go to super.
		if (keyCode == event.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
