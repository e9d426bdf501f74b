/*
 * onReceive checks the enable flag in SharedPreferencesUtils, posts the notification, then
 * vibrates if that flag is also set. The notification text counts the unread private SMS and calls
 * reported by SMSManager and CallLogManager when the broadcast arrives. Its sound comes from the
 * stored ringtone, and its tap opens PrivacySpaceSecondEnterActivity.
 */
package com.torteren.privacy.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;

/**
 * Shows the private-space notification when a private number has called or written, as set on the
 * private space's notification screen: shown only while enabled, with its alert text, ringtone and
 * vibration. Its tap leads to the private space through the password screen.
 */
public class PrivateNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = PrivateNotificationReceiver.class.getSimpleName();
	/**
	 * Every notification posted here uses this id, so a new one replaces the one before instead of
	 * adding to it.
	 */
	public static int NOTIFICATION_ID = 21322;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra under IncomingCallReceiver's key is only logged; nothing below depends on it.
		LogHelper.d(TAG, "private " + intent.getStringExtra(IncomingCallReceiver.KEY));
		// When this is disabled, neither the notification nor the vibration happens.
		if (!SharedPreferencesUtils.isPrivateNotifyEnable(context)) {
			return;
		}
		showNotification(context);
		if (SharedPreferencesUtils.isPrivateVibrateEnable(context)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for one second (1 * 1000 ms).
			vibrator.vibrate(1 * 1000);
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context) {
		// The counts are read now, so the text shows the stores as they are at this broadcast.
		int calllogCount = CallLogManager.getInstance().getUnReadPrivateCallLogCount();
		int smsCount = SMSManager.getInstance().getUnReadPrivateSmsCount();
		String alertText = SharedPreferencesUtils.getAlertText(context);
		Notification notification = new Notification(R.drawable.icon_for_private_space_notification, alertText,
				System.currentTimeMillis());
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// "null" is stored when the picker chose silence.
		String ringtone = SharedPreferencesUtils.getPrivateRingtone(context);
		// An empty value or the stored "null" leaves sound unset, so the notification makes no
		// sound.
		if (!TextUtils.isEmpty(ringtone) && !"null".equals(ringtone)) {
			notification.sound = Uri.parse(ringtone);
		}

		Intent intent = new Intent(context, PrivacySpaceSecondEnterActivity.class);
		// Request code 0 and flags 0, so every broadcast asks for an equal PendingIntent to the
		// same activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// The count picks the call wording: 0 or 1 call uses str_block_str4, 2 or more use
		// str_block_str3.
		String callString = context.getString(calllogCount <= 1 ? R.string.str_block_str4 : R.string.str_block_str3);
		// The text is str1, the SMS count, str2, the call count, then the chosen wording; e.g. 3
		// SMS and 1 call give str1 3 str2 1 str4.
		CharSequence contentText = context.getString(R.string.str_block_str1) + smsCount
				+ context.getString(R.string.str_block_str2) + calllogCount + callString;
		// The alert text is used both as the ticker and as the title.
		notification.setLatestEventInfo(context, alertText, contentText, pendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
