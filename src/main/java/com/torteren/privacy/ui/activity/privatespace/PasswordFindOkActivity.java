/*
 * Shows the stored password, read through SharedPreferencesUtils, in a text view. The confirm
 * button opens PrivacySpaceSecondEnterActivity and finishes this screen, so Back does not return
 * to the password display.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;

public class PasswordFindOkActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordfindok);
        
        TextView pwdLayout = (TextView)findViewById(R.id.pwd_ok_pwd);
        // The password is read once, at creation. A change made while this screen is open does not
        // show here.
        pwdLayout.setText(SharedPreferencesUtils.getPassword(PasswordFindOkActivity.this));
        
		Button cancelButton = (Button)findViewById(R.id.ok_answer);

        cancelButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent(PasswordFindOkActivity.this, PrivacySpaceSecondEnterActivity.class);
				startActivity(intent);
				finish();
            }
        });
	}
}
