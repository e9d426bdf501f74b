package com.torteren.privacy.database.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Telephony;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.model.type.BelongType;

/**
*
* 
* <p>
* <ul>
* <li>The observer of the sms logs.
* </ul>
*/

public class SMSObserver extends ContentObserver {
	private static final String TAG = SMSObserver.class.getSimpleName();
	
	// true if this observer is watching, otherwise false
	private static boolean sWatching = true;
	
	// context
	private Context mContext;
	
	/**
	 * Constructor, creates observer object and attaches 
	 * it to the handler object.
	 * 
	 * @param handler  Handler object that is attached to this object.
	 */
	public SMSObserver(Context context, Handler handler) {
		super(handler);
		// The context is kept for the whole observer lifetime to reach the content resolver.
		mContext = context;
	}
	
	/**
	 * Let the observer watch data changes in db.
	 */
	public static synchronized void startWatching() {
		// Static and synchronized, so every instance is switched together.
		sWatching = true;
	}
	
	/**
	 * Let the observer stop watching data changes in db.
	 */
	public static synchronized void stopWatching() {
		sWatching = false;
	}
	
	/**
	 * The callback method to be invoked when data changed in db.
	 * 
	 * @param selfChange True if the update was caused by a change cause by the
     * observer
	 */
	@Override
	public void onChange(boolean selfChange) {
		// While stopped, changes are only logged and dropped.
		if (sWatching) {
			handleChange(selfChange);
		} else {
			LogHelper.w(TAG, "Current is stop watching database...");
		}
		super.onChange(selfChange);
	}
	
	/**
	 * Handle the change of the sms logs.
	 * 
	 * @param selfChange the value passed to {@link #onChange(boolean)}.
	 * @return always true.
	 */
	private boolean handleChange(boolean selfChange) {
		LogHelper.d(TAG, "[handleChange]");
		super.onChange(selfChange);
		// Rows of type 3 are excluded. No sort order is given, so the provider's default decides
		// which row comes first.
		Cursor cursor = mContext.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, Telephony.Sms.TYPE + " != ?", new String[] {"3"}, null);
		if (cursor != null) {	
			// Only the first row is examined. The remaining rows are never read.
			if (cursor.moveToFirst()) {  					
					int smsId = cursor.getInt(cursor.getColumnIndex(Telephony.Sms._ID));
					String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
					// The formatted number is used for the contact lookup, while the raw address
					// is what gets stored.
					String formattedNumber = FormatPhoneNumberUtils.formatNumber(address);					
					String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
					int type = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE));
					long date = cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE));
	
					// 有短信发出，则将原数据库中的短信删除掉
					
					if(Telephony.Sms.MESSAGE_TYPE_OUTBOX == type ){ // type = 4,短信正在发送到服务器，可能发送成功，可能发送失败！
						LogHelper.d(TAG, "type = 4,短信正在发送到服务器，可能发送成功，可能发送失败！，但知道address在隐私空间都需要导入隐私空间");
						// Any other belong leaves the message in the system store.
						int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
						switch (belong) {
						case BelongType.BELONG_BLACK_LIST:
							
							LogHelper.d(TAG + "send sms ", formattedNumber + "in BELONG_BLACK_LIST");
							SMS smsBlackList = new SMS();
							smsBlackList.setAddress(address);
							smsBlackList.setBody(body);
							smsBlackList.setBelong(BelongType.BELONG_BLACK_LIST);
							smsBlackList.setDate(date);
							// The copy is stored as sent and marked read, instead of keeping
							// the outbox type.
							smsBlackList.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
							smsBlackList.setRead(true);
							
							// The copy is added first, then the system row is deleted by its id,
							// so the text is saved before the original goes, and stays if it
							// could not be.
							if (SmsUtil.getInstance().addSmsToBlackList(smsBlackList)) {
								SystemManager.getInstance().deleteSMS(smsId);
							}
							break;
						case BelongType.BELONG_PRIVACY:
							
							LogHelper.d(TAG + "send sms ", formattedNumber + "in BELONG_PRIVACY");
							SMS smsPrivate = new SMS();
							smsPrivate.setAddress(address);
							smsPrivate.setBody(body);
							smsPrivate.setBelong(BelongType.BELONG_PRIVACY);
							smsPrivate.setDate(date);
							smsPrivate.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
							smsPrivate.setRead(true);
							
							if (SmsUtil.getInstance().addSmsToPrivate(smsPrivate)) {
								SystemManager.getInstance().deleteSMS(smsId);
							}
							break;
						default:
							break;
						}
					}
			}
			// Reached only when the query returned a cursor. A null result skips all handling.
			cursor.close();
		}
		return true;
	}
}
