/*
 * Shared constants for SMS, call log and contact handling: the SMS content URI, query fragments,
 * preference keys, dialog labels, incoming-call handling modes and backup file locations.
 */
package com.telnotra.util;

import android.net.Uri;

public class ConstantsUtils {
	
	public static final String UTF8_CODE = "UTF-8"; 
	
	/* dialog button */
	public static final String YES = "yes";
	public static final String OK = "OK";
	
		
	/**
	 * Points at the whole SMS provider rather than one folder such as the inbox.
	 */
	public static Uri SMS_ALL_URI = Uri.parse("content://sms");
	
	public static final String SMS_TAG = "sms";
	public static final String CALLLOG_TAG = "calllogs";
	public static final String CONTACTS_TAG = "contacts";
	public static final String DATE = "date";
	public static final String NUMBER = "number";
	public static final String ID = "_id";
	public static final String ITEM = "item";
	/**
	 * Only the opening of a SQL LIKE selection on the address column. The caller appends the text
	 * to match and must close both the wildcard and the quote itself.
	 */
	public static final String ADD_LIKE = "address like '%";
	/**
	 * Sort order for provider queries: ascending by row id.
	 */
	public static final String ID_ORDER = "_id asc";
	public static final String BLOCKRULE_FOR_SMS = "blockrule_for_sms";
	public static final String SMS_STR = "SMS";
	public static final String CALL_STR = "Call";
	public static final String CALLSMS_STR = "Call+SMS";
	
	
	/*for sms*/
	/* type */
	public static final int RECEIVED = 1;
	public static final int UNRECEIVE = 3;
	
	/*for call*/
	public static final int CALL = 2;
	public static final String BLOCKRULE_FOR_CALLS = "blockrule_for_calls";
	public static final String CLOSE_RINGTONE_FOR_BLACKLIST = "close_ringtone";
	public static final String PICKUP_AND_HANGUP_FOR_BLACKLIST = "pickup_and_hangup";
	public static final String HANGDING_INCOMINGCALL_REFERENCE = "hangding_incoming_call_in_blacklist";
	public static final int CLOSE_RINGTONE = 1;
	public static final int PICK_UP_AND_HANG_UP = 2;
	public static final int PICK_UP_AND_ANSWER = 0;
	public static final String HINT_TAGS = "Hint_Tags";
	public static final String BLOCKRULE_FOR_CALLS_EMPTY = "blockrule_for_calls_empty";
	public static final String BLOCKRULE_FOR_CALLS_REFERENCE = "blockrule_for_calls_reference";
	
	/*for sms block rule*/
	public static final String BLOCKRULE_FOR_SMS_EMPTY = "blockrule_for_sms_empty";
	public static final String BLOCKRULE_FOR_SMS_REFERENCE = "blockrule_for_sms_reference";
	
	/*add dialog */
	public static final String[] ADD_ITEMS = {"Add from contacts","Add from call logs", "Add from SMS logs","Input number"};
	/**
	 * The handling codes line up with the positions in this array: PICK_UP_AND_ANSWER is 0 for
	 * "Answer", CLOSE_RINGTONE is 1 for "Close ringtone" and PICK_UP_AND_HANG_UP is 2 for "Hang
	 * up". Because of this, a dialog choice index can be used directly as the mode.
	 */
	public static final String[] HANDING = { "Answer","Close ringtone", "Hang up" };
	/**
	 * These indexes match the positions in ADD_ITEMS: contacts 0, call logs 1, SMS logs 2 and
	 * input 3. Reordering either the array or the indexes breaks the dialog mapping.
	 */
	public static final int ADD_FROM_CONTACTS = 0;
	public static final int ADD_FROM_CALLLOG = 1;
	public static final int INPUT_NUMBER = 3;
	public static final int ADD_FROM_SMSLOG = 2;
	
	/*backup*/
	public static final String EASY_BACKUP_FOLDER = "/EasyBackup";
	/**
	 * Each backup path is a fixed /data/data directory joined with EASY_BACKUP_FOLDER and one XML
	 * file name per data kind. It is not derived from the context's data directory.
	 */
	public static final String BACKUP_PATH_FOR_SMS = "/data/data/com.torteren.privacy" + EASY_BACKUP_FOLDER + "/sms.xml";
	public static final String BACKUP_PATH_FOR_CALLLOG = "/data/data/com.torteren.privacy" + EASY_BACKUP_FOLDER + "/calllogs.xml";
	public static final String BACKUP_PATH_FOR_CONTACTS = "/data/data/com.torteren.privacy" + EASY_BACKUP_FOLDER + "/contacts.xml";
	public static final String BACKUP_PATH_FOR_DEST_CONTACTS = "/data/data/com.torteren.privacy" + EASY_BACKUP_FOLDER + "/destContacts.xml";
	public static final String CONTACTS_XML_FILE = "contacts.xml";

}
