/*
 * Walks the private-space password screens through their keypad and buttons. The tests cover
 * setting a password in two entries, adding or skipping a hint question, unlocking and recovering
 * the password through the hint, and changing the name, hint and password from the settings
 * screen. Screens tell each other their mode in the "Hint_Tags" extra ("OK", "forgot", "setup",
 * "change"). The tests follow each screen's next started intent by hand instead of letting it
 * launch, and read stored values back through SharedPreferencesUtils.
 */
package com.torteren.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.ui.activity.password.PrivacySpaceActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceChangePasswordActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceComfirmPasswordActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;
import com.torteren.privacy.ui.activity.privatespace.PasswordFindOkActivity;
import com.torteren.privacy.ui.activity.privatespace.PasswordHintActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceNotificationActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceSetQuestionActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class PasswordTest {

	/**
	 * Keypad button ids indexed by digit value, so DIGITS[7] is R.id.seven.
	 */
	private static final int[] DIGITS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine };

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the screen with an optional "Hint_Tags" extra, runs it through setup and idles, so
	 * work posted during start-up is done before the test touches its views.
	 */
	private static <T extends Activity> T launch(Class<T> screen, String hintTag) {
		Intent intent = new Intent(context(), screen);
		if (hintTag != null) {
			intent.putExtra("Hint_Tags", hintTag);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Phone.idle();
		return activity;
	}

	/** Types digits on the keypad, then presses confirm. */
	private static void enter(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			// digit - '0' maps '0'..'9' to 0..9, and any other character would fall outside the
			// array, so callers pass digits only; an empty string just presses confirm.
			activity.findViewById(DIGITS[digit - '0']).performClick();
		}
		activity.findViewById(R.id.confirm_button).performClick();
		Phone.idle();
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the next intent the activity started, so two calls check two successive launches.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aPasswordIsSetWithTwoMatchingEntriesAndStoredEncrypted() {
		PrivacySpaceActivity first = launch(PrivacySpaceActivity.class, null);
		enter(first, "");
		assertEquals("The password cannot be empty.", Ui.dialogMessage());
		// R.id.error removes the last digit: one, two, nine, then error leaves "12", and three
		// makes "123".
		for (int id : new int[] { R.id.one, R.id.two, R.id.nine, R.id.error, R.id.three }) {
			first.findViewById(id).performClick();
		}
		assertEquals("123", shown(first, R.id.password));
		// Cancel starts PrivacyManagerActivity but keeps the typed digits, so entering "4" next
		// submits "1234", which the confirm screen must then match.
		first.findViewById(R.id.cancel).performClick();
		assertEquals(PrivacyManagerActivity.class.getName(), started(first));
		enter(first, "4");
		assertEquals(PrivacySpaceComfirmPasswordActivity.class.getName(), started(first));
		assertTrue(first.isFinishing());

		PrivacySpaceComfirmPasswordActivity confirm = launch(PrivacySpaceComfirmPasswordActivity.class, null);
		enter(confirm, "1235");
		// A mismatch shows a dialog, clears the field and stores nothing; the password is saved
		// only when the second entry matches.
		assertEquals("The passwords do not match.", Ui.dialogMessage());
		assertEquals("", shown(confirm, R.id.password));
		assertEquals("", SharedPreferencesUtils.getPassword(context()));
		enter(confirm, "1234");
		assertEquals("1234", SharedPreferencesUtils.getPassword(context()));
		// getPassword returns "1234" while the raw "pwd" value in "privacyManagerConfig" differs
		// from it, so code reading that preference directly sees only the stored form.
		assertNotEquals("1234", context().getSharedPreferences("privacyManagerConfig", 0).getString("pwd", ""));
		Intent question = shadowOf(confirm).getNextStartedActivity();
		assertEquals(PrivacySpaceSetQuestionActivity.class.getName(), question.getComponent().getClassName());
		// "OK" tells the question screen that it follows a newly set password; from settings the
		// same screen is opened with "setup".
		assertEquals("OK", question.getStringExtra("Hint_Tags"));
	}

	@Test
	public void theHintQuestionIsStoredOrSkipped() {
		PrivacySpaceSetQuestionActivity set = launch(PrivacySpaceSetQuestionActivity.class, "OK");
		set.findViewById(R.id.set_answer).performClick();
		assertEquals("Please fill in the question and the answer.", Ui.dialogMessage());
		((EditText) set.findViewById(R.id.question)).setText("Pet?");
		((EditText) set.findViewById(R.id.anwser)).setText("Rex");
		// ans_max_len2 shows the answer's current length: "Rex" has 3 characters.
		assertEquals("3", shown(set, R.id.ans_max_len2));
		set.findViewById(R.id.set_answer).performClick();
		assertEquals("Pet?", SharedPreferencesUtils.getPasswordHintQuestion(context()));
		assertEquals("Rex", SharedPreferencesUtils.getPasswordHintAnswer(context()));
		assertEquals(PrivacySpaceBlockListActivity.class.getName(), started(set));

		set = launch(PrivacySpaceSetQuestionActivity.class, "OK");
		// In "OK" mode back asks whether to skip the question, and the negative button skips it
		// and still opens the private-space list.
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PrivacySpaceBlockListActivity.class.getName(), started(set));
	}

	@Test
	public void theRightPasswordOpensThePrivateSpaceAndTheHintGivesItBack() {
		SharedPreferencesUtils.setPassword(context(), "1234");
		PrivacySpaceSecondEnterActivity enter = launch(PrivacySpaceSecondEnterActivity.class, null);
		// The forgot-password link is hidden here, before any hint question is stored; it is used
		// further down once a question and answer exist.
		assertEquals(View.GONE, enter.findViewById(R.id.pwd_error_link).getVisibility());
		enter(enter, "");
		assertEquals("Please enter the password.", Ui.dialogMessage());
		enter(enter, "9999");
		assertEquals("Invalid password", shown(enter, R.id.pwd_tips));
		// A wrong password turns the tip red (ARGB 0xFFFF0000) and opens a dialog; confirming that
		// dialog resets the tip text and clears the field.
		assertEquals(0xFFFF0000, ((TextView) enter.findViewById(R.id.pwd_tips)).getCurrentTextColor());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Enter the password", shown(enter, R.id.pwd_tips));
		assertEquals("", shown(enter, R.id.password));
		enter(enter, "1234");
		assertEquals(PrivacySpaceBlockListActivity.class.getName(), started(enter));

		SharedPreferencesUtils.setPasswordHintQuestion(context(), "Pet?");
		SharedPreferencesUtils.setPasswordHintAnswer(context(), "Rex");
		enter = launch(PrivacySpaceSecondEnterActivity.class, null);
		enter.findViewById(R.id.pwd_error_link).performClick();
		Intent hintIntent = shadowOf(enter).getNextStartedActivity();
		// In "forgot" mode the hint screen shows the stored question and hides its tips line, and
		// the answer is typed into R.id.question.
		assertEquals("forgot", hintIntent.getStringExtra("Hint_Tags"));
		PasswordHintActivity hint = Robolectric.buildActivity(PasswordHintActivity.class, hintIntent).setup().get();
		assertEquals("Pet?", shown(hint, R.id.pwd_q_txt));
		assertEquals(View.GONE, hint.findViewById(R.id.pwd_q_tips).getVisibility());
		((EditText) hint.findViewById(R.id.question)).setText("Max");
		hint.findViewById(R.id.set_answer).performClick();
		assertEquals("The answer is wrong.", Ui.dialogMessage());
		((EditText) hint.findViewById(R.id.question)).setText("Rex");
		hint.findViewById(R.id.set_answer).performClick();
		// After the right answer the next screen shows the stored password, and its OK button
		// leads back to the password entry screen.
		assertEquals(PasswordFindOkActivity.class.getName(), started(hint));

		PasswordFindOkActivity found = launch(PasswordFindOkActivity.class, null);
		assertEquals("1234", shown(found, R.id.pwd_ok_pwd));
		found.findViewById(R.id.ok_answer).performClick();
		assertEquals(PrivacySpaceSecondEnterActivity.class.getName(), started(found));
	}

	@Test
	public void settingsRenameAndChangeThePasswordAndTheHint() {
		SharedPreferencesUtils.setPassword(context(), "1234");
		PrivacySpaceSettingActivity settings = launch(PrivacySpaceSettingActivity.class, null);
		assertEquals("Private Space", shown(settings, R.id.private_name_txt));
		settings.findViewById(R.id.btn_rename).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(rename.isShowing());
		((EditText) shadowOf(rename).getView()).setText("Vault");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("Vault", shown(settings, R.id.private_name_txt));
		assertEquals("Vault", SharedPreferencesUtils.getPrivateSpaceName(context()));
		assertEquals("Renamed", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.btn_change_answer).performClick();
		Intent setup = shadowOf(settings).getNextStartedActivity();
		assertEquals(PrivacySpaceSetQuestionActivity.class.getName(), setup.getComponent().getClassName());
		// "setup" opens the question screen directly to replace the hint, while "change" below
		// first asks for the current answer.
		assertEquals("setup", setup.getStringExtra("Hint_Tags"));
		SharedPreferencesUtils.setPasswordHintAnswer(context(), "Rex");
		settings.findViewById(R.id.button3set).performClick();
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals("change", change.getStringExtra("Hint_Tags"));
		PasswordHintActivity hint = Robolectric.buildActivity(PasswordHintActivity.class, change).setup().get();
		((EditText) hint.findViewById(R.id.question)).setText("Rex");
		hint.findViewById(R.id.set_answer).performClick();
		// The right answer forwards to the question screen in "setup" mode, and back from that
		// mode returns to settings without asking to skip.
		assertEquals("setup", shadowOf(hint).getNextStartedActivity().getStringExtra("Hint_Tags"));
		PrivacySpaceSetQuestionActivity set = launch(PrivacySpaceSetQuestionActivity.class, "setup");
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PrivacySpaceSettingActivity.class.getName(), started(set));

		settings = launch(PrivacySpaceSettingActivity.class, null);
		settings.findViewById(R.id.btn_notification).performClick();
		assertEquals(PrivacySpaceNotificationActivity.class.getName(), started(settings));
		settings.findViewById(R.id.btn_change_pwd).performClick();
		assertEquals(PrivacySpaceChangePasswordActivity.class.getName(), started(settings));

		// Each enter is one step: first the current password ("1111" rejected, "1234" accepted),
		// then the new one ("" rejected, "5678"), then its repeat. The mismatch "5679" keeps
		// "1234" stored and stays at the repeat step, so the next "5678" completes the change.
		PrivacySpaceChangePasswordActivity pwd = launch(PrivacySpaceChangePasswordActivity.class, null);
		enter(pwd, "1111");
		assertEquals("Invalid password", Ui.dialogMessage());
		enter(pwd, "1234");
		enter(pwd, "");
		assertEquals("The password cannot be empty.", Ui.dialogMessage());
		enter(pwd, "5678");
		enter(pwd, "5679");
		assertEquals("The passwords do not match.", Ui.dialogMessage());
		assertEquals("1234", SharedPreferencesUtils.getPassword(context()));
		enter(pwd, "5678");
		assertEquals("5678", SharedPreferencesUtils.getPassword(context()));
		assertEquals(PrivacySpaceSettingActivity.class.getName(), started(pwd));
	}

	@Test
	public void notificationSettingsAreStoredAndThePickedRingtoneKept() {
		ActivityController<PrivacySpaceNotificationActivity> controller = Robolectric
				.buildActivity(PrivacySpaceNotificationActivity.class).setup();
		PrivacySpaceNotificationActivity notification = controller.get();
		// The custom-text button stays hidden until btn_D turns private notifications on.
		assertEquals(View.GONE, notification.findViewById(R.id.btn_C).getVisibility());

		notification.findViewById(R.id.btn_D).performClick();
		assertTrue(SharedPreferencesUtils.isPrivateNotifyEnable(context()));
		assertEquals(View.VISIBLE, notification.findViewById(R.id.btn_C).getVisibility());
		notification.findViewById(R.id.btn_V).performClick();
		assertTrue(SharedPreferencesUtils.isPrivateVibrateEnable(context()));
		notification.findViewById(R.id.btn_C).performClick();
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(text).getView()).setText("Knock knock");
		text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("Knock knock", SharedPreferencesUtils.getAlertText(context()));

		notification.findViewById(R.id.btn_R).performClick();
		Intent picker = shadowOf(notification).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		controller.pause();
		// The screen must survive a pause while the ringtone picker it opened is showing.
		assertFalse(notification.isFinishing());
		Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
				Uri.parse("content://media/internal/audio/media/7"));
		shadowOf(notification).receiveResult(picker, Activity.RESULT_OK, picked);
		// The picked ringtone URI is stored as its string form and read back unchanged.
		assertEquals("content://media/internal/audio/media/7", SharedPreferencesUtils.getPrivateRingtone(context()));
		controller.resume().pause();
		// A later pause, with no picker open, finishes the screen.
		assertTrue(notification.isFinishing());
	}
}
