package com.torteren.privacy.database.util;

import android.content.Context;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.type.BelongType;

import java.util.List;

public class CallLogUtil {
	private static final String TAG = CallLogUtil.class.getSimpleName();
	private Context mContext;
	public static CallLogUtil sInstance;
	
	private CallLogUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first call takes effect. Later contexts are ignored and the first one is kept.
	 */
	public static void init(Context c) {
		if(sInstance == null)
			sInstance = new CallLogUtil(c);
	}
	
	/**
	 * Throws until init has been called once.
	 */
	public static CallLogUtil getInstance(){
		if(sInstance == null)
			throw new RuntimeException("please first call init(c)");
		return sInstance;
	}
	
	
	/**
	 * add the SystemCallLog to the BlackListCallLog table by number
	 * <p>call it when a number as the blackList contact(this means it's the blackListContact)
	 * @param number the number to be added to the BlackListCallLog
	 */
	public void addSystemCallLogToBlackListCallLog(String number){
		List<SystemCallLog> list = SystemManager.getInstance().getThreadCalllogsByNumber(number);
		// A null list is only logged. An empty list simply does nothing.
		if(list == null){
			LogHelper.v(TAG, "[addSystemCallLogToBlackListCallLog]"+number+"has no call logs...");
		}else{
			for(SystemCallLog systemCallLog : list){
				CallLog callLog = formatSystemCallLogToBlackListCallLog(systemCallLog);
				
				// Each entry is added to the blacklist table before its system row is deleted by
				// id.
				CallLogManager.getInstance().addBlackListCallLog(callLog);
				SystemManager.getInstance().deleteCalllog(systemCallLog.getId());
			}
		}
	}
	
	/**
	 * add the SystemCallLog to the PrivateCallLog table by number
	 * <p>call it when a number as the privateContact(this means it's the privateContact)
	 * @param number the number to be added to the PrivateCallLog
	 */
	public void addSystemCallLogToPrivateCallLog(String number){
		List<SystemCallLog> list = SystemManager.getInstance().getThreadCalllogsByNumber(number);
		if(list == null){
			LogHelper.v(TAG, "[addSystemCallLogToPrivateCallLog]"+number+"has no call logs...");
		}else{
			for(SystemCallLog systemCallLog : list){
				CallLog callLog = formatSystemCallLogToPrivateCallLog(systemCallLog);
				
				// Each entry is added to the private table before its system row is deleted by id.
				CallLogManager.getInstance().addPrivacyCallLog(callLog);
				SystemManager.getInstance().deleteCalllog(systemCallLog.getId());
			}
		}
	}
	
	/**
	 * add the SystemCallLog to the PrivateCallLog table
	 * <p>call it when a number as the privateContact(this means it's the privateContact)
	 * @param systemCallLog the call log to be added to the PrivateCallLog
	 */
	public void addSystemCallLogToPrivateCalllog(SystemCallLog systemCallLog){
		// Unlike addSystemCallLogToPrivateCallLog(String), this does not delete the system row.
		CallLog callLog = formatSystemCallLogToPrivateCallLog(systemCallLog);
		
		CallLogManager.getInstance().addPrivacyCallLog(callLog);
	}
	
	
	/**
	 * Returns null for null input. Belong is fixed to 1, and the unlooked flag comes from the
	 * system isNew flag.
	 */
	private CallLog formatSystemCallLogToBlackListCallLog(SystemCallLog systemCallLog){
		if(systemCallLog == null ){
			return null;
		}else{
			CallLog callLog = new CallLog();
			callLog.setNumber(systemCallLog.getNumber());
			callLog.setBelong(BelongType.BELONG_BLACK_LIST);
			callLog.setDate(systemCallLog.getDate());
			callLog.setUnLooked(systemCallLog.isNew());
			callLog.setType(systemCallLog.getType());
			
			String formattedNumber = FormatPhoneNumberUtils.formatNumber(callLog.getNumber());
			callLog.setNumberFormatted(formattedNumber);
			
			LogHelper.d(TAG, "Sys IsNew:"+systemCallLog.isNew() + "P IsUnLooked:"+callLog.isUnLooked());
			
			return callLog;
		}
	}
	
	/**
	 * Same mapping as the blacklist conversion, but with belong fixed to 2. Returns null for null
	 * input.
	 */
	private CallLog formatSystemCallLogToPrivateCallLog(SystemCallLog systemCallLog){
		if(systemCallLog == null ){
			return null;
		}else{
			CallLog callLog = new CallLog();
			callLog.setNumber(systemCallLog.getNumber());
			callLog.setBelong(BelongType.BELONG_PRIVACY);
			callLog.setDate(systemCallLog.getDate());
			callLog.setUnLooked(systemCallLog.isNew());
			callLog.setType(systemCallLog.getType());
			
			String formattedNumber = FormatPhoneNumberUtils.formatNumber(callLog.getNumber());
			callLog.setNumberFormatted(formattedNumber);
			return callLog;
		}
	}
	
	
	
	
	
	/**
	 * restore the blackListCallLogs to the SystemCallLog table
	 * <p>call it when a number as the normal contact(this means it's not the blackListContact)
	 * @param formattedNumber the number to be  restored to SystemCallLog table
	 */
	public void restoreBlackListCallLogToSystemCallLog(String formattedNumber){
		// Entries are inserted into the system log. Nothing is removed from the app's own table
		// here.
		List<CallLog> list = CallLogManager.getInstance().queryCallLogsByFormattedNumberForSystem(formattedNumber);
		
		if(list == null){
			LogHelper.v(TAG, "[restoreBlackListCallLogToSystemCallLog]"+formattedNumber+"has no call logs...");
		}else{
			for(CallLog callLog : list){
				SystemCallLog systemCallLog = formatBlackListCallLogToSystemCallLog(callLog);
				
				SystemManager.getInstance().insertCallLog(systemCallLog);
				LogHelper.d(TAG, "[restoreBlackListCallLogToSystemCallLog]"+systemCallLog.getNumber());
			}
		}
	}
	
	/**
	 * restore the PrivateCallLog to the SystemCallLog table
	 * <p>call it when a number as the normal contact(this means it's not the Private Contact)
	 * @param formattedNumber the number to be  restored to SystemCallLog table
	 */
	public void restorePrivateCallLogToSystemCallLog(String formattedNumber){
		List<CallLog> list = CallLogManager.getInstance().queryCallLogsByFormattedNumberForSystem(formattedNumber);
		
		if(list == null){
			LogHelper.v(TAG, "[restorePrivateCallLogToSystemCallLog]"+formattedNumber+"has no call logs...");
		}else{
			for(CallLog callLog : list){
				SystemCallLog systemCallLog = new SystemCallLog();
				// Reuses the blacklist conversion, since belong is not carried into the system
				// entry.
				systemCallLog = formatBlackListCallLogToSystemCallLog(callLog);
				
				SystemManager.getInstance().insertCallLog(systemCallLog);
				LogHelper.d(TAG, "[restorePrivateCallLogToSystemCallLog]"+systemCallLog.getNumber());
			}
		}
	}
	
	
	/**
	 * Copies number, date and type. The system new flag is set from isUnLooked. Returns null for
	 * null input.
	 */
	private SystemCallLog formatBlackListCallLogToSystemCallLog(CallLog callLog){
		if(callLog == null ){
			return null;
		}else{
			SystemCallLog systemCallLog = new SystemCallLog();
			systemCallLog.setNumber(callLog.getNumber());
			systemCallLog.setDate(callLog.getDate());
			systemCallLog.setType(callLog.getType());
			systemCallLog.setNew(callLog.isUnLooked());
			
			return systemCallLog;
		}
	}
}
