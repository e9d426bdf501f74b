/*
 * Runs a password change over three screens inside one activity. showStep swaps the layout and
 * wires the keypad again. onKeypadClick edits the field or passes it to onConfirm, which picks the
 * next step from mStep. Step 0 checks the stored password, step 1 keeps the entry in mNewPassword,
 * and step 2 compares against it before saving. Text enters only through the on-screen keypad.
 */
package com.torteren.privacy.ui.activity.password;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.BasePrivacyActivity;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceSettingActivity;

/**
 * 修改密码
 * 三步：输入当前密码，输入新密码，再次输入新密码；一致时保存并回到设置界面
 */
public class PrivacySpaceChangePasswordActivity extends BasePrivacyActivity {

	/**
	 * The index matches mStep: 0 for the current password, 1 for the new one, 2 for the
	 * confirmation.
	 */
	private static final int[] STEP_LAYOUTS = { R.layout.privacy_space_changepassword,
			R.layout.privacy_space_newpassword, R.layout.privacy_space_confirm_newpassword };

	/**
	 * The order makes the index equal the digit, e.g. index 3 is R.id.three, and onKeypadClick
	 * appends that index.
	 */
	private static final int[] DIGIT_BUTTONS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine };

	/**
	 * Always 0, 1 or 2, and set only by showStep.
	 */
	private int mStep;
	/**
	 * The entry kept from step 1 to compare against in step 2.
	 */
	private String mNewPassword;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showStep(0);
	}

	private void showStep(int step) {
		mStep = step;
		// Each step replaces the whole content view, so the field and every button must be found
		// and wired again below.
		setContentView(STEP_LAYOUTS[step]);
		mPassword = (EditText) findViewById(R.id.password);
		// Disabled so the system keyboard cannot edit it; only the keypad changes its text.
		mPassword.setEnabled(false);
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				onKeypadClick(v.getId());
			}
		};
		for (int id : DIGIT_BUTTONS) {
			findViewById(id).setOnClickListener(listener);
		}
		findViewById(R.id.cancel).setOnClickListener(listener);
		findViewById(R.id.error).setOnClickListener(listener);
		// One listener serves every key; onKeypadClick tells the keys apart by view id.
		findViewById(R.id.confirm_button).setOnClickListener(listener);
	}

	private void onKeypadClick(int id) {
		String pass = mPassword.getText().toString();
		if (id == R.id.cancel) {
			// Opens the settings screen; this activity is not finished here.
			startActivity(new Intent(this, PrivacySpaceSettingActivity.class));
		} else if (id == R.id.error) {
			// Backspace: drops the last character, e.g. "123" becomes "12", and leaves an empty
			// field as it is.
			mPassword.setText(pass.length() == 0 ? "" : pass.substring(0, pass.length() - 1));
		} else if (id == R.id.confirm_button) {
			onConfirm(pass);
		} else {
			// Finds the pressed key's index and appends it as text, e.g. R.id.seven appends "7".
			for (int digit = 0; digit < DIGIT_BUTTONS.length; digit++) {
				if (DIGIT_BUTTONS[digit] == id) {
					mPassword.setText(pass + digit);
				}
			}
		}
	}

	private void onConfirm(String pass) {
		// An empty entry is refused at every step.
		if (pass.equals("")) {
			showAlert(R.string.str_pwd_empty);
		} else if (mStep == 0 && !pass.equals(SharedPreferencesUtils.getPassword(this))) {
			mPassword.setText("");
			showAlert(R.string.str_Invalid_password);
		} else if (mStep == 0) {
			showStep(1);
		} else if (mStep == 1) {
			mNewPassword = pass;
			showStep(2);
		} else if (!pass.equals(mNewPassword)) {
			mPassword.setText("");
			showAlert(R.string.str_pwd_not_match);
		} else {
			// The password is saved only after the confirmation matches.
			SharedPreferencesUtils.setPassword(this, pass);
			Toast.makeText(this, R.string.str_pwd_change_success, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, PrivacySpaceSettingActivity.class));
			finish();
		}
	}

	private void showAlert(int messageId) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(messageId);
		build.setPositiveButton(R.string.str_ok, null);
		build.show();
	}
}
