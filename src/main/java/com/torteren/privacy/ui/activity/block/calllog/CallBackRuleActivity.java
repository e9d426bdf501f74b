/*
 * Settings screen for two blocking rules stored through SharedPreferencesUtils: a ring-out call
 * rule and blocking SMS by keyword. The checkboxes start from the stored values, and tapping a row
 * flips its checkbox and writes the new value straight back. The keyword row opens
 * KeyWordSetActivity, and its label is lit or dimmed to match the SMS rule.
 */
package com.torteren.privacy.ui.activity.block.calllog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.activity.block.sms.keyword.KeyWordSetActivity;

public class CallBackRuleActivity extends Activity {
	private static final String TAG = CallBackRuleActivity.class.getSimpleName();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_back_rule);
		
		final CheckBox check_ring_out = (CheckBox)findViewById(R.id.block_ring_select);
		final CheckBox check_block_sms = (CheckBox)findViewById(R.id.block_sms_select);
		
		final TextView key_word_edit = (TextView)findViewById(R.id.key_word_txt);

		
		if (SharedPreferencesUtils.isBlockRingoutCallEnable(this)) {
			check_ring_out.setChecked(true);		
		}
		else{
			check_ring_out.setChecked(false);	
		}		
		
		if (SharedPreferencesUtils.isBlockSmsByKeywordEnable(this)) {
			check_block_sms.setChecked(true);
			// The two text colours mark the keyword label as active or dimmed, and the SMS row
			// listener applies the same pair so the label and checkbox stay in step.
			key_word_edit.setTextColor(0xfff2f2f2);
		}
		else{
			check_block_sms.setChecked(false);
			key_word_edit.setTextColor(0xff919191);
		}	
				
		LinearLayout Ly_Block_Ringout = (LinearLayout) findViewById(R.id.block_ring_out_linearLayout);
		// The ring-out row is hidden, so its listener cannot be reached from this layout, though
		// its checkbox still loads the stored value.
		Ly_Block_Ringout.setVisibility(View.GONE);
		Ly_Block_Ringout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checkbox is flipped first and the preference is written from its new state,
				// so the stored value matches what is shown.
				check_ring_out.setChecked(!check_ring_out.isChecked());
				
				if (check_ring_out.isChecked()) {
					SharedPreferencesUtils.enableBlockRingoutCall(CallBackRuleActivity.this, true);					
					LogHelper.e(TAG, "put BLOCKRULE_FOR_CALLS");					

				}
				else{	
					SharedPreferencesUtils.enableBlockRingoutCall(CallBackRuleActivity.this, false);
					LogHelper.e(TAG, "put BLOCKRULE_FOR_CALLS_EMPTY");	
				}
			}
		});
		
		LinearLayout Ly_Block_sms = (LinearLayout) findViewById(R.id.block_sms_linearLayout);
		Ly_Block_sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_block_sms.setChecked(!check_block_sms.isChecked());
				
				if (check_block_sms.isChecked()) {
					key_word_edit.setTextColor(0xfff2f2f2);
					
					SharedPreferencesUtils.enableBlockSmsByKeyword(CallBackRuleActivity.this, true);				
					LogHelper.e(TAG, "put BLOCKRULE_FOR_SMS");
				}
				else{
					key_word_edit.setTextColor(0xff919191);
					
					SharedPreferencesUtils.enableBlockSmsByKeyword(CallBackRuleActivity.this, false);
					LogHelper.e(TAG, "put BLOCKRULE_FOR_SMS_EMPTY");
				}
			}
		});
		
		LinearLayout Ly_KeyWorld_Set = (LinearLayout) findViewById(R.id.keyword_set_linearLayout);
		Ly_KeyWorld_Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyword editor opens only while keyword SMS blocking is checked; otherwise
				// the tap is just logged.
				if (check_block_sms.isChecked()) {				
					Intent backupIntent = new Intent(CallBackRuleActivity.this, KeyWordSetActivity.class);
					startActivityForResult(backupIntent, 0);
					LogHelper.d("keyword set", "yes");
				}
				else {
					LogHelper.d("keyword set", "NO");
				}
			}
		});
    

		
	}
}
