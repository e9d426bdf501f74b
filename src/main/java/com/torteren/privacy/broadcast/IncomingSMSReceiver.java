/*
 * Screens each incoming SMS broadcast. onReceive passes SMS_RECEIVED intents to handReceivedSMS,
 * which parses the parts and joins their bodies, and handleSmsMessage then picks a path by the
 * sender's contact type. Private-space messages, black-listed ones with SMS blocking on, and
 * others that hit a block keyword are saved by a handing method, which broadcasts the new row id;
 * the broadcast is then aborted and notifi announces it. Any other message passes on untouched.
 */
package com.torteren.privacy.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.BlockSMSKeyword;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.model.type.BelongType;

import java.util.List;

public class IncomingSMSReceiver extends BroadcastReceiver {

	private static final String TAG = IncomingSMSReceiver.class
			.getSimpleName();
	public static final String GO_SMS = "sms";
	/**
	 * Actions of the broadcasts notifi sends: the first after a private-space message is saved,
	 * the second after a message is blocked.
	 */
	private static final String SPACE_BRO = "forBroadcast";
	private static final String BLOCK_BRO = "blockforBroadcast";
	public static final String KEY_NAME = "name";

	@Override
	public void onReceive(Context context,Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "action = " + action);
		if(Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			handReceivedSMS( context,intent);
		}
	}
	
	private boolean handReceivedSMS(Context context, Intent intent){
		SmsMessage[] msgs = getMessagesFromIntent(intent);//通过intent获得传入的信息
		// An intent without extras yields an empty array, so nothing is handled.
		if(msgs != null && msgs.length > 0){
			// The parts of a multipart message come in one broadcast, from one sender: they are
			// joined and handled as one message.
			StringBuilder smsContent = new StringBuilder();
			for (SmsMessage msg : msgs) {
				smsContent.append(msg.getDisplayMessageBody());
			}
			handleSmsMessage(context, msgs[0], smsContent.toString());
		}
		return false;
	}
	
	private void handleSmsMessage(Context context,SmsMessage msg, String smsContent){
		String number = FormatPhoneNumberUtils.formatNumber(msg.getOriginatingAddress());//获得发信人
		// The stored date is the time of receipt on this device, not the message's own timestamp.
		long date = System.currentTimeMillis();
		String formatNumber = FormatPhoneNumberUtils.formatNumber(number);
		int belong = ContactManager.getInstance().getContactBelongType(formatNumber);
		switch (belong) {
		case BelongType.BELONG_BLACK_LIST:
			// A black-listed number's message is still delivered unless SMS blocking is enabled
			// for that number.
			boolean isBlock = ContactManager.getInstance().isBlockSMS(formatNumber);
			if(isBlock){
				LogHelper.v(TAG, "[handleSmsMessage] in black list");
				handingBlockedSMSForBlacklist(context, number, smsContent, date);
				// Saving comes first, then abortBroadcast keeps receivers after this one from
				// getting the message.
				abortBroadcast();
				notifi(context,BLOCK_BRO,GO_SMS);
				LogHelper.e(TAG+"____Receive SMS",number+"in blacklist,success to block SMS and show notification");
			}
			break;
		case BelongType.BELONG_PRIVACY:
			LogHelper.v(TAG, "[handleSmsMessage] in private space");
			// Private-space messages are always taken, with no setting checked.
			handingBlockedSMSForPrivateSpace(context,number, smsContent, date);
			abortBroadcast();
			notifi(context, SPACE_BRO, GO_SMS);
			LogHelper.e(TAG+"____Receive SMS",number+" in privacySpace,success to block SMS  and show notification");
			break;
		default:
			// An unlisted sender's message is blocked like a black-listed one when it holds a
			// keyword and blocking by keyword is on.
			if (SharedPreferencesUtils.isBlockSmsByKeywordEnable(context)
					&& filterSMSByBlockKeyword(context, BlockSMSKeyword.queryAll(context), smsContent)) {
				handingBlockedSMSForBlacklist(context, number, smsContent, date);
				abortBroadcast();
				notifi(context, BLOCK_BRO, GO_SMS);
			}
			break;
		}
		
	}


	private static final SmsMessage[] getMessagesFromIntent(Intent intent) {
		SmsMessage retMsgs[] = null;  
		Bundle bdl = intent.getExtras();
		if (null != bdl) {  
	
			retMsgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		}else{
			retMsgs = new SmsMessage[0];
		}
		
		return retMsgs;  
	}	

	/**
	 * Saves the message as an unread inbox SMS marked private, then broadcasts SMS_RECEIVE_RESULT
	 * with the largest row id, read after the insert, as the message's id.
	 */
	private void handingBlockedSMSForPrivateSpace(Context context,String number, String smsContent, long date) {
		SMS sms = new SMS();
		sms.setAddress(number);
		sms.setBody(smsContent);
		sms.setBelong(BelongType.BELONG_PRIVACY);
		sms.setDate(date);
		sms.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
		sms.setRead(false);
		
		SmsUtil.getInstance().addSmsToPrivate(sms);
		int maxRowId = SMSManager.getInstance().getMaxRowId();
		
		Intent intent = new Intent("com.privacy.SMS_RECEIVE_RESULT");
		intent.putExtra("SMSId", maxRowId);
		context.sendBroadcast(intent);
	}

	/**
	 * Same as the private-space path, but marks the message black-listed and stores it through
	 * addSmsToBlackList.
	 */
	private void handingBlockedSMSForBlacklist(Context context,String number, String smsContent, long date) {
		SMS sms = new SMS();
		sms.setAddress(number);
		sms.setBody(smsContent);
		sms.setBelong(BelongType.BELONG_BLACK_LIST);
		sms.setDate(date);
		sms.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
		sms.setRead(false);
		SmsUtil.getInstance().addSmsToBlackList(sms);
		int maxRowId = SMSManager.getInstance().getMaxRowId();
		
		Intent intent = new Intent("com.privacy.SMS_RECEIVE_RESULT");
		intent.putExtra("SMSId", maxRowId);
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * Returns true once any non-empty keyword matches. Letters-only keywords go to matchKeyWord
	 * and the loop goes on; any other keyword is a case-sensitive substring test that ends the
	 * loop on a hit.
	 */
	private boolean filterSMSByBlockKeyword(Context context,
			List<BlockSMSKeyword> blockSmsKeywordList, String content) {
		LogHelper.d(TAG, "SMS content = " + content);
		boolean isBlock = false;
		for(BlockSMSKeyword blockSMSKeyword : blockSmsKeywordList){
			String keyword = blockSMSKeyword.getKeyword();
			LogHelper.d(TAG, "[filterSMSByBlockKeyword] block keyword = " + keyword);
			if(TextUtils.isEmpty(keyword)){
				LogHelper.w(TAG, "Block sms keyword is empty, id = " + blockSMSKeyword.getId());
				continue;
			}
			// Only letters-only keywords are built into regexes in matchKeyWord, so no regex
			// metacharacter reaches a pattern.
			boolean isWord = keyword.matches("[a-zA-Z]+");
			if(isWord){
				isBlock = isBlock || matchKeyWord(content, keyword);
				continue;
			}
			
			if(content.contains(keyword)){
				LogHelper.d(TAG, "[filterSMSByBlockKeyword] in block keyword = " + keyword);
				isBlock = true;
				break;
			}
			
		}
		return isBlock;
	}

	/**
	 * Needs the keyword in the content, but rejects it when the whole content is one run of
	 * letters around it, since String.matches tests the entire string. With keyword "loan":
	 * "loans" gives false, "Get a loan" and "loans today" give true.
	 */
	private boolean matchKeyWord(String content, String keyword) {
		if(content.contains(keyword)
				&& (!content.matches(keyword + "[a-zA-Z]+"))
				&& (!content.matches("[a-zA-Z]+" + keyword) && (!content.matches("[a-zA-Z]+" + keyword + "[a-zA-Z]+")))
				){
			return true;
		}
		return false;
	}
	
	/**
	 * Broadcasts the action with extra KEY_NAME set to key; each caller here passes GO_SMS.
	 */
	private void notifi(Context context,String action,String key) {
		Intent intent = new Intent(action);
		intent.putExtra(KEY_NAME,key);
		context.sendBroadcast(intent);
	}

}
