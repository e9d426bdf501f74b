package com.torteren.privacy.database.util;

import android.text.TextUtils;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.model.SmsThread;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for the SMS relevant process.</br>
 * This class encapsulated the method to obtain the SMS in the database.
 * 
 *
 */
public class IntactSMS extends SMS {
	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1535791693696867792L;
	private static final String TAG = IntactSMS.class.getSimpleName();
	
	public static IntactSMS sInstance;
	
	private String name;
	private String formattedNumber;
	private boolean isSelect;
	
	/**
	 * Only the first call creates the shared instance. getInstance throws until then.
	 */
	public static void init() {
		if(sInstance == null)
			sInstance = new IntactSMS();
	}
	
	public static IntactSMS getInstance(){
		if(sInstance == null)
			throw new RuntimeException("please first call init(c)");
		return sInstance;
	}
	
	/**
	 * Format the data type from SMS to IntactSMS
	 * @param sms
	 * @return the IntactSMS built from the given SMS
	 */
	private IntactSMS formatSMStoIntact(SMS sms){
		IntactSMS intactSMS = new IntactSMS();
		String formattedNumber = FormatPhoneNumberUtils.formatNumber(sms.getAddress());
		String name = ContactManager.getInstance().getContactNameByFormattedNumber(formattedNumber);
		
		// Falls back to the formatted number when no contact name is found or it is empty.
		if(TextUtils.isEmpty(name)){
			name = formattedNumber;
		}
		
		intactSMS.setName(name);
		intactSMS.setAddress(sms.getAddress());
		intactSMS.setBelong(sms.getBelong());
		intactSMS.setBody(sms.getBody());
		intactSMS.setDate(sms.getDate());
		intactSMS.setFormattedNumber(formattedNumber);
		intactSMS.setId(sms.getId());
		intactSMS.setRead(sms.isRead());
		intactSMS.setThreadId(sms.getThreadId());
		intactSMS.setType(sms.getType());
		
		return intactSMS;
	}
	
	/**
	 * Format the data type from IntactSMS to SMS
	 * @param intactSMS
	 * @return the SMS built from the given IntactSMS
	 */
	public SMS formatIntactToSMS(IntactSMS intactSMS){
		// Id, thread id, name and formatted number are not copied, only the message fields.
		SMS sms = new SMS();
		sms.setAddress(intactSMS.getAddress());
		sms.setBelong(intactSMS.getBelong());
		sms.setBody(intactSMS.getBody());
		sms.setDate(intactSMS.getDate());
		sms.setRead(intactSMS.isRead());
		sms.setType(intactSMS.getType());
		return sms;
	}
	
	/**
	 * get all the sms which belong to the blacklist
	 * @return all the sms which belong to the blacklist
	 */
	private List<SMS> getBlackSmsList(){
		List<SmsThread> list = SmsThreadManager.getInstance().queryBlackListSmsThread();
		List<SMS> smsList = SMSManager.getInstance().querySMSByThreadid(list);
		
		return smsList;
	}
	
	/**
	 * get all the sms which belong to the blacklist
	 * @return a list of IntactSMS which belong to the blacklist
	 */
	public List<IntactSMS> getBlackListSms(){
		List<IntactSMS> list = new ArrayList<IntactSMS>();
		
		List<SMS> smsList = getBlackSmsList();
		// Expects getBlackSmsList to return a non-null list.
		for(SMS sms:smsList){
			IntactSMS intactSMS = formatSMStoIntact(sms);
			
			list.add(intactSMS);
		}
		
		return list;
	}
	
	private List<IntactSMS> formatSmsListToIntactList(List<SMS> smsList){
		List<IntactSMS> list = new ArrayList<IntactSMS>();
		
		for(SMS sms:smsList){
			IntactSMS intactSMS = formatSMStoIntact(sms);
			
			list.add(intactSMS);
		}
		
		return list;
	}
	
	public List<IntactSMS> getThreadSms(String formattedNumber){
		List<IntactSMS> list = null;
		
		long threadId = SmsThreadManager.getInstance().getThreadIdByFormattedNumber(formattedNumber);
		// Returns null, not an empty list, when the looked-up thread id is not above zero.
		if(threadId >0 ){
			List<SMS> smsList = SMSManager.getInstance().getThread(threadId);
			list = formatSmsListToIntactList(smsList);
		}
		
		return list;
	}
	
	public IntactSMS getSmsById(long id){
		LogHelper.d(TAG, "___id:"+id);
		SMS sms = SMSManager.getInstance().getSmsById(id);
		// Expects a message with this id to exist, since sms is used without a null check.
		IntactSMS intactSMS = formatSMStoIntact(sms);
		return intactSMS;
	}
	
	private boolean addSms(IntactSMS intactSMS){
		boolean flag = false;
		
		return flag;
	}
	
	/**
	 * delete all the sms in this sms thread and the sms itself
	 * @param list a list of sms would be deleted 
	 * @return always 0
	 */
	public int deleteAllSms(List<IntactSMS> list){
		int count = 0;
		
		// Each call overwrites count, so the result is the last thread's value, which is always 0.
		for(IntactSMS intactSMS : list){
			count = deleteSmsByThreadId(intactSMS.getThreadId());
		}
		
		return count;
	}
	
	/**
	 * delete all the sms in this sms thread and the sms itself
	 * @param threadId the id of SMS which would be deleted 
	 * @return always 0
	 */
	public int deleteSmsByThreadId(long threadId){
		int count = 0;
		
		// Messages are removed before their thread record.
		SMSManager.getInstance().deleteSMS(threadId);
		SmsThreadManager.getInstance().deleteThread(threadId);
		
		return count;
	}
	
	/**
	 * delete all the sms in this sms thread and the sms itself
	 * @param formattedNumber the formatted Number which related the sms and smsthread would be deleted 
	 * @return always 0
	 */
	public int deleteSmsByFormattedNumber(String formattedNumber){
		int count = 0;
		
		long threadId = SmsThreadManager.getInstance().getThreadIdByFormattedNumber(formattedNumber);
		count = deleteSmsByThreadId(threadId);
		LogHelper.d(TAG, "[deleteSmsByFormattedNumber]"+"ThreadId:"+threadId+"number:"+formattedNumber);
		return count;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	
	
}
