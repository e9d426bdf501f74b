/*
 * Moves text messages between the system message store and the app's private and blacklist stores.
 * Moving in converts each SystemSMS into an SMS tagged with a belong value. It then finds or
 * creates a thread for the formatted address through SmsThreadManager, stores the message via
 * SMSManager and deletes the system copy. Restoring converts stored messages back and adds them to
 * the system store. The single instance must be created with init before getInstance is called,
 * and each store is reached through its manager's singleton.
 */
package com.torteren.privacy.database.util;

import android.content.Context;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.model.SmsThread;
import com.torteren.privacy.model.SystemSMS;
import com.torteren.privacy.model.type.BelongType;

import java.util.List;

public class SmsUtil {

	public static SmsUtil sInstance;
	private static final String TAG = SmsUtil.class.getSimpleName();
	private Context mContext;

	private SmsUtil(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance; later calls, even with another Context, are
	 * ignored.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new SmsUtil(context);
		}
	}

	public static SmsUtil getInstance() {
		if (sInstance == null) {
			// Thrown rather than creating the instance here, since no Context is available at this
			// point.
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	public void addSystemSmsToBlackListSms(String number) {
		List<SystemSMS> list = SystemManager.getInstance()
				.getThreadSmsByNumber(number);
		// A null list ends the call with nothing moved; an empty list just loops zero times.
		if (list == null) {
			LogHelper.v(TAG,
					"[addSystemSmsToBlackListSms]" + number
							+ "has no sms...");
			return;
		}
		// Each message is copied into the blacklist store before its system row is deleted, one at
		// a time, so an interrupted run leaves the rest still in the system store. A message that
		// could not be copied stays there too.
		for (SystemSMS smsTmp : list) {
			SMS sms = formatSysSmsToBlackListSms(smsTmp);
			if (addSmsToBlackList(sms)) {
				deleteSmsFromSystem(smsTmp.getId());
			}
		}
	}

	/**
	 * Same copy-then-delete order as the blacklist move, one message at a time, with start and
	 * finish logged around it.
	 */
	public void addSystemSmsToPrivateSms(String number) {
		LogHelper.v(TAG,
				"[addSystemSmsToPrivateSms] statr to add system Sms To Private Sms-------------");
		List<SystemSMS> list = SystemManager.getInstance()
				.getThreadSmsByNumber(number);
		if (list == null) {
			LogHelper.v(TAG, "[addSystemSmsToPrivateSms]" + number
					+ "has no sms...");
		} else {
			for (SystemSMS smsTmp : list) {
				SMS sms = formatSysSmsToPrivateSms(smsTmp);
				if (addSmsToPrivate(sms)) {
					deleteSmsFromSystem(smsTmp.getId());
				}
			}
		}
		LogHelper.v(TAG,
				"[addSystemSmsToPrivateSms] finished to add system Sms To Private Sms-------------");
	}

	/**
	 * Selects the system messages by thread id instead of by number; the copy-then-delete flow is
	 * otherwise the same.
	 */
	public void addSystemSmsToPrivateSms(long threadId) {
		List<SystemSMS> list = SystemManager.getInstance()
				.getThreadSmsByThreadId(threadId);
		if (list == null) {
			LogHelper.v(TAG, "[addSystemSmsToPrivateSms]has no sms...");
			return;
		}
		for (SystemSMS smsTmp : list) {
			SMS sms = formatSysSmsToPrivateSms(smsTmp);
			if (addSmsToPrivate(sms)) {
				deleteSmsFromSystem(smsTmp.getId());
			}
		}
	}

	public void deleteSmsFromSystem(long id) {
		SystemManager.getInstance().deleteSMS(id);
	}

	/**
	 * A message whose thread could not be had (-1) is not stored; false then, or when the insert
	 * fails.
	 */
	public boolean addSmsToBlackList(SMS sms) {
		long threadId = getThreadIdInBlackList(sms);
		sms.setThreadId((int) threadId);
		return threadId > 0 && SMSManager.getInstance().addBlackListSMS(sms);
	}

	public boolean addSmsToPrivate(SMS sms) {
		long threadId = getThreadIdInPrivate(sms);
		sms.setThreadId((int) threadId);
		return threadId > 0 && SMSManager.getInstance().addPrivacySMS(sms);
	}

	/**
	 * Converts the IntactSMS through IntactSMS's own instance, then runs the same thread lookup
	 * and insert as addSmsToBlackList; no system row is involved or deleted.
	 */
	public void addSendSmsToBlackListSms(IntactSMS sms) {
		SMS sms1 = IntactSMS.getInstance().formatIntactToSMS(sms);
		addSmsToBlackList(sms1);
	}

	public void addSendSmsToPrivateSms(IntactSMS sms) {
		SMS sms1 = IntactSMS.getInstance().formatIntactToSMS(sms);
		addSmsToPrivate(sms1);
	}

	/**
	 * Stores a single system message in the private store without deleting it from the system
	 * store.
	 */
	public void addSystemSmsToPrivate(SystemSMS systemSms) {
		SMS sms = formatSysSmsToPrivateSms(systemSms);
		addSmsToPrivate(sms);
	}

	/**
	 * Folds every non-positive id from the manager to -1, e.g. 0 becomes -1 while 17 stays 17, so
	 * callers only need to test threadId > 0.
	 */
	private long getThreadIdByFormattedNumber(String numberFormatted) {
		long threadId = SmsThreadManager.getInstance()
				.getThreadIdByFormattedNumber(numberFormatted);
		if (threadId <= 0) {
			threadId = -1;
		}
		return threadId;
	}

	/**
	 * Looks the thread up by formatted address. If none exists, it adds one tagged with belong and
	 * looks it up again, because addThread reports only success. A failed add, or a second lookup
	 * that still finds nothing, yields -1.
	 */
	private long getThreadIdByFormattedNumber(SMS sms, int belong) {
		String numberFormated = FormatPhoneNumberUtils.formatNumber(sms
				.getAddress());
		long threadId = getThreadIdByFormattedNumber(numberFormated);
		if (threadId <= 0) {
			SmsThread smsThread = new SmsThread();
			smsThread.setBelong(belong);
			smsThread.setNumberFormatted(numberFormated);
			boolean hasBeenAdded = SmsThreadManager.getInstance().addThread(
					smsThread);
			if (hasBeenAdded) {
				threadId = getThreadIdByFormattedNumber(numberFormated);
				LogHelper.d(TAG, "[getThreadIdByFormattedNumber]" + threadId);
			} else {
				LogHelper.v(TAG, "[getThreadIdByFormattedNumber] error...");
				threadId = -1;
			}
		}
		return threadId;
	}

	public long getThreadIdInBlackList(SMS sms) {
		return getThreadIdByFormattedNumber(sms, BelongType.BELONG_BLACK_LIST);
	}

	public long getThreadIdInPrivate(SMS sms) {
		return getThreadIdByFormattedNumber(sms, BelongType.BELONG_PRIVACY);
	}

	/**
	 * Null gives null; id and thread id are not copied, the thread id being set later by
	 * addSmsToBlackList.
	 */
	private SMS formatSysSmsToBlackListSms(SystemSMS systemSms) {
		SMS sms = null;
		if (systemSms == null) {
		} else {
			sms = new SMS();
			sms.setAddress(systemSms.getAddress());
			sms.setBelong(BelongType.BELONG_BLACK_LIST);
			sms.setBody(systemSms.getBody());
			sms.setDate(systemSms.getDate());
			sms.setRead(systemSms.isRead());
			sms.setType(systemSms.getType());
		}
		return sms;
	}

	/**
	 * Same field copy as formatSysSmsToBlackListSms, but tagged BELONG_PRIVACY.
	 */
	private SMS formatSysSmsToPrivateSms(SystemSMS systemSms) {
		SMS sms = null;
		if (systemSms == null) {
		} else {
			sms = new SMS();
			sms.setAddress(systemSms.getAddress());
			sms.setBelong(BelongType.BELONG_PRIVACY);
			sms.setBody(systemSms.getBody());
			sms.setDate(systemSms.getDate());
			sms.setRead(systemSms.isRead());
			sms.setType(systemSms.getType());
		}
		return sms;
	}

	/**
	 * Copies each message of the number's thread into the system store. The stored copies are left
	 * in place, and their ids and belong value are not carried over.
	 */
	public void restoreBlackListSmsToSystemSms(String numberFormatted) {
		LogHelper.d(TAG, "[restoreBlackListSmsToSystemSms] start");
		long threadId = SmsThreadManager.getInstance()
				.getThreadIdByFormattedNumber(numberFormatted);
		List<SMS> list = SMSManager.getInstance().getThread(threadId);
		if (list == null) {
			LogHelper.v(TAG, "[restoreBlackListSmsToSystemSms]"
					+ numberFormatted + "has no sms...");
			return;
		}
		for (SMS smsTmp : list) {
			SystemSMS sms = formatBlackListSmsToSysSms(smsTmp);
			SystemManager.getInstance().addSMS(sms);
			LogHelper.d(TAG, "[restoreBlackListSmsToSystemSms]" + sms.getAddress());
		}
	}

	/**
	 * Reuses the blacklist conversion, which copies no belong or thread data and so fits messages
	 * from either store.
	 */
	public void restorePrivateSmsToSystemSms(String numberFormatted) {
		LogHelper.d(TAG, "[restorePrivateSmsToSystemSms] start");
		long threadId = SmsThreadManager.getInstance()
				.getThreadIdByFormattedNumber(numberFormatted);
		List<SMS> list = SMSManager.getInstance().getThread(threadId);
		if (list == null) {
			LogHelper.v(TAG, "[restorePrivateSmsToSystemSms]"
					+ numberFormatted + "has no sms...");
			return;
		}
		for (SMS smsTmp : list) {
			SystemSMS sms = formatBlackListSmsToSysSms(smsTmp);
			SystemManager.getInstance().addSMS(sms);
			LogHelper.d(TAG, "[restorePrivateSmsToSystemSms]" + sms.getAddress());
		}
	}

	private SystemSMS formatBlackListSmsToSysSms(SMS sms) {
		SystemSMS systemSms = null;
		if (sms == null) {
		} else {
			systemSms = new SystemSMS();
			systemSms.setAddress(sms.getAddress());
			systemSms.setBody(sms.getBody());
			systemSms.setDate(sms.getDate());
			systemSms.setRead(sms.isRead());
			systemSms.setType(sms.getType());
		}
		return systemSms;
	}
}
