/*
 * Serves as the entry screen for local backup and restore: tapping either row starts the matching
 * screen, and two labels show when data was last backed up and restored. The labels are filled in
 * onResume rather than onCreate, so they are read again each time the user comes back from the
 * backup or restore screen.
 */
package com.torteren.privacy.ui.activity.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.business.backup.BackupManager;

public class BackupActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_backup);
		LinearLayout backLinearLayout = (LinearLayout)findViewById(R.id.backup_to_local);
		
		backLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(BackupActivity.this,BackupToLocalActivity.class);
		        startActivity(intent);
			}
		});
		LinearLayout restoreLinearLayout = (LinearLayout) findViewById(R.id.backup_from_local);
		restoreLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackupActivity.this,RestoreFromLocalActivity.class);
				startActivity(intent);
			}
		});  
	}
	
	protected void onResume() {
		
		String lastBackupTime = BackupManager.getInstance().getLastBackupTimeType1();
	    String restoreTime= SharedPreferencesUtils.getLastRestoreTime(this);
        TextView time_backup = (TextView)findViewById(R.id.date_backup);
        TextView time_restore = (TextView)findViewById(R.id.time_restore);
        // TextUtils.isEmpty is true for both null and an empty string, so a missing time shows the
        // placeholder text instead of a blank label; the restore label below follows the same
        // rule.
        if (TextUtils.isEmpty(lastBackupTime)) {
			time_backup.setText(getString(R.string.str_my_nobackup));
		}else {
			time_backup.setText(lastBackupTime);
		}
        if (TextUtils.isEmpty(restoreTime)) {
			time_restore.setText(getString(R.string.str_my_nores));
		}else {
			time_restore.setText(restoreTime);
		}
       
	   super.onResume();
	}

}
