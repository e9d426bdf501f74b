/*
 * Application subclass that, once per process, sets up crash reporting through its superclass and
 * then initializes the app's managers and database helpers, most of them with the application
 * context. It also hands the crash reporter a recipient address and a Bundle of localized texts
 * and an icon for the report email and dialog.
 */
package com.torteren.privacy;

import android.os.Bundle;

import com.telnotra.module.crashreport.CrashReportingApplication;
import com.telnotra.util.LogHelper;
import com.torteren.privacy.business.backup.BackupManager;
import com.torteren.privacy.business.restore.RestoreManager;
import com.torteren.privacy.business.scan.ScanManager;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.ContactUtil;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;

public class ApplicationCore extends CrashReportingApplication {

	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    // The init calls run in this fixed order on the main thread at process start. The
	    // application context is passed because it lives as long as the process, unlike an
	    // activity context.
	    SystemManager.init(getApplicationContext());
	    BackupManager.init();
	    RestoreManager.init();
	    ScanManager.init();
	    ContactManager.init(getApplicationContext());
	    SMSManager.init(getApplicationContext());
	    SmsThreadManager.init(getApplicationContext());
	    CallLogManager.init(getApplicationContext());
	    SmsUtil.init(getApplicationContext());
        CallLogUtil.init(getApplicationContext());
	    ContactUtil.init(getApplicationContext());
	    IntactSMS.init();
        //init IAC log helper
	    LogHelper.init(getApplicationContext(), false);
	}

    @Override
    public String getReportEmail() {
        return getString(R.string.report_email);
    }

    @Override
    public Bundle getCrashResources() {
        // The keys below are the names the crash reporter reads. The subject is formatted with the
        // app name and version name, and the restart button text is set to an empty string rather
        // than left out.
        Bundle result = new Bundle();
        result.putString("RES_EMAIL_SUBJECT",
                getString(R.string.crash_report_email_subject, getAppName(), getVersionName()));
        result.putString("RES_EMAIL_TEXT",
                getString(R.string.crash_report_email_text));
        result.putString("RES_DIALOG_TITLE",
                getString(R.string.crash_report_dialog_title));
        result.putString("RES_DIALOG_TEXT",
                getString(R.string.crash_report_dialog_text));
        result.putString("RES_BUTTON_REPORT",
                getString(R.string.crash_report_btn_report));
        result.putString("RES_BUTTON_CANCEL",
                getString(R.string.crash_report_btn_exit));
        result.putString("RES_BUTTON_RESTART", "");
        result.putInt("RES_DIALOG_ICON", R.drawable.icon);
        return result;
    }
}
