/*
 * Builds a dialog that cannot be cancelled from the crash resources Bundle of the running
 * CrashReportingApplication and shows the stack trace passed in under EXTRA_TRACE. Each button is
 * added only when its text is not empty. Every button click finishes this activity. Report first
 * hands a mailto intent to a chooser. Cancel then kills the process. Restart first starts the
 * package's launch activity.
 */
package com.telnotra.module.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

/**
 * The crash dialog, with the application's texts and icon: report mails the stack trace to the
 * application's report address, cancel ends the app, restart opens it again. A button whose text
 * is empty is not shown.
 */
public class CrashReportActivity extends Activity {

	/**
	 * Key under which CrashReportingApplication puts the printed trace; both sides must use this
	 * constant.
	 */
	static final String EXTRA_TRACE = "trace";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast holds only when the app's Application class extends CrashReportingApplication;
		// otherwise it throws ClassCastException here.
		final CrashReportingApplication application = (CrashReportingApplication) getApplication();
		final Bundle res = application.getCrashResources();
		// Null when the activity is started without the extra; the concatenation in the report
		// body then appends the text "null".
		final String trace = getIntent().getStringExtra(EXTRA_TRACE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString("RES_DIALOG_TITLE"));
		builder.setMessage(res.getString("RES_DIALOG_TEXT"));
		builder.setIcon(res.getInt("RES_DIALOG_ICON"));
		// Back presses and outside touches cannot dismiss the dialog, so it closes only through
		// one of the buttons added below.
		builder.setCancelable(false);
		if (!TextUtils.isEmpty(res.getString("RES_BUTTON_REPORT"))) {
			builder.setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The address comes from the subclass's getReportEmail; ACTION_SENDTO with a
					// mailto URI limits the choice to apps handling that scheme.
					Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + application.getReportEmail()));
					mail.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
					// The configured lead-in text is followed directly by the trace, with no
					// separator added here.
					mail.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + trace);
					startActivity(Intent.createChooser(mail, res.getString("RES_BUTTON_REPORT")));
					finish();
				}
			});
		}
		if (!TextUtils.isEmpty(res.getString("RES_BUTTON_CANCEL"))) {
			builder.setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					// finish alone would leave the process running; killing it after finish ends
					// the whole app.
					Process.killProcess(Process.myPid());
				}
			});
		}
		if (!TextUtils.isEmpty(res.getString("RES_BUTTON_RESTART"))) {
			builder.setNeutralButton(res.getString("RES_BUTTON_RESTART"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The launch intent of this package's main activity is started before finish,
					// so the app comes back instead of just closing.
					startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
					finish();
				}
			});
		}
		builder.show();
	}
}
