/*
 * Turns block broadcasts into user feedback: onReceive reads the tag stored under
 * IncomingCallReceiver.KEY and shows a notification when the call or SMS notify preference for
 * that tag is on. For SMS it also vibrates when that preference is on. onReceive stores the tag
 * and context in fields before calling showNotification, which reads both, so that order must
 * hold. showNotification builds one notification from the unread blocked SMS and call counts, and
 * tapping it opens the block list on the tab chosen by the tag.
 */
package com.torteren.privacy.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

public class BlockNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = BlockNotificationReceiver.class
			.getSimpleName();
	/**
	 * Every notification is posted under this one id, so a newer one replaces the one still shown.
	 */
	public static int NOTIFICATION_ID = 21321;

	private String tag;
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogHelper.d(TAG, "create");
		
		tag = intent.getStringExtra(IncomingCallReceiver.KEY);
		this.context = context;
		if (IncomingCallReceiver.GO_BLOCKCALL.equals(tag)) {
			if (SharedPreferencesUtils.isCallBlockedNotifyEnable(context)){
				showNotification();
				LogHelper.e(TAG, "Block calls , show notification");
			}
		} else if (IncomingCallReceiver.GO_SMS.equals(tag)) {
			if (SharedPreferencesUtils.isSmsBlockedNotifyEnable(context)){
				showNotification();
				LogHelper.e(TAG, "Block sms , show notification");
			}
		}
		
		// This check is separate from the notify check above: an SMS tag with vibration on
		// vibrates even when the SMS notification is off.
		if (IncomingCallReceiver.GO_SMS.equals(tag)
				&& SharedPreferencesUtils.isSmsBlockedVibrateEnable(context)) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(1 * 1000);
			LogHelper.e(TAG, "Block sms ,vibrate");
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification() {
		int blockCalllogCount = CallLogManager.getInstance().getUnReadCallLogCount();
		int blockSMScount = SMSManager.getInstance().getUnReadSmsCount();
		NotificationManager myNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon_for_block_notification;
		String blockNotify = SharedPreferencesUtils.getAlertText(context);
		Notification notification = new Notification(icon, blockNotify, System
				.currentTimeMillis());

		// Plain assignment, so this is the only flag set; tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent();
		intent.setClass(context, BlockListTabActivity.class);
		// GO_BLOCKCALL opens the call list. Every other tag, including GO_SMS, opens the SMS list.
		if (IncomingCallReceiver.GO_BLOCKCALL.equals(tag)) {
			intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
		} else {
			intent.putExtra("tab_index",BlockListTabActivity.INDEX_BLOCK_SMS);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// tab_index with the latest value each time.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String callString = context.getString(R.string.str_block_str3);
		// Counts of 0 or 1 pick str_block_str4, and larger counts keep str_block_str3; for
		// example, 2 blocked calls give str_block_str3.
		if(blockCalllogCount <= 1){
			callString = context.getString(R.string.str_block_str4);
		}
		
		CharSequence contentTitle = context.getString(R.string.app_name_safe); // 通知栏标题
		// Joined as str1, SMS count, str2, call count, call suffix; with 3 SMS and 2 calls that is
		// str1 + "3" + str2 + "2" + str_block_str3.
		CharSequence contentText = context.getString(R.string.str_block_str1) + blockSMScount + context.getString(R.string.str_block_str2)
				+ blockCalllogCount + callString;

		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		myNM.notify(NOTIFICATION_ID, notification);

	}
	
	}
