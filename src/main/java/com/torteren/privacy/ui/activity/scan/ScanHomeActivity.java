/*
 * Shows a dashboard of privacy counts and opens the matching detail screen when a row is tapped.
 * On every onResume, initContentView recomputes all counts through the scan, system, call-log, SMS
 * and restore managers and writes them into text views. initIcon then turns each count into a
 * selected or unselected state on its button. The button fields are looked up before
 * initContentView runs because initIcon reads them. onClick builds an Intent for the tapped row
 * and starts it.
 */
package com.torteren.privacy.ui.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotra.util.DateUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.business.restore.RestoreManager;
import com.torteren.privacy.business.scan.ScanManager;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.scan.ScanApplicationInfo;
import com.torteren.privacy.ui.activity.backup.BackupActivity;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;

import java.util.List;

public class ScanHomeActivity extends Activity implements View.OnClickListener {
	private final static String TAG = ScanHomeActivity.class.getSimpleName();
	private Button mbtnIssues;
	private Button mbtnBlockedCalls;
	private Button mbtnBlockedSms;
	/**
	 * Bound to the backup icon in onResume; its selected state follows the gap between system and
	 * XML contact counts, not a backup status.
	 */
	private Button mbtnChangedContacts;
	private Button mbtnPrivateSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mbtnIssues = (Button) findViewById(R.id.icon_issues);
		mbtnBlockedCalls = (Button) findViewById(R.id.icon_blockedcalls);

		mbtnBlockedSms = (Button) findViewById(R.id.icon_blockedsms);
		mbtnChangedContacts = (Button) findViewById(R.id.icon_backup);
		mbtnPrivateSpace = (Button) findViewById(R.id.icon_privacy_space);
		// Must run after the five button fields are assigned, because initIcon at its end only
		// updates buttons that are non-null.
		initContentView();

		// Whole rows, not just the icons, receive clicks; onClick tells them apart by view id.
		LinearLayout privateSpace = (LinearLayout) findViewById(R.id.private_space_linearlayout);
		privateSpace.setOnClickListener(this);
		LinearLayout sms_linearlayout = (LinearLayout) findViewById(R.id.sms_linearlayout);
		sms_linearlayout.setOnClickListener(this);
		LinearLayout call_linearlayout = (LinearLayout) findViewById(R.id.call_linearlayout);
		call_linearlayout.setOnClickListener(this);
		LinearLayout backup = (LinearLayout) findViewById(R.id.backup_linearlayout);
		backup.setOnClickListener(this);
		LinearLayout issues_linearlayout = (LinearLayout) findViewById(R.id.issues_linearlayout);
		issues_linearlayout.setOnClickListener(this);
	}

	/**
	 * Gathers every count in one pass and renders it; the issue count is simply how many apps
	 * scanAllApps returns, with no permission filter applied.
	 */
	private void initContentView() {
		List<ScanApplicationInfo> appList = ScanManager.getInstance().scanAllApps(this);
		int issuesSum = appList.size();

		int contactsSumInSystem = SystemManager.getInstance().getSumContacts();
		int contactsSumInxml = countContactsInXml();
		LogHelper.d(TAG, "[initContentView]Current System contact count = " + contactsSumInSystem);
		LogHelper.d(TAG, "[initContentView]XML contact count = " + contactsSumInxml);
		// Only the size of the gap matters, not its sign: 120 system contacts against 115 in the
		// XML gives 5, and so does 115 against 120. Any non-zero gap switches the text to the
		// change message and selects the backup button.
		int diffSum = Math.abs(contactsSumInSystem - contactsSumInxml);
		LogHelper.d(TAG, "[initContentView]Diff contact count = " + diffSum);

		int sumBlockedCalls = CallLogManager.getInstance().getUnReadCallLogCount();
		int sumBlockedSms = SMSManager.getInstance().getUnReadSmsCount();
		// Shows the moment of this recount, not a stored time, so it changes on every resume.
		String scanTime = DateUtils.FormatDateForBackup(System.currentTimeMillis());

		TextView issuesSumTextView = (TextView) findViewById(R.id.issuesSum);
		TextView blcokCalllogsSumTextView = (TextView) findViewById(R.id.blcokCalllogsSum);
		TextView blcokSmsSumTextView = (TextView) findViewById(R.id.blcokSmsSum);
		TextView diffSumTextView = (TextView) findViewById(R.id.diffSum);
		TextView scanTimeTextView = (TextView) findViewById(R.id.scanTime);
		TextView privateTextView = (TextView) findViewById(R.id.private_space_tv);
		// Each count is wrapped in the localized bracket strings, so 3 is shown between the left
		// and right bracket texts.
		issuesSumTextView.setText(new StringBuilder(getText(R.string.str_left_bracket).toString()).append(issuesSum).append(getText(R.string.str_right_bracket).toString()).toString());
		blcokCalllogsSumTextView.setText(new StringBuilder(getText(R.string.str_left_bracket).toString()).append(sumBlockedCalls).append(getText(R.string.str_right_bracket).toString()).toString());
		blcokSmsSumTextView.setText(new StringBuilder(getText(R.string.str_left_bracket).toString()).append(sumBlockedSms).append(getText(R.string.str_right_bracket).toString()).toString());
		if (0 == diffSum) {
			diffSumTextView.setText(getText(R.string.str_my_no_chan));
		} else {
			diffSumTextView.setText(getText(R.string.message_for_change_in_address_book));
		}

		scanTimeTextView.setText(scanTime);
		int unLookMissedCallsCount = CallLogManager.getInstance().getUnReadPrivateCallLogCount();
		int unReadSmsCount = SMSManager.getInstance().getUnReadPrivateSmsCount();
		// Pending private items are unread private calls plus unread private SMS, for example 2 +
		// 1 = 3.
		int count = unLookMissedCallsCount + unReadSmsCount;

		// Becomes true in two of the three branches below, so the private-space button is
		// highlighted either for pending items or for an empty stored password.
		Boolean isUnReadSmsAndCalls = false;
		boolean nullPwd = SharedPreferencesUtils.getPassword(this).equals("");
		// Pending items take priority over the password check: with count 3 and an empty password
		// the pending-notification text is shown, and the no-password text only appears when count
		// is 0.
		if (count > 0) {
			privateTextView.setText(getText(R.string.str_pending_notification));
			isUnReadSmsAndCalls = true;
		} else if (nullPwd) {
			privateTextView.setText(getText(R.string.str_pending_nopwd));
			isUnReadSmsAndCalls = true;
		} else {
			privateTextView.setText(getText(R.string.str_pending_notification_update));
		}

		initIcon(issuesSum, sumBlockedCalls, sumBlockedSms, diffSum, isUnReadSmsAndCalls);
	}

	/**
	 * Each button is selected when its count is positive and deselected at zero. A negative count
	 * only logs an error and leaves the button's previous state, and a null button is skipped with
	 * a log.
	 */
	private void initIcon(int sumIssues, int sumBlockedCalls, int sumBlockedSms, int sumChangedContacts, Boolean isUnReadSmsAndCalls) {
		if (null != mbtnIssues) {
			if (0 == sumIssues) {
				mbtnIssues.setSelected(false);
			} else if (sumIssues > 0) {
				mbtnIssues.setSelected(true);
			} else {
				LogHelper.e(TAG, "compute sumIssues error!");
			}
		} else {
			LogHelper.e(TAG, "btnIssues = null!");
		}

		if (null != mbtnBlockedCalls) {
			if (0 == sumBlockedCalls) {
				mbtnBlockedCalls.setSelected(false);
				LogHelper.e(TAG, "sumBlockedCalls == 0");
			} else if (sumBlockedCalls > 0) {
				mbtnBlockedCalls.setSelected(true);
				LogHelper.e(TAG, "sumBlockedCalls ==" + sumBlockedCalls);
			} else {
				LogHelper.e(TAG, "compute sumBlockedCalls error!");
			}
		} else {
			LogHelper.e(TAG, "btnBlockedCalls = null!");
		}

		if (null != mbtnBlockedSms) {
			if (0 == sumBlockedSms) {
				mbtnBlockedSms.setSelected(false);
				LogHelper.e(TAG, "sumBlockedSms == 0");
			} else if (sumBlockedSms > 0) {
				mbtnBlockedSms.setSelected(true);
				LogHelper.e(TAG, "sumBlockedSms ==" + sumBlockedSms);
			} else {
				LogHelper.e(TAG, "compute sumBlockedSms error!");
			}
		} else {
			LogHelper.e(TAG, "btnBlockedSms = null!");
		}

		if (null != mbtnChangedContacts) {
			if (0 == sumChangedContacts) {
				mbtnChangedContacts.setSelected(false);

			} else if (sumChangedContacts > 0) {
				mbtnChangedContacts.setSelected(true);
			} else {
				LogHelper.e(TAG, "compute sumChangedContacts error!");
			}
		} else {
			LogHelper.e(TAG, "btnChangedContacts = null!");
		}

		if (null != mbtnPrivateSpace) {
			if (isUnReadSmsAndCalls) {
				mbtnPrivateSpace.setSelected(true);
				LogHelper.e(TAG, "isChangedSmsAndCalls == true");
			} else {
				mbtnPrivateSpace.setSelected(false);
				LogHelper.e(TAG, "isChangedSmsAndCalls == false");
			}
		} else {
			LogHelper.e(TAG, "btnPrivateSpace = null!");
		}

	}

	private int countContactsInXml() {
		return RestoreManager.getInstance().getContactCountInXml();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int controlId = v.getId();
		switch (controlId) {
		case R.id.issues_linearlayout: {
			intent = new Intent(this, ScanIssuesListActivity.class);
		}
			break;
		case R.id.call_linearlayout: {
			intent = new Intent(this, BlockListTabActivity.class);
			// The blocked-call and blocked-SMS rows open the same tab activity; only the tab_index
			// extra picks which tab is shown.
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
		}
			break;
		case R.id.sms_linearlayout: {
			intent = new Intent(this, BlockListTabActivity.class);
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_SMS);
		}
			break;
		case R.id.backup_linearlayout: {
			intent = new Intent(this, BackupActivity.class);
		}
			break;
		case R.id.private_space_linearlayout: {
			// Uses the same empty-password test as initContentView: an empty stored password opens
			// PrivacySpaceActivity, anything else opens PrivacySpaceSecondEnterActivity.
			if (SharedPreferencesUtils.getPassword(ScanHomeActivity.this).equals("")) {
				intent = new Intent(this, PrivacySpaceActivity.class);
			} else {
				intent = new Intent(this, PrivacySpaceSecondEnterActivity.class);
			}
		}
			break;
		default:
			break;

		}
		startActivity(intent);
	}

}
