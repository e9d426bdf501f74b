/*
 * Asks the user to answer the stored hint question, then moves on to one of two screens depending
 * on a mode tag passed in the launching intent's extras. In change mode, the title and tips
 * describe changing the hint, and a correct answer opens PrivacySpaceSetQuestionActivity tagged as
 * setup while this screen stays open. In any other mode, a correct answer opens
 * PasswordFindOkActivity and finishes this screen. A wrong answer only shows an alert, and a text
 * watcher keeps a character counter in step with the answer field.
 */
package com.torteren.privacy.ui.activity.privatespace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;

public class PasswordHintActivity extends Activity {
	
	/**
	 * Mode tag read from the extras in onCreate. Both onCreate and the click handler compare it to
	 * the str_mychange text, so the launcher must pass exactly that string to get change mode.
	 */
	private String tags = null;
	private TextView maxlen;
	
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordhint);
        Bundle bundle = getIntent().getExtras(); 
        // The extras are keyed by the str_myhint_tags resource text, the same key this class uses
        // when it launches the set-question screen below.
        tags = bundle.getString(getText(R.string.str_myhint_tags).toString());
		
		Button cancelButton = (Button)findViewById(R.id.set_answer);
		
		TextView q_txt = (TextView)findViewById(R.id.pwd_q_txt);
		q_txt.setText(SharedPreferencesUtils.getPasswordHintQuestion(PasswordHintActivity.this));
		
		TextView titleView = (TextView)findViewById(R.id.hint_title);
		TextView tipsView = (TextView)findViewById(R.id.pwd_q_tips);
		if (tags.equals(getText(R.string.str_mychange).toString())) {
			titleView.setText(R.string.str_pwd_hint_change);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(R.string.str_pwd_hint);
			tipsView.setVisibility(View.GONE);
		}
		
		final EditText question = (EditText) findViewById(R.id.question);
		
		cancelButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	if (tags.equals(getText(R.string.str_mychange).toString())) {
            		LogHelper.d("change hint", "yes");
            		
            		// String.equals makes the match exact and case-sensitive, with no trimming, so
            		// an answer with a trailing space is rejected.
            		if (question.getText().toString().equals(SharedPreferencesUtils.getPasswordHintAnswer(PasswordHintActivity.this))) {
            			Intent intent = new Intent();
            			intent.setClass(PasswordHintActivity.this, PrivacySpaceSetQuestionActivity.class);
            			Bundle bundle = new Bundle(); 
            			// The next screen is tagged with str_mysetup. This activity is not
            			// finished, so backing out of that screen returns here.
            			bundle.putString(getText(R.string.str_myhint_tags).toString() , 
            					getText(R.string.str_mysetup).toString()); 
            			intent.putExtras(bundle); 
            			startActivity(intent);
            		} else {
            			LogHelper.d("answer error", "no");
            			
            			AlertDialog.Builder build = new AlertDialog.Builder(PasswordHintActivity.this);
            			build.setMessage(R.string.str_answer_error);
            			// The button's listener does nothing. The press only closes the dialog,
            			// and the user can retype the answer.
            			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
            			build.show();
            		}
                } else {
                	if (question.getText().toString().equals(SharedPreferencesUtils.getPasswordHintAnswer(PasswordHintActivity.this))) {
                		Intent intent = new Intent(PasswordHintActivity.this, PasswordFindOkActivity.class);
        				startActivity(intent);
                		// Finishing here keeps the question screen off the back stack once the
                		// password screen is shown.
                		finish();
                    } else {
                    	AlertDialog.Builder build = new AlertDialog.Builder(PasswordHintActivity.this);
            			build.setMessage(R.string.str_answer_error);
            			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
            			build.show();
                    }
                }
            }
        });
		
		maxlen = (TextView) findViewById(R.id.and_max_len1);
		
		// onTextChanged stores the latest text, and afterTextChanged, which follows it for the
		// same edit, writes that text's length to the counter view.
		question.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				maxlen.setText(String.valueOf(temp.length()));
			}
		});
	}
}
