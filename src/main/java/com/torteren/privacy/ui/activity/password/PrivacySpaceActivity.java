/*
 * Collects a new numeric password from an on-screen keypad and passes it on to a confirmation
 * screen. onCreate inflates the layout, disables the EditText so only the keypad can change it,
 * and hands the field to initCalculateControl, which attaches one shared click listener to all
 * thirteen keys. That listener maps digit key ids to a value appended through OnNumBtnClick and
 * trims the last character on the delete key. On confirm it pushes the text through
 * BackupUtil.pushPasswordStack before opening PrivacySpaceComfirmPasswordActivity, which reads the
 * value back to compare. The field's text is the only state here, and nothing else is stored
 * beyond that push.
 */
package com.torteren.privacy.ui.activity.password;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telnotra.util.BackupUtil;
import com.torteren.privacy.BasePrivacyActivity;
import com.torteren.privacy.PrivacyManagerActivity;
import com.torteren.privacy.R;

/**
 * 隐私密码设置界面
 * 主要实现方法：输入密码，点击“确认”跳转到确认密码界面
 *               点击数字键输入数字，点击叉删除最后一位已输入的数字，点击取消返回隐私管理界面
 */
public class PrivacySpaceActivity extends BasePrivacyActivity implements OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_space);
		EditText password = (EditText) findViewById(R.id.password);
		// With the field disabled it cannot be typed into directly, so its text only ever holds
		// what the keypad listener appends: the digits 0 to 9.
		password.setEnabled(false);
		this.initCalculateControl(password);
	}
	
	/**
	 * 初始化键盘监听
	 * @param password
	 */
	private void initCalculateControl(final EditText password) {		
		OnClickListener m_listener = new OnClickListener() {
        	public void onClick(View v) {
        		// The id of the pressed view picks the action. str_num stays 0 unless a digit case
        		// sets it, and the zero key also yields 0, so whether to append is decided after
        		// the switch by the id, not by this value.
        		int m_BtnIndex =  v.getId(); 	
        		int str_num = 0;
        		switch (m_BtnIndex) {
        		case R.id.one:
        			str_num = 1;
        			break;
        		case R.id.two:
        			str_num = 2;
        			break;
        		case R.id.three:
        			str_num = 3;
        			break;
        		case R.id.four:
        			str_num = 4;
        			break;
        		case R.id.five:
        			str_num = 5;
        			break;
        		case R.id.six:
        			str_num = 6;
        			break;
        		case R.id.seven:
        			str_num = 7;
        			break;
        		case R.id.eight:
        			str_num = 8;
        			break;
        		case R.id.nine:
        			str_num = 9;
        			break;
        		case R.id.zero:
        			str_num = 0;
        			break;

        		case R.id.cancel: {
        			Intent intent = new Intent(PrivacySpaceActivity.this, PrivacyManagerActivity.class);
    				PrivacySpaceActivity.this.startActivity(intent);
        		}
        			break;
        		// Deletes the last character: with "123", substring(0, 2) leaves "12". On an empty
        		// field the separate branch avoids substring(0, -1), which would throw.
        		case R.id.error: {
        			String pass = password.getText().toString();
        			if (pass.length() == 0) {
        				password.setText("");
        			} else {
        				password.setText(pass.substring(0, pass.length() - 1));
        			}

        		}
        			break;
        		case R.id.confirm_button: { 
        			if (password.getText().toString().equals("")) {
        				AlertDialog.Builder build = new AlertDialog.Builder(PrivacySpaceActivity.this);
            			build.setMessage(getText(R.string.str_pwd_empty));
            			build.setPositiveButton(R.string.str_ok, null);
            			build.show();
        			} else {
        				// The entered text is pushed before the next screen starts because
        				// PrivacySpaceComfirmPasswordActivity compares its own input against
        				// BackupUtil.getTopPasswordStack.
        				BackupUtil.pushPasswordStack(password.getText().toString());
        				// 设置完密码向导
            			Intent intent = new Intent(PrivacySpaceActivity.this, PrivacySpaceComfirmPasswordActivity.class);
            			// Finishing this activity takes it off the back stack, so leaving the
            			// confirm screen does not return to this entry screen.
            			PrivacySpaceActivity.this.finish();
            			PrivacySpaceActivity.this.startActivity(intent);
        			}
        		}
        			break;
        		}
        		// Every id not handled above is a digit key, since only these thirteen views share
        		// the listener. For example, a field holding "12" and a press of the three key
        		// gives "123".
        		if (m_BtnIndex != R.id.cancel && m_BtnIndex != R.id.error && m_BtnIndex != R.id.confirm_button) {
        			OnNumBtnClick(str_num, password);
        		}
        		BtnUnTouchd(m_BtnIndex);
        	}
		};
		Button one = (Button) findViewById(R.id.one);
	    one.setOnClickListener(m_listener);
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
	/**
	 * 将点击的数字追加到输入框末尾
	 * @param i num
	 * @param password
	 */
	public void OnNumBtnClick(int i, EditText password){
		password.setText(password.getText().toString() + i); 

	}
    /**
     * Returning false leaves the touch event unconsumed, so the button still handles it and the
     * click listener fires.
     */
    public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void BtnUnTouchd(int btnId) {

	}
}
