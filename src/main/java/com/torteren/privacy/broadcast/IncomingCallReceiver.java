/*
 * Follows each call through the phone-state and outgoing-call broadcasts and acts on black-list
 * and private-space numbers. On ringing it records the number and time and calls
 * classifyHangdingBlockCall, which mutes the ringer or picks up and hangs up according to the
 * number's list and settings; an outgoing call records the number and the outgoing type. On idle
 * it waits five seconds, then moves the newest system call-log row into the app's black-list or
 * privacy log and deletes it from the system, or applies the harassment rule, and finally clears
 * the call state. The call state lives in static fields so that it survives between broadcasts,
 * while mContext is set in onReceive before any helper reads it.
 */
package com.torteren.privacy.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnotra.util.ConstantsUtils;
import com.telnotra.util.HandingIncomingCallUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.SharedPreferencesUtils;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.broadcast.Interface.CallEventInterface;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.BlockSMSKeyword;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.service.SentSMSMonitorService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 通话相关状态
 * 
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	static final String ACTION_1 = "com.eoeandroid.action.NEW_BROADCAST_1";

	private final String TAG = IncomingCallReceiver.class.getSimpleName();

	/**
	 * Extra name under which notifi stores GO_BLOCKCALL; BlockNotificationReceiver reads the same
	 * key and compares it with GO_BLOCKCALL and GO_SMS.
	 */
	public static final String KEY = "name";

	public static final String GO_BLOCKCALL = "blockcall";

	public static final String GO_SMS = "sms";

	private Context mContext;

	/**
	 * Number of the current call, set on ringing or outgoing and cleared to empty once the idle
	 * handling has run.
	 */
	private static String sCurrentNumber = "";

	/**
	 * Last state seen for this call: a TelephonyManager state string or "outgoing". It still holds
	 * RINGING at idle only when no OFFHOOK broadcast came after the ring, which the handlers use
	 * to tell an unanswered call.
	 */
	private static String sPreviousState = "";

	/**
	 * Time of the last ring in milliseconds, used by the harassment rule to measure
	 * ring-to-hangup.
	 */
	private static long sRingTime = 0;

	/**
	 * Divisor that turns millisecond differences into whole seconds.
	 */
	private static final int TIME = 1000;

	private static long offHookTime = 0;

	private static long onHookTime = 0;

	private long mDuration = 0;

	private String mName = "";

	private long mDate = 0;

	/**
	 * CallLog type of the current call, INCOMING_TYPE or OUTGOING_TYPE, with -1 meaning no call is
	 * tracked.
	 */
	private static int type = -1;

	/**
	 * Ringer mode saved before muting on a ring, or at an outgoing call, so that the idle handling
	 * can restore it.
	 */
	private static int sysRingtoneMode;

	/**
	 * Listeners told of blocked black-list calls; add and remove are synchronized on the class.
	 */
	private static ArrayList<CallEventInterface> sCallListenerList = new ArrayList<CallEventInterface>();

	/**
	 * Actions sent by notifi: SPACE_BRO for private-space calls, BLOCK_BRO for blocked calls.
	 */
	private static final String SPACE_BRO = "forBroadcast";

	private static final String BLOCK_BRO = "blockforBroadcast";

	SharedPreferencesUtils SharedPreferencesUtilsfileUtils = new SharedPreferencesUtils();

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		LogHelper.e(TAG, "_________________#_datebase change, action = " + action);
		// 启动SentSMSMonitorService服务来监听已发送的短信数据库变化
		SentSMSMonitorService.start(context);

		// Kept in a field because the helpers and the delayed runnable all read mContext rather
		// than a parameter.
		mContext = context;

		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String state = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);

			LogHelper.e(TAG + "____Incoming Call", "State: " + state);

			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {

				// The ring time is taken before classification so that the harassment rule
				// measures from the ring broadcast.
				sRingTime = System.currentTimeMillis();
				type = CallLog.Calls.INCOMING_TYPE;

				String phoneNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				LogHelper.e(TAG + "____Incoming Call", "Ring：  " + phoneNumber);
				sCurrentNumber = phoneNumber;
				sPreviousState = state;
				// Acts while the phone is still ringing; a RemoteException is only printed, and
				// the call state set above stays in place.
				try {
					classifyHangdingBlockCall(sCurrentNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {

				LogHelper.e(TAG + "____Incoming Call", "OffHook: " + sCurrentNumber);

				offHookTime = System.currentTimeMillis();

				sPreviousState = state;

			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {

				LogHelper.e(TAG + "____Incoming Call", "Idle: " + sCurrentNumber);

				onHookTime = System.currentTimeMillis();

				/**
				 * 等待一段时间让系统完成将刚挂断的电话插入到系统call表中
				 */
				// The rest runs 5 s later on the main thread, which is not held meanwhile. If the
				// row is still missing then, the handlers only log and move nothing.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						LogHelper.e(TAG,
								"提供5秒钟的时间让系统完成将电话记录插入到系统call表");

						String phoneNumber = FormatPhoneNumberUtils
								.formatNumber(sCurrentNumber);

						// The number is classified again at idle with the same ContactManager
						// lookup used on the ring.
						int belong = ContactManager.getInstance().getContactBelongType(
								phoneNumber);

						// A black-list number is acted on only when isBlockCall is true. Every other
						// number outside the private space goes to the harassment rule.
						switch (belong) {
						case BelongType.BELONG_BLACK_LIST:
							boolean isExist = ContactManager.getInstance().isBlockCall(
									phoneNumber);
							if (isExist) {
						

								/**
								 * 处理黑名单的拒接来电
								 */
								hangdingBlockedCalllogForBlacklist();
								// Restores the ringer mode saved when the call rang, undoing a
								// mute done in classifyHangdingBlockCall.
								HandingIncomingCallUtils.setNormalRingtone(mContext,sysRingtoneMode);
								LogHelper.d(TAG, "end call" + sysRingtoneMode);
								LogHelper.e(TAG + "____Incoming Call ", sCurrentNumber
										+ " in Blacklist,"
										+ "insert BlockCalllog and delete sysytem calllog");
								// Listeners hear only about black-list calls; the private-space
								// and harassment paths do not call them.
								notifyCallIncoming();
							}
							break;

						case BelongType.BELONG_PRIVACY: {
							hangdingBlockedCalllogForPrivateSpace();
							HandingIncomingCallUtils.setNormalRingtone(mContext,sysRingtoneMode);
							LogHelper.d(TAG, "end call" + sysRingtoneMode);
							LogHelper.e(TAG + "____Incoming Call ", sCurrentNumber
									+ " in Privacy space,"
									+ "insert MyPrivateSpaceCalllog and delete system calllog");
							break;
						}

						default:

							// Covers every other belong type, including numbers found in no list.
							hangdingBlockedTelephoneHarassment();
							break;
						}

						// 挂断电话，在状态机中初始化
						onHookTime = 0;
						// Resets every static call field so that the next phone-state sequence
						// starts from no call.
						offHookTime = 0;
						sCurrentNumber = "";
						sPreviousState = "";
						type = -1;
					}
				}, 5 * 1000);

			}

		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			// The ringer mode is saved here too, so an outgoing call that reaches idle restores a
			// known value.
			sysRingtoneMode = HandingIncomingCallUtils.getSysRingtoneMode(mContext);
			LogHelper.d(TAG, "*... call" + sysRingtoneMode);
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			LogHelper.e(TAG + "____打出", " Outgoing Number: "
					+ phoneNumber);
			sCurrentNumber = phoneNumber;
			type = CallLog.Calls.OUTGOING_TYPE;
			// With this state the idle handlers send no notification, since they require RINGING.
			sPreviousState = "outgoing";
		}

	}

	/**
	 * 针对的是骚扰电话的拒接来电，这个拒接来电不像黑名单里面的拒接来电有提示音，这里要进行默认的处理
	 * 
	 */
	private void hangdingBlockedTelephoneHarassment() {

		// The rule applies only when the decoded preference equals blockrule_for_calls; null or
		// any other string skips it.
		String smsBlockedNotifyToast = SharedPreferencesUtils.getDecodeString(
				mContext, "blockrule_for_calls_reference");

		if (smsBlockedNotifyToast != null
				&& smsBlockedNotifyToast.equals("blockrule_for_calls")) {
			LogHelper.e(TAG, " receive BLOCKRULE_FOR_CALLS reference");
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(sPreviousState)
					&& type == CallLog.Calls.INCOMING_TYPE) {
				// Integer division gives whole seconds, so a hang-up 2999 ms after the ring counts
				// (2 < 3) and one at 3000 ms does not (3); such a short unanswered ring is stored
				// as a black-list call.
				if ((onHookTime - sRingTime) / TIME < 3) {
					hangdingBlockedCalllogForBlacklist();
					LogHelper.e(TAG + "____Incoming Call " ,sCurrentNumber + " ring and hangup," +
							"insert BlockCalllog and delete sysytem calllog");
					notifi(BLOCK_BRO, GO_BLOCKCALL);

				}

			}

		}

	}

	/**
	 * 把黑名单中的拒接来电处理到本地我的拒接表中和删除系统表中呼入记录
	 * 
	 */
	private void hangdingBlockedCalllogForBlacklist() {
		ContentResolver contentResolver = mContext.getContentResolver();
		// Sorting by _id descending puts the newest row first; that one row is taken as the call
		// that just ended.
		Cursor cursor = contentResolver.query(
				CallLog.Calls.CONTENT_URI, null, null, null,
				"_id desc");

		if (null != cursor) {
			if (cursor.moveToFirst()) {

				int id = cursor.getInt(cursor
						.getColumnIndex(CallLog.Calls._ID));
				LogHelper.e(TAG, "id = " + id);
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				String phoneNumberFormatted = FormatPhoneNumberUtils
						.formatNumber(phoneNumber);
				cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME));
				long date = cursor.getLong(cursor
						.getColumnIndex(CallLog.Calls.DATE));
				cursor.getInt(cursor
						.getColumnIndex(CallLog.Calls.DURATION));
				int systemCallLogType = cursor.getInt(cursor
						.getColumnIndex(CallLog.Calls.TYPE));
				
				// Outgoing rows to black-list numbers stay in the system log, and nothing is
				// stored locally.
				if(CallLog.Calls.OUTGOING_TYPE == systemCallLogType){
					LogHelper.d(TAG, "number:"+phoneNumber+ "is in block list,not care out calls");
				}else{
					boolean isRing = SharedPreferencesUtils.isBlockCallsRingtoneEnable(mContext);
					
					com.torteren.privacy.model.CallLog log = new com.torteren.privacy.model.CallLog();
					log.setNumber(phoneNumber);
					log.setNumberFormatted(phoneNumberFormatted);
					log.setBelong(BelongType.BELONG_BLACK_LIST);
					log.setDate(date);
					// Defaults to looked; only a row stored as missed below becomes unlooked.
					log.setUnLooked(false);
					
					// With the ringtone option off the call was picked up and hung up, so it is
					// stored as missed.
					if (!isRing) {
						systemCallLogType = CallLog.Calls.MISSED_TYPE;
					}
					
					// Missed rows are marked unlooked. The notification goes out only if the call
					// never went off-hook.
					if (CallLog.Calls.MISSED_TYPE == systemCallLogType) {
						log.setUnLooked(true);
						if (TelephonyManager.EXTRA_STATE_RINGING.equals(sPreviousState)) {
							notifi(BLOCK_BRO,GO_BLOCKCALL);
						}
					}
					log.setType(systemCallLogType);
					LogHelper.d(TAG, "[hangdingBlockedCalllogForBlacklist] insert calllog"+"type:" + systemCallLogType + "isLooked:true");
					// The local copy is added before the system row is deleted by its id.
					CallLogManager.getInstance().addBlackListCallLog(log);

					SystemManager.getInstance().deleteCalllog(id);
				}
			} else {
				// With no row yet, nothing is moved and nothing is retried.
				LogHelper.e(TAG, "记录还没插入本地call表");
			}

			cursor.close();
		} else {
			LogHelper.e(TAG, "null == cursor");
		}

	}

	/**
	 * 处理隐私空间的临时居家，默认居家
	 * 
	 */
	private void hangdingBlockedCalllogForPrivateSpace() {

		// Same newest-row lookup as the black-list handler, but here every row type, outgoing
		// included, is moved to the privacy log.
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, null, null,
				null, "_id desc");

		if (null != cursor) {
			if (cursor.moveToFirst()) {

				int id = cursor.getInt(cursor
						.getColumnIndex(CallLog.Calls._ID));
				LogHelper.e(TAG, "id = " + id);
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				String phoneNumberFormatted = FormatPhoneNumberUtils
						.formatNumber(phoneNumber);
				long date = cursor.getLong(cursor
						.getColumnIndex(CallLog.Calls.DATE));
				int systemCallLogType = cursor.getInt(cursor
						.getColumnIndex(CallLog.Calls.TYPE));

				com.torteren.privacy.model.CallLog log = new com.torteren.privacy.model.CallLog();
				log.setNumber(phoneNumber);
				log.setNumberFormatted(phoneNumberFormatted);
				log.setBelong(BelongType.BELONG_PRIVACY);
				log.setDate(date);
				
				// This local type shadows the static call type and holds the contact's handling
				// mode.
				int type = ContactManager.getInstance().getContactHangingType(phoneNumberFormatted);

				log.setUnLooked(false);

				// A call that was picked up and hung up turns an incoming row into a missed one.
				if (type == ConstantsUtils.PICK_UP_AND_HANG_UP
						&& systemCallLogType == CallLog.Calls.INCOMING_TYPE) {

					systemCallLogType = CallLog.Calls.MISSED_TYPE;

				}
				if (CallLog.Calls.MISSED_TYPE == systemCallLogType) {
					log.setUnLooked(true);
					if (TelephonyManager.EXTRA_STATE_RINGING.equals(sPreviousState)) {
						// Private-space misses are reported with SPACE_BRO rather than BLOCK_BRO.
						notifi(SPACE_BRO,GO_BLOCKCALL);
					}
				}
				log.setType(systemCallLogType);
				LogHelper.d(TAG,"[hangdingBlockedCalllogForBlacklist] insert calllog,and set Looked = false");
				CallLogManager.getInstance().addPrivacyCallLog(log);
				
				SystemManager.getInstance().deleteCalllog(id);

			} else {
				LogHelper.e(TAG, "记录还没插入本地call表");

			}

			cursor.close();
		} else {
			LogHelper.e(TAG, "null == cursor");
		}

	}

	/**
	 * 回调电话来临的接口
	 */
	private boolean notifyCallIncoming() {
		// Returns true whenever the list exists, even when it is empty and no listener is called;
		// the list is created with the class and not reassigned in this class.
		boolean ret = false;
		if (sCallListenerList != null) {
			ret = true;
		}

		if (ret) {
			for (CallEventInterface call : sCallListenerList) {
				call.onCallIncoming();
			}
		}

		return ret;
	}

	/**
	 * 添加电话事件的监听
	 * 
	 * @param listener
	 */
	public synchronized static void addCallListener(CallEventInterface listener) {
		sCallListenerList.add(listener);
	}

	/**
	 * 删除电话事件的监听
	 * 
	 * @param listener
	 */
	public synchronized static void removeCallListener(
			CallEventInterface listener) {
		sCallListenerList.remove(listener);
	}

	/**
	 * 根据关键字匹配 进行拦截或者当做一般的短信
	 * 
	 * @param arrayList
	 * @param inComingMessage
	 * @return
	 */
	private boolean filterSMSByBlockKeyword(
			List<BlockSMSKeyword> arrayList, String inComingMessage) {
		// Returns true at the first non-empty keyword found as a substring of the message; for
		// example, keyword "loan" matches "cheap loan now". Empty keywords are skipped, an empty
		// list gives false, and the message must not be null because contains is called on it.
		boolean result = false;
		for (BlockSMSKeyword key : arrayList) {
			String block_key = key.getKeyword();
			if (TextUtils.isEmpty(block_key)) {
				LogHelper.w(TAG,
						"Block sms keyword is empty, id = " + key.getId());
				continue;

			} else {
				if (inComingMessage.contains(block_key)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Reads the whole app-private file named fileName into a UTF-8 string, sizing the buffer from
	 * available(). Any exception, such as a missing file, is printed and the empty string is
	 * returned. mContext must already be set by onReceive.
	 */
	public String getstring(String fileName) {
		String res = "";

		try {
			// 得到资源
			FileInputStream fin = mContext.openFileInput(fileName);
			// 获取字节
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			// 转换成字符串
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 获取短信的内容
	 * 
	 * @param intent
	 * @return
	 */

	public static final SmsMessage[] getMessagesFromIntent(Intent intent) {

		// An intent without extras yields an empty array rather than null; otherwise the platform
		// parses the SMS PDUs from the intent.
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = new SmsMessage[0];

		if (bundle != null) {
			msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		}

		return msgs;
	}

	/**
	 * 挂断黑名单的来电 私密空间的来电
	 * 
	 * @param number
	 * 
	 */

	private void classifyHangdingBlockCall(String number)
			throws RemoteException {

		// The ringer mode is saved before any mute so that the idle handling can restore it.
		sysRingtoneMode = HandingIncomingCallUtils
				.getSysRingtoneMode(mContext);
		LogHelper.d(TAG, "... call" + sysRingtoneMode);

		String phoneNumber = FormatPhoneNumberUtils.formatNumber(number);

		int belong = ContactManager.getInstance().getContactBelongType(
				phoneNumber);

		// Other belong types, and black-list numbers whose isBlockCall is false, get no action
		// while ringing.
		switch (belong) {
		case BelongType.BELONG_BLACK_LIST:
			boolean isExist = ContactManager.getInstance().isBlockCall(
					phoneNumber);
			if (isExist) {
				boolean isRing = SharedPreferencesUtils
						.isBlockCallsRingtoneEnable(mContext);

				LogHelper.d(TAG, "Block call ...");

				// With the ringtone option on, the call keeps ringing silently; with it off, it is
				// picked up and hung up, and the idle handling then stores it as missed.
				if (isRing) {
					HandingIncomingCallUtils.setCloseRingtone(mContext); // 拒接来电：开启有提示音需要关闭系统铃声
					LogHelper.d(TAG, "close ringtong");
				} else {
					HandingIncomingCallUtils.pickupAndHangup(mContext);
					LogHelper.d(TAG, "pickup and hangup");
				}

			}
			break;
		case BelongType.BELONG_PRIVACY: {

			int type = ContactManager.getInstance().getContactHangingType(
					phoneNumber);

			switch (type) {
			// PICK_UP_AND_ANSWER and unknown handling types leave the call untouched.
			case ConstantsUtils.PICK_UP_AND_ANSWER:
				LogHelper.d(TAG, number + "in privacy space,"
						+ "PICK_UP_AND_ANSWER");
				break;

			case ConstantsUtils.CLOSE_RINGTONE:
				HandingIncomingCallUtils.setCloseRingtone(mContext);
				LogHelper.d(TAG, number + "in privacy space," + "CloseRingtone");
				break;
			case ConstantsUtils.PICK_UP_AND_HANG_UP:
				HandingIncomingCallUtils.pickupAndHangup(mContext);
				LogHelper.d(TAG, number + "in privacy space,"
						+ "pickupAndHangup and notifycation");
				break;

			default:
				LogHelper.d(TAG, number + "go to default branch");
				break;
			}

		}
			break;
		
		}

	}
	
	/**
	 * 发出拦截通知广播
	 */
	private void notifi(String action,String info){
		// setPackage limits delivery to this app's own package, and info goes under KEY.
		Intent intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(KEY, info);
		mContext.sendBroadcast(intent);
	}
	
}
