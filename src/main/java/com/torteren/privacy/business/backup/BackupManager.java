/*
 * Backs up the device's SMS, call log and contacts to three XML files and reports when the newest
 * backup was written. Each public backup method queries SystemManager, asks StorageManager for a
 * path, serializes the list into a root list element with a size attribute and one item element
 * per record, and writes it through FileHelper. The class is a lazily built singleton: init() must
 * run before getInstance(), which throws otherwise. Backup times come from the files'
 * last-modified times, with -1 standing for a missing file.
 */
package com.torteren.privacy.business.backup;

import android.text.TextUtils;
import android.util.Xml;

import com.telnotra.util.DateUtils;
import com.telnotra.util.date.DateUtil;
import com.telnotra.util.file.FileHelper;
import com.torteren.privacy.business.storage.StorageManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.SystemContact;
import com.torteren.privacy.model.SystemSMS;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class BackupManager {

	private static final String TAG = BackupManager.class.getSimpleName();

	private static BackupManager sInstance = null;
	/**
	 * Returned for a missing backup file; in the time getters it means no backup exists.
	 */
	private long DEFAULT_FILE_MOTIFY_TIME = -1;

	/**
	 * Creates the shared instance on the first call; later calls keep it.
	 */
	public static void init(){
		if(sInstance == null){
			sInstance = new BackupManager();
		}
	}

	public static BackupManager getInstance(){
		if(sInstance == null){
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	/**
	 * Serialize system sms to xml string
	 */
	private String sortSystemSMSAsString(ArrayList<SystemSMS> list){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			// Any serializer failure is rethrown as RuntimeException, so callers get an exception
			// rather than a false result.
			serializer.setOutput(writer);

			//<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// root
			serializer.startTag("", XMLTag.LIST);
			// The size attribute holds the record count, e.g. size="3" for three messages.
			serializer.attribute("", XMLTag.LIST_SIZE, String.valueOf(list.size()));

			for(SystemSMS sms : list){
				serializer.startTag("", XMLTag.ITEM);
				// Each record becomes one item element whose attributes carry its columns, numbers
				// and booleans as their String.valueOf text.
				serializer.attribute("", "_id", String.valueOf(sms.getId()));
				serializer.attribute("", "address", sms.getAddress());
				serializer.attribute("", "person", String.valueOf(sms.getPerson()));
				serializer.attribute("", "date", String.valueOf(sms.getDate()));
				serializer.attribute("", "protocol", String.valueOf(sms.getProtocol()));
				serializer.attribute("", "read", String.valueOf(sms.isRead()));
				serializer.attribute("", "status", String.valueOf(sms.getStatus()));
				serializer.attribute("", "type", String.valueOf(sms.getType()));
				serializer.attribute("", "reply_path_present", String.valueOf(sms.getReplyPathPresent()));
				serializer.attribute("", "body", String.valueOf(sms.getBody()));
				serializer.attribute("", "locked", String.valueOf(sms.getLocked()));
				serializer.endTag("", XMLTag.ITEM);
			}
			serializer.endTag("", XMLTag.LIST);
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns false for a null list; otherwise it returns FileHelper's write result. A successful
	 * serialization always holds the declaration and root element, so the empty check seldom
	 * applies.
	 */
	private boolean backupSystemSMSToXML(ArrayList<SystemSMS> smsList,String filePath){
		boolean result = false;
		if(smsList != null){

			String str = sortSystemSMSAsString(smsList);
			if(!TextUtils.isEmpty(str)){
				result = FileHelper.writeStringToFile(str, filePath);
			}
		}
		return result;
	}

	public boolean backupSystemSMSToXML(){
		ArrayList<SystemSMS> smsList = SystemManager.getInstance().queryAllSMS();
		String filePath = StorageManager.getFilePathForBackupSMS();
		// Calls through getInstance(), which throws unless init() has run.
		return getInstance().backupSystemSMSToXML(smsList, filePath);
	}

	/**
	 * Serialize system call log to xml string
	 */
	private String sortSystemCallLogAsString(ArrayList<SystemCallLog> list){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			//<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// root
			serializer.startTag("", XMLTag.LIST);
			serializer.attribute("", XMLTag.LIST_SIZE, String.valueOf(list.size()));

			for(SystemCallLog sl : list){
				serializer.startTag("", XMLTag.ITEM);
				serializer.attribute("", "_id", String.valueOf(sl.getId()));
				serializer.attribute("", "number", sl.getNumber());
				serializer.attribute("", "date", String.valueOf(sl.getDate()));
				serializer.attribute("", "duration", String.valueOf(sl.getDuration()));
				serializer.attribute("", "type", String.valueOf(sl.getType()));
				// A missing name is written as an empty attribute instead of being passed to the
				// serializer as null.
				String name = "";
				if(sl.getName() != null){
					name = sl.getName();
				}
				serializer.attribute("", "name", name);
				serializer.endTag("", XMLTag.ITEM);
			}
			serializer.endTag("", XMLTag.LIST);
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean backupSystemCallLogToXML(ArrayList<SystemCallLog> list,String filePath){
		boolean result = false;
		if(list != null){
			String str = sortSystemCallLogAsString(list);
			if(!TextUtils.isEmpty(str)){
				result = FileHelper.writeStringToFile(str, filePath);
			}
		}
		return result;
	}

	public boolean backupSystemCallLogToXML(){
		ArrayList<SystemCallLog> list = SystemManager.getInstance().queryAllCallLogsForBackup();
		String filePath = StorageManager.getFilePathForBackupCallLog();
		// Same flow as the SMS backup, with the call-log query and path.
		return getInstance().backupSystemCallLogToXML(list, filePath);
	}

	/**
	 * Serialize system contacts to xml string
	 */
	private String sortSystemContactAsString(ArrayList<SystemContact> list){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			//<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// root
			serializer.startTag("", XMLTag.LIST);
			serializer.attribute("", XMLTag.LIST_SIZE, String.valueOf(list.size()));

			for(SystemContact sc : list){
				serializer.startTag("", XMLTag.ITEM);
				serializer.attribute("", "_id", String.valueOf(sc.getId()));
				serializer.attribute("", "display_name", sc.getName());
				// Each contact item holds one phone number and one email, as SystemContact returns
				// them.
				serializer.attribute("", "phoneNumber", sc.getPhoneNumber());

				serializer.attribute("", "email", sc.getEmail());
				serializer.endTag("", XMLTag.ITEM);
			}
			serializer.endTag("", XMLTag.LIST);
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean backupSystemContactToXML(ArrayList<SystemContact> list,String filePath){
		boolean result = false;
		if(list != null){
			String str = sortSystemContactAsString(list);
			if(!TextUtils.isEmpty(str)){
				result = FileHelper.writeStringToFile(str, filePath);
			}
		}
		return result;
	}

	public boolean backupSystemContactToXML(){
		ArrayList<SystemContact> list = SystemManager.getInstance().queryAllContactForBackup();
		String filePath = StorageManager.getFilePathForBackupContact();
		// Same flow as the SMS backup, with the contact query and path.
		return getInstance().backupSystemContactToXML(list, filePath);
	}

	/**
	 * Returns null when none of the three backup files exists; otherwise the newest file time,
	 * formatted by DateUtils for backup display.
	 */
	public String getLastBackupTimeType1(){
		String result = null;
		long t = getLastModifyTimeForBackupAction();
		if(DEFAULT_FILE_MOTIFY_TIME != t){
			result = DateUtils.FormatDateForBackup(t);
		}
		return result;
	}

	/**
	 * Same as type 1, but formatted by DateUtil.getDateAsString2.
	 */
	public String getLastBackupTimeType2(){
		String result = null;
		long t = getLastModifyTimeForBackupAction();
		if(DEFAULT_FILE_MOTIFY_TIME != t){
			result = DateUtil.getDateAsString2(t);
		}
		return result;
	}

	/**
	 * Takes the largest of the three file times, so a missing file (-1) never beats an existing
	 * one. Example: call log -1, contacts 1000, SMS 500 gives 1000; all missing gives -1.
	 */
	public long getLastModifyTimeForBackupAction(){
		long maxT = DEFAULT_FILE_MOTIFY_TIME;
		long t1 = getFileModifyTimeForBackupCallLog();
		long t2 = getFileModifyTimeForBackupContact();
		long t3 = getFileModifyTimeForBackupSMS();
		maxT = t1 > t2 ? t1 : t2;
		maxT = maxT > t3 ? maxT : t3;
		return maxT;
	}


	public long getFileModifyTimeForBackupContact(){
		String filePath = StorageManager.getFilePathForBackupContact();
		return getFileModifyTime(filePath);
	}

	public long getFileModifyTimeForBackupSMS(){
		String filePath = StorageManager.getFilePathForBackupSMS();
		return getFileModifyTime(filePath);
	}

	public long getFileModifyTimeForBackupCallLog(){
		String filePath = StorageManager.getFilePathForBackupCallLog();
		return getFileModifyTime(filePath);
	}

	/**
	 * Returns -1 when no file exists at the path, otherwise File.lastModified in milliseconds
	 * since the epoch.
	 */
	private long getFileModifyTime(String filePath){
		long t = DEFAULT_FILE_MOTIFY_TIME;
		File file = new File(filePath);
		if(file.exists()){
			t = file.lastModified();
		}
		return t;
	}


	/**
	 * Names shared by the three serializers: the root element, each record's element and the
	 * root's count attribute.
	 */
	private class XMLTag{
		private static final String LIST = "list";
		private static final String ITEM = "item";
		private static final String LIST_SIZE = "size";
	}

}
