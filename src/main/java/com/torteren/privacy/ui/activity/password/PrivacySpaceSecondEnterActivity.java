/*
 * Guards entry to the private space with the stored password, using the same keypad scheme as the
 * setup screens. onCreate disables the EditText and shows the forgot-password link only when
 * SharedPreferencesUtils holds a non-empty hint answer. It wires that link to PasswordHintActivity
 * before initCalculateControl attaches the shared key listener. Digit keys append a one-character
 * string, the delete key trims, and confirm checks the text against
 * SharedPreferencesUtils.getPassword. A wrong entry switches the prompt and input border into an
 * error state held in two view fields, and dismissing the alert restores them and clears the
 * field; a correct entry opens PrivacySpaceBlockListActivity.
 */
package com.torteren.privacy.ui.activity.password;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.BasePrivacyActivity;
import com.torteren.privacy.PrivacyManagerActivity;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.privatespace.PasswordHintActivity;
import com.torteren.privacy.ui.activity.privatespace.PrivacySpaceBlockListActivity;

/**
 * 进入私人空间的密码输入界面
 * 实现密码输入的功能和提示忘记密码的功能，密码正确时跳转到黑名单界面
 *
 */
public class PrivacySpaceSecondEnterActivity extends BasePrivacyActivity implements OnTouchListener {
	
	/**
	 * The prompt text view, looked up on a failed confirm and reused by the alert's OK handler to
	 * restore the normal prompt.
	 */
	private TextView mTextView01;
	/**
	 * The layout around the input. Its background swaps to a red border on a wrong password and
	 * back to white when the alert is dismissed.
	 */
	private LinearLayout m_PwdEdit;
	/**
	 * The forgot-password link, shown only if a hint answer has been saved.
	 */
	private TextView m_pwd_error_link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_space2);
		EditText password = (EditText) findViewById(R.id.password);
		password.setEnabled(false);
		m_pwd_error_link = (TextView) findViewById(R.id.pwd_error_link);
	    
	    // An empty stored hint answer hides the link entirely; GONE means it takes no layout
	    // space. Any non-empty answer shows it.
	    if (SharedPreferencesUtils.getPasswordHintAnswer(this).equals("")) {
	    	m_pwd_error_link.setVisibility(View.GONE);
	    } else {
	    	m_pwd_error_link.setVisibility(View.VISIBLE);
	    }
	    
	    m_pwd_error_link.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PrivacySpaceSecondEnterActivity.this, PasswordHintActivity.class);
				Bundle bundle = new Bundle();
				// The bundle key and value both come from string resources (str_myhint_tags and
				// str_my_no), so the hint screen must read the same key to find the value.
				bundle.putString(getText(R.string.str_myhint_tags).toString(),  getText(R.string.str_my_no).toString());
				intent.putExtras(bundle);
				PrivacySpaceSecondEnterActivity.this.startActivity(intent);
			}});
		this.initCalculateControl(password);
	}
	
	private void initCalculateControl(final EditText password) {
		OnClickListener m_listener = new OnClickListener() {
        	public void onClick(View v) {
        		int m_BtnIndex =  v.getId(); 	
        		// Here digits are kept as strings. The default empty string would append nothing,
        		// though every id that reaches the append below is one of the digit cases.
        		String str_num = "";
        		switch (m_BtnIndex) {
        		case R.id.one:
        			str_num = "1";
        			break;
        		case R.id.two:
        			str_num = "2";
        			break;
        		case R.id.three:
        			str_num = "3";
        			break;
        		case R.id.four:
        			str_num = "4";
        			break;
        		case R.id.five:
        			str_num = "5";
        			break;
        		case R.id.six:
        			str_num = "6";
        			break;
        		case R.id.seven:
        			str_num = "7";
        			break;
        		case R.id.eight:
        			str_num = "8";
        			break;
        		case R.id.nine:
        			str_num = "9";
        			break;
        		case R.id.zero:
        			str_num = "0";
        			break;

        		case R.id.cancel: {
        			Intent intent = new Intent(PrivacySpaceSecondEnterActivity.this, PrivacyManagerActivity.class);
    				PrivacySpaceSecondEnterActivity.this.startActivity(intent);
        		}
        			break;
        		case R.id.error: {
        			String pass = password.getText().toString();
        			// An empty field stays empty. Otherwise the last character is dropped, so
        			// "907" becomes "90".
        			if (pass.length() == 0) {
        				password.setText("");
        			} else {
        				password.setText(pass.substring(0, pass.length() - 1));
        			}

        		}
        			break;
        		case R.id.confirm_button: { 
        			// An empty entry only shows an alert whose OK handler does nothing, leaving
        			// the field and the prompt unchanged.
        			if (password.getText().toString().equals("")) {
        				AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceSecondEnterActivity.this);
            			build.setMessage(R.string.str_password_emptys);
            			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {}
						});
            			build.show();
        			} else if (!password.getText().toString().equals(SharedPreferencesUtils.getPassword(PrivacySpaceSecondEnterActivity.this))) {
        				
        				// These views are stored in fields because the alert's OK handler, which
        				// runs later, must reset the same prompt and border.
        				mTextView01 = (TextView) findViewById(R.id.pwd_tips);
        				mTextView01.setText(R.string.str_Invalid_password);
        				// 0xFFFF0000 is opaque red in Android's ARGB color format, marking the
        				// prompt as an error.
        				mTextView01.setTextColor(0xFFFF0000);
        				
        				m_PwdEdit = (LinearLayout) findViewById(R.id.pwd_error_layout);
        				m_PwdEdit.setBackgroundResource(R.drawable.border_red);
        				// Padding is reapplied right after the background change so the inner
        				// spacing stays at 2 pixels on each side, whatever padding the drawable
        				// itself carries.
        				m_PwdEdit.setPadding(2, 2, 2, 2);
        				
        				AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceSecondEnterActivity.this);
            			build.setMessage(R.string.str_Invalid_password);
            			
            			
            			build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							// Dismissing the error restores the entry prompt, its text color and
							// the white border. It also clears the wrong digits, so the next try
							// starts empty.
							public void onClick(DialogInterface dialog, int which) {
								mTextView01.setText(R.string.str_entry_pwd);
		        				mTextView01.setTextColor(0xFF89B62D);
		        				
		        				m_PwdEdit.setBackgroundResource(R.drawable.border_white);
		        				m_PwdEdit.setPadding(2, 2, 2, 2);
								
								password.setText("");
							}
						});
            			build.show();
            			
        			} else {
        				// A match opens the block list without finishing this screen, so this
        				// screen stays beneath it on the back stack.
        				Intent intent = new Intent(PrivacySpaceSecondEnterActivity.this, PrivacySpaceBlockListActivity.class);
            			PrivacySpaceSecondEnterActivity.this.startActivity(intent);
        			}
        			
        		}
        			break;
        		}
        		// Only digit ids reach this point: with "90", the seven key yields "907".
        		if (m_BtnIndex != R.id.cancel && m_BtnIndex != R.id.error && m_BtnIndex != R.id.confirm_button) {
        			OnNumBtnClick(str_num, password);
        		}
        	}
		};
		Button one = (Button) findViewById(R.id.one);
	    one.setOnClickListener(m_listener);
	    one.setOnTouchListener(this);
	    Button  two = (Button) findViewById(R.id.two);
	    two.setOnClickListener(m_listener);
	    two.setOnTouchListener(this);
	    Button  three = (Button) findViewById(R.id.three);
	    three.setOnClickListener(m_listener);
	    three.setOnTouchListener(this);
	    Button  four = (Button) findViewById(R.id.four);
	    four.setOnClickListener(m_listener);
	    four.setOnTouchListener(this);
	    Button  five = (Button) findViewById(R.id.five);
	    five.setOnClickListener(m_listener);
	    five.setOnTouchListener(this);
	    Button  six = (Button) findViewById(R.id.six);
	    six.setOnClickListener(m_listener);
	    six.setOnTouchListener(this);
	    Button  seven = (Button) findViewById(R.id.seven);
	    seven.setOnClickListener(m_listener);
	    seven.setOnTouchListener(this);
	    Button  eight = (Button) findViewById(R.id.eight);
	    eight.setOnClickListener(m_listener);
	    eight.setOnTouchListener(this);
	    Button  nine = (Button) findViewById(R.id.nine);
	    nine.setOnClickListener(m_listener);
	    nine.setOnTouchListener(this);
	    Button  zero = (Button) findViewById(R.id.zero);
	    zero.setOnClickListener(m_listener);
	    zero.setOnTouchListener(this);

	    Button  cancel = (Button) findViewById(R.id.cancel);
	    cancel.setOnClickListener(m_listener);
	    cancel.setOnTouchListener(this);

	    ImageButton error = (ImageButton) findViewById(R.id.error);
	    error.setOnClickListener(m_listener);
	    error.setOnTouchListener(this);

	    Button  comfirmButton = (Button) findViewById(R.id.confirm_button);
	    comfirmButton.setOnClickListener(m_listener);
	    comfirmButton.setOnTouchListener(this);
	}
	public void OnNumBtnClick(String i, EditText password){
		
			password.setText(password.getText().toString() + i); 
	}
    /**
     * Returning false leaves the touch unconsumed, so the button's click still reaches the
     * listener.
     */
    public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
