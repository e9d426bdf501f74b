/*
 * Lets the user tick any of contacts, SMS and call logs and writes the chosen types to the SD card
 * in the background. Tapping a row toggles its checkbox and a matching boolean flag. The start
 * button checks the card and the selection, asks for confirmation when an earlier backup exists,
 * and then runs BackupTask, which reads the flags on a worker thread. On success, recordBackupDate
 * stores the timestamps before initSelect clears the flags, because the timestamps depend on those
 * flags.
 */
package com.torteren.privacy.ui.activity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnotra.util.DateUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.telnotra.util.sdcard.SdcardUtil;
import com.torteren.privacy.R;
import com.torteren.privacy.business.backup.BackupManager;
import com.torteren.privacy.business.storage.StorageManager;

import java.io.File;

public class BackupToLocalActivity extends Activity{
	

	private static final String TAG = BackupToLocalActivity.class.getSimpleName();
	/**
	 * Each flag mirrors its checkbox and is changed only by the row click handlers and initSelect;
	 * BackupTask and recordBackupDate read them to decide which types to process.
	 */
	private boolean mContactsFlag;
	private boolean mSmsFlag;
	private boolean mCalllogFlag;
	private File mDestContacts ;
	private File mDestSms ;
	private File mDestCalllogs ;
	private ProgressDialog mDialogForBackup; 
	
	private CheckBox mContactsCheckBox;
	private CheckBox mSmsCheckBox;
	private CheckBox mCalllogsCheckBox;


	public BackupToLocalActivity() {
		super();
		mDestContacts = StorageManager.getFileForBackupContact();
		mDestSms = StorageManager.getFileForBackupSMS();
		mDestCalllogs =StorageManager.getFileForBackupCallLog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_to_local);
		init();
		clickLayout();
		clickStartBtn();
	}
	
	/**
	 * Every flag starts false, so no type counts as selected until its row is tapped.
	 */
	private void init(){
		//ui initial
		mContactsCheckBox = (CheckBox)findViewById(R.id.contacts_select);       //show checkbox 
		mSmsCheckBox = (CheckBox) findViewById(R.id.sms_select);
		mCalllogsCheckBox =(CheckBox) findViewById(R.id.calllogs_select);
		//flag initial
		mContactsFlag = false ;
		mSmsFlag =  false ;
		mCalllogFlag = false ;
	}
	private void clickLayout(){
		//click contacts layout
		LinearLayout contactLayout = (LinearLayout)findViewById(R.id.contactslinearLayout);
		contactLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling the checkbox first and then reading it back keeps the flag equal to the
				// box's new state; the SMS and call log rows below work the same way.
				mContactsCheckBox.setChecked(!mContactsCheckBox.isChecked());
				if (mContactsCheckBox.isChecked()) {
					mContactsFlag = true ; 
					LogHelper.e(TAG,"mContactsFlag = true");
				}else{
					mContactsFlag = false ;
				}

			}
		});
		//click sms layout
		LinearLayout smsLayout = (LinearLayout) findViewById(R.id.smslinearLayout);
		smsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  mSmsCheckBox.setChecked(!mSmsCheckBox.isChecked());
			  if(mSmsCheckBox.isChecked()){
				  mSmsFlag =  true ;
				  LogHelper.e(TAG,"mSmsFlag = true;");
			  }else{
				  mSmsFlag = false ;
			  }
			}
		});
	    //callllogs layout 
		LinearLayout calllogsLayout =(LinearLayout) findViewById(R.id.calllogslinearLayout);
		calllogsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     mCalllogsCheckBox.setChecked(!mCalllogsCheckBox.isChecked());
			     if (mCalllogsCheckBox.isChecked()) {
					mCalllogFlag = true ;
					LogHelper.e(TAG,"mCalllogFlag = true;");
					}else{
						mCalllogFlag = false ;
					}
			     LogHelper.d("calllogs", "yes");
			}
		});
		
	}
	//click start backup ,判断选择状态
	private void clickStartBtn(){
		Button startButton = (Button)findViewById(R.id.start_backup);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The card is checked before anything else, so with no card the user sees only a
				// toast, and no dialog or task is started.
				if (!SdcardUtil.isSDCardPrepared()) {
					Toast.makeText(getBaseContext(), R.string.toast_warning_sdcard_is_not_prepared, Toast.LENGTH_SHORT).show();
				}else{
					// With no type selected, an information dialog is shown and no backup runs.
					if (mContactsFlag||mSmsFlag||mCalllogFlag) {
						//show a dialog to tell users the last time to backup
						String mDate = BackupManager.getInstance().getLastBackupTimeType1();
						// An empty or null last-backup time means no earlier backup is recorded,
						// so the task starts at once; otherwise the user confirms first, with the
						// earlier time shown in the message.
						if (TextUtils.isEmpty(mDate)) {
							LogHelper.e(TAG,"First time to backup.");
							new BackupTask().execute();
						}else {
							AlertDialog.Builder build = new AlertDialog.Builder(BackupToLocalActivity.this);
							build.setTitle(R.string.title_backup_local);
							build.setMessage(getString(R.string.message_for_backup_again, mDate));
							build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The card is checked again here because it may have been
									// removed while the confirmation dialog was open.
									if (SdcardUtil.isSDCardPrepared()) {
										new BackupTask().execute();
									}else {
										Toast.makeText(getBaseContext(), R.string.toast_warning_sdcard_is_not_prepared, Toast.LENGTH_SHORT).show();
									}
								}
							});
							build.setNegativeButton(R.string.str_cancel, null);
							build.show();
						}
					}else {
						AlertDialog.Builder build = new AlertDialog.Builder(BackupToLocalActivity.this);
						build.setMessage(R.string.str_backup_uempty);
						build.setNegativeButton(R.string.str_ok, null);
						build.show();
					}
				}

			
			}
		});
	}
	//backup task
	
	private class BackupTask extends AsyncTask<Integer, String, Boolean >{

		@Override
		protected void onPreExecute() {
			// A type that is not selected passes an empty string into the message format, so
			// selecting only SMS fills the three placeholders with an empty string, the SMS label
			// and another empty string.
			String calllog = "";
			if (mCalllogFlag) {
				calllog = getString(R.string.arg_calllogs);
			}
			String sms = "";
			if (mSmsFlag) {
				sms = getString(R.string.arg_sms);
			}
			String contacts ="";
			if (mContactsFlag) {
				contacts = getString(R.string.arg_contact);
			}
			mDialogForBackup = new ProgressDialog(BackupToLocalActivity.this);
			mDialogForBackup.setTitle(getText(R.string.str_wait));
			mDialogForBackup.setMessage(getString(R.string.message_for_backup, contacts,sms,calllog));
			// The user cannot dismiss this dialog; onPostExecute dismisses it when the task ends.
			mDialogForBackup.setCancelable(false); 
			mDialogForBackup.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			
			// The card is checked again before each type, so a card removed mid-run stops the
			// remaining steps and returns false. For example, with contacts and SMS selected and
			// the card removed after contacts, the second check returns false, no times are
			// recorded, and the flags stay set for a retry.
			if (!SdcardUtil.isSDCardPrepared())
				return false;
			//备份系统联系人
			if (mContactsFlag) {
				LogHelper.e(TAG,"备份系统联系人");
				BackupManager.getInstance().backupSystemContactToXML();
			}
			if (!SdcardUtil.isSDCardPrepared())
				return false;
			//备份系统的sms
			if (mSmsFlag) {
				LogHelper.e(TAG,"备份系统SMS");
				BackupManager.getInstance().backupSystemSMSToXML();	
			}
			if (!SdcardUtil.isSDCardPrepared())
				return false;
			//备份系统的callLog
			if (mCalllogFlag) {
				LogHelper.e(TAG,"备份系统calllog");
				BackupManager.getInstance().backupSystemCallLogToXML();
			}
		
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Times are recorded only for a backup that was done, before initSelect() clears
				// the flags that tell which types were backed up.
				recordBackupDate();
				initSelect();
				try {
					// BadTokenException is thrown when the activity's window is no longer valid,
					// such as when the user left the screen before the task finished; the dialog
					// is then skipped and the case is only logged.
					AlertDialog.Builder build1 = new AlertDialog.Builder(BackupToLocalActivity.this);
					build1.setTitle(R.string.str_backup_success);
					build1.setMessage(getText(R.string.str_backup_success));
					build1.setPositiveButton(R.string.str_ok, null);
					build1.show();
				} catch (WindowManager.BadTokenException e) {
					LogHelper.e(TAG, "[onPostExecute][BadTokenException]");
				}
				
			} else {
				Toast.makeText(getBaseContext(), R.string.toast_warning_sdcard_is_not_prepared, Toast.LENGTH_SHORT).show();
			}
			// Dismissal runs on both success and failure; IllegalArgumentException is caught for
			// the case where the dialog's window is no longer attached.
			try {
				if (mDialogForBackup!=null&&mDialogForBackup.isShowing()) {
					mDialogForBackup.dismiss();
				}else {
					LogHelper.e(TAG, "mDialogForBackup  is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, "[onPostExecute][IllegalArgumentException]");
			}
			super.onPostExecute(result);
		}	
	}

		
	//record the date of backup
	private void recordBackupDate(){
		// One timestamp is shared by every selected type and the overall last-backup entry, so all
		// entries written in one run match; types not selected keep their earlier times.
		long backupTime = System.currentTimeMillis();
		String date =DateUtils.FormatDateForBackup(backupTime);
		if (mContactsFlag) {
			SharedPreferencesUtils.setContactBackupTime(this, date);
			LogHelper.d("BackupContactTime",date);
		}
		if (mSmsFlag) {
			SharedPreferencesUtils.setSmsBackupTime(this, date);
			LogHelper.d("BackupSmsTime", date);
		}
		if (mCalllogFlag) {
			SharedPreferencesUtils.setCalllogBackupTime(this, date);
			LogHelper.d("BackupCalllogTime",date);
		}
		SharedPreferencesUtils.setLastBackUpTime(this, date);
	}
	// 备份成功后后将界面checkBox  置为false
	private void initSelect() {
		// Flags and checkboxes are cleared together so they stay in step for the next selection.
		mContactsFlag  = false ;
		mSmsFlag = false ;
		mCalllogFlag = false ;
		mContactsCheckBox.setChecked(false);
		mSmsCheckBox.setChecked(false);
		mCalllogsCheckBox.setChecked(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
}
