/*
 * Settings screen for the private space that shows the stored space name and links to renaming,
 * password change, notification settings and hint-question setup or change. Rename, password
 * change and the hint-question action each have a row layout and a button that do the same work.
 * Renaming goes through a dialog that writes the name to SharedPreferencesUtils and reads it back
 * into the label. The screen finishes itself on pause, and the back key sends the user to the
 * block list instead.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.password.PrivacySpaceChangePasswordActivity;

import java.lang.reflect.Field;

public class PrivacySpaceSettingActivity extends Activity {

	/**
	 * Label with the private space name. It is filled in onCreate and refreshed after a successful
	 * rename, and handingRename reads it to prefill the dialog.
	 */
	private TextView private_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_setting);

		private_name = (TextView) findViewById(R.id.private_name_txt);
		private_name.setText(SharedPreferencesUtils.getPrivateSpaceName(this));

		LinearLayout renameLayout = (LinearLayout) findViewById(R.id.btn_rename);
		LinearLayout changePwdLayout = (LinearLayout) findViewById(R.id.btn_change_pwd);
		LinearLayout notificationSettingLayout = (LinearLayout) findViewById(R.id.btn_notification);
		LinearLayout changeAnswerLayout = (LinearLayout) findViewById(R.id.btn_change_answer);

		Button renameButton = (Button) findViewById(R.id.button1set);
		Button changePwdButton = (Button) findViewById(R.id.button2set);
		Button changeAnswerButton = (Button) findViewById(R.id.button3set);

		renameButton.setBackgroundResource(android.R.drawable.ic_menu_more);
		changePwdButton.setBackgroundResource(android.R.drawable.ic_menu_more);
		changeAnswerButton.setBackgroundResource(android.R.drawable.ic_menu_more);
		TextView q_txt = (TextView) findViewById(R.id.btn_change_answer_txt);
		// A non-empty stored hint answer means one already exists, so the label offers to change
		// it. An empty answer makes it offer setup instead.
		if (!SharedPreferencesUtils.getPasswordHintAnswer(this).equals(""))
			q_txt.setText(R.string.str_change_pwd_hind);
		else
			q_txt.setText(R.string.str_setup_pwd_hint);

		renameLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				handingRename();
			}
		});
		changePwdLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySpaceSettingActivity.this,
						PrivacySpaceChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		renameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handingRename();
				LogHelper.d("rename", "yes");
			}
		});
		changePwdButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySpaceSettingActivity.this,
						PrivacySpaceChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		
		notificationSettingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySpaceSettingActivity.this,
						PrivacySpaceNotificationActivity.class);
				startActivity(intent);
			}
		});
		
		changeAnswerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the same answer test as the label. With an answer, PasswordHintActivity
				// opens with the "change" string as the extra. Without one,
				// PrivacySpaceSetQuestionActivity opens with the "setup" string. The extra's key
				// is itself a string resource, so the receiving screen must read it with that same
				// key.
				if (!TextUtils.isEmpty(SharedPreferencesUtils.getPasswordHintAnswer(PrivacySpaceSettingActivity.this))) {
					Intent intent = new Intent();
					intent.setClass(PrivacySpaceSettingActivity.this,
							PasswordHintActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(
							getText(R.string.str_myhint_tags).toString(),
							getText(R.string.str_mychange).toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(PrivacySpaceSettingActivity.this,
							PrivacySpaceSetQuestionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(
							getText(R.string.str_myhint_tags).toString(),
							getText(R.string.str_mysetup).toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// Does the same as the changeAnswerLayout listener above, so the row and its button behave
		// identically.
		changeAnswerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(SharedPreferencesUtils.getPasswordHintAnswer(PrivacySpaceSettingActivity.this))) {
					Intent intent = new Intent();
					intent.setClass(PrivacySpaceSettingActivity.this,
							PasswordHintActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(
							getText(R.string.str_myhint_tags).toString(),
							getText(R.string.str_mychange).toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(PrivacySpaceSettingActivity.this,
							PrivacySpaceSetQuestionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(
							getText(R.string.str_myhint_tags).toString(),
							getText(R.string.str_mysetup).toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Finishing on every pause keeps this screen out of the back stack, so returning from any
		// screen it started does not land here again.
		finish();
		LogHelper.d("Privacy Space", "pause ...");
		super.onPause();
	}

	/**
	 * Prefills the dialog with the current label text and puts the cursor at the end. The
	 * reflection helpers decide whether a button click actually closes the dialog.
	 */
	private void handingRename() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		alert.setTitle(getText(R.string.str_my_rename));
		alert.setView(input);
		input.setText(private_name.getText());
		input.setSelection(input.length());

		alert.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = input.getText().toString();
						// An empty name is not saved; clearing the showing flag keeps the dialog
						// open so the user can type again.
						if (TextUtils.isEmpty(name)) {
							keepDialog(dialog);
						} else {
							SharedPreferencesUtils.setPrivateSpaceName(
									PrivacySpaceSettingActivity.this, name);
							// The label is read back from preferences rather than set from the
							// input, so it shows what was actually stored.
							private_name.setText(SharedPreferencesUtils
									.getPrivateSpaceName(PrivacySpaceSettingActivity.this));
							Toast.makeText(PrivacySpaceSettingActivity.this,
									R.string.str_rename_success,
									Toast.LENGTH_SHORT).show();
							// The flag may still be false from an earlier empty-name click.
							// Setting it true lets this click close the dialog.
							distoryDialog(dialog);
						}

					}
				});
		alert.setNegativeButton(R.string.str_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Worked case: OK with empty text leaves the flag false and the dialog
						// stays open. Without restoring the flag here, the following Cancel would
						// not close it either.
						distoryDialog(dialog);
						dialog.cancel();
					}
				});
		alert.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back opens the block list, finishes this screen and returns true to consume the key. All
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, PrivacySpaceBlockListActivity.class);
			startActivity(intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// Clears the dialog's internal showing flag so a button click does not dismiss it.
	private void keepDialog(DialogInterface dialog) {
		try {
			// The field is looked up on the superclass of the dialog's runtime class. If the
			// lookup or the write throws, the trace is printed and the flag stays as it was.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Restores the dialog's internal showing flag so it can be dismissed again.
	private void distoryDialog(DialogInterface dialog) {
		try {
			// Uses the same lookup as keepDialog. Any failure is printed and ignored, which leaves
			// the flag unchanged.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
