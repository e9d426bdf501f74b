/*
 * Reads three XML backups (SMS, call log and contacts) with a pull parser into model lists, then
 * writes each entry into the system stores through SystemManager. An entry whose number is in the
 * caller's private-space list goes to the private-space stores instead, or is left out for
 * contacts. Each public restore method runs its loader and then hands the list to a private loop
 * of the same name; a null list from the loader makes it return false without touching any store.
 * The cancel flags are set only through the synchronized setters, and each loop reads its flag
 * once per entry. init must run before getInstance.
 */
package com.torteren.privacy.business.restore;

import android.text.TextUtils;
import android.util.Xml;

import com.telnotra.util.LogHelper;
import com.telnotra.util.file.FileHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.business.storage.StorageManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.database.util.SystemSmsSort;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.SystemContact;
import com.torteren.privacy.model.SystemSMS;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreManager {
    private static final String TAG = RestoreManager.class.getSimpleName();

    /**
     * Each flag stays as set until its setter is called again, so a flag left true stops every
     * later run of that restore at its first entry.
     */
    private boolean isCancelRestoreSMSToSystem = false;
    private boolean isCancelRestoreCallLogToSystem = false;
    private boolean isCancelRestoreContactToSystem = false;
    private static RestoreManager sInstance;
    /**
     * The instance is created only on the first call; later calls keep the existing instance and
     * its cancel flags.
     */
    public static void init(){
        if(sInstance == null){
                sInstance = new RestoreManager();
        }
    }
    public static RestoreManager getInstance(){
        if(sInstance == null){
            // Thrown whenever init has not yet created the instance.
            throw new RuntimeException("please first call init(c)");
        }
        return sInstance;
    }

    /**
     * recover SMS from backup
     * @return SMS list sorted, or null if the backup could not be read.
     */
    private ArrayList<SystemSMS> loadSMSFromXML() {
        XmlPullParser parser = Xml.newPullParser();
        SystemSMS sms = null;
        ArrayList<SystemSMS> smsList = null;

        // When FileHelper gives back no stream for this path, nothing is parsed and the method
        // returns null.
        String filePath = StorageManager.getFilePathForBackupSMS();
        FileInputStream fis = FileHelper.getFileInputStream(filePath);
        if(fis!=null){
                try {
                    parser.setInput(fis, "UTF-8");
                    // The list is created only when START_DOCUMENT is seen, so an item can only be
                    // added after that event.
                    int eventType = parser.getEventType();

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    smsList = new ArrayList<SystemSMS>();
                                    break;
                                case XmlPullParser.START_TAG:
                                    if ("item".equals(parser.getName())) {
                                        sms = new SystemSMS();
                                        // Attributes are read by position, not by name, so each
                                        // item must carry them in this order: id, address, person,
                                        // date, protocol, read, status, type, replyPathPresent,
                                        // body, locked. A non-numeric value in a numeric slot
                                        // makes parseInt or parseLong throw NumberFormatException,
                                        // which is not caught here.
                                        String id = parser.getAttributeValue(0);
                                        sms.setId(Integer.parseInt(id));
                                        String address = parser.getAttributeValue(1);
                                        sms.setAddress(address);
                                        String person = parser.getAttributeValue(2);
                                        sms.setPerson(Long.parseLong(person));
                                        String date = parser.getAttributeValue(3);
                                        sms.setDate(Long.parseLong(date));
                                        String protocol = parser.getAttributeValue(4);
                                        sms.setProtocol(Integer.parseInt(protocol));
                                        // Boolean.parseBoolean gives true only for "true" in any
                                        // letter case; any other text, such as "1", is read as
                                        // false.
                                        String read = parser.getAttributeValue(5);
                                        sms.setRead(Boolean.parseBoolean(read));
                                        String status = parser.getAttributeValue(6);
                                        sms.setStatus(Integer.parseInt(status));
                                        String type = parser.getAttributeValue(7);
                                        sms.setType(Integer.parseInt(type));
                                        String replyPathPresent = parser.getAttributeValue(8);
                                        sms.setReplyPathPresent(Integer.parseInt(replyPathPresent));
                                        String body = parser.getAttributeValue(9);
                                        sms.setBody(body);
                                        String lock = parser.getAttributeValue(10);
                                        sms.setLocked(Integer.parseInt(lock));
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // The SMS built at the matching start tag is added here, when
                                    // its end tag is reached, and the reference is then cleared
                                    // for the next item.
                                    if ("item".equals(parser.getName())) {
                                        smsList.add(sms);
                                        sms = null;
                                    }
                                    break;
                            }
                            try {
                                eventType = parser.next();
                            } catch (IOException e) {
                                e.printStackTrace();
                                smsList = null;
                            }
                        }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    smsList = null;
                }

                if (smsList != null) {
                    // SystemSmsSort sets the restore order; the call log and contact loaders keep
                    // file order instead.
                    SystemSmsSort sysSmsSortlist = new SystemSmsSort();
                    Collections.sort(smsList,sysSmsSortlist);
                }
        }
        return smsList;
    }

    /**
     * cancel SMS to Retore System Data
     */
    public synchronized void setCancelRestoreSMSToSystem(boolean cancel) {
        isCancelRestoreSMSToSystem = cancel;
    }

    /**
     * put sms to system db , and if number is in private space, add it to private space.
     * @param smsList
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    private boolean restoreSMSToSystem(ArrayList<SystemSMS> smsList, ArrayList<String> numberInPrivateSpace){
        // The result only reflects the last insert tried. Insert ok then insert failed gives
        // false; failed then ok gives true. Duplicates and private-space entries leave it
        // unchanged, so a list made only of duplicates returns false.
        boolean result = false;

        // Watching stops before the first insert and starts again after the loop, whether the loop
        // ends normally or through the cancel break.
        SMSObserver.stopWatching();
        for(SystemSMS sms : smsList){
            /*User Cancel*/
            if(isCancelRestoreSMSToSystem){
                LogHelper.d(TAG, "[restoreSMSToSystem]is canceled, so interrupt loop.");
                break;
            }

            // The address is matched exactly as stored in the backup, without formatting; the call
            // log restore formats its number first.
            if(!numberInPrivateSpace.contains(sms.getAddress())){
                if(!SystemManager.getInstance().isSMSExist(sms)){
                    if(SystemManager.getInstance().insertSMS(sms) != null){
                            result = true;
                    }
                    else{
                        result = false;
                    }
                }else{
                    LogHelper.i(TAG, "restoreSMSToSystem::Same info , jump over id = " + sms.getId());
                }
            } else {
                LogHelper.d(TAG, "restore to private space SMS.");
                // Private-space messages are handed to SmsUtil and never written to the system SMS
                // store.
                SmsUtil.getInstance().addSystemSmsToPrivate(sms);
            }
        }
        SMSObserver.startWatching();
        return result;
    }

    /**
     * put sms to system db , and if number is in private space, add it to private space.
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    public boolean restoreSMSToSystem(ArrayList<String> numberInPrivateSpace){
        ArrayList<SystemSMS> smsList = loadSMSFromXML();
        // A missing or unreadable backup gives no list, and nothing is restored.
        return smsList != null && restoreSMSToSystem(smsList, numberInPrivateSpace);
    }

    /**
     * Parses the call log backup in the same way as the SMS loader and returns null when the file
     * is missing or unreadable. Attributes are positional in the order id, number, date, duration,
     * type, name. The list is not sorted.
     */
    private ArrayList<SystemCallLog> loadCallLogFromXML() {
       XmlPullParser parser = Xml.newPullParser();
       SystemCallLog callLog = null;
       ArrayList<SystemCallLog> callLogList = null;

        String filePath = StorageManager.getFilePathForBackupCallLog();
        FileInputStream fis = FileHelper.getFileInputStream(filePath);
        if(fis!=null){
           try {
               parser.setInput(fis, "UTF-8");
               int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            callLogList = new ArrayList<SystemCallLog>();
                            break;
                        case XmlPullParser.START_TAG:
                            if ("item".equals(parser.getName())) {
                                callLog = new SystemCallLog();
                                String id = parser.getAttributeValue(0);
                                callLog.setId(Integer.parseInt(id));
                                String number = parser.getAttributeValue(1);
                                callLog.setNumber(number);
                                String date = parser.getAttributeValue(2);
                                callLog.setDate(Long.parseLong(date));
                                String duration = parser.getAttributeValue(3);
                                callLog.setDuration(Integer.parseInt(duration));
                                String type = parser.getAttributeValue(4);
                                callLog.setType(Integer.parseInt(type));
                                String name = parser.getAttributeValue(5);
                                callLog.setName(name);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("item".equals(parser.getName())) {
                                callLogList.add(callLog);
                                callLog = null;
                            }
                            break;
                    }
                    try {
                        eventType = parser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // As with SMS, a read failure drops the whole list.
                        callLogList =null;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                callLogList = null;
           }
       }
        return callLogList;
     }

    /**
     * cancel CallLog to Retore System Data
     */
    public synchronized void setCancelRestoreCallLogToSystem(boolean cancel) {
        // Takes effect at the next entry of a running call log restore.
        isCancelRestoreCallLogToSystem = cancel;
    }


    /**
     * put calllog to system db , and if number is in private space, add it to private space.
     * @param callLogList
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    private boolean restoreCallLogToSystem(ArrayList<SystemCallLog> callLogList, ArrayList<String> numberInPrivateSpace){
        // Same last-insert rule as the SMS loop: only the outcome of the final insert attempt is
        // returned.
        boolean result = false;
        for(SystemCallLog callLog : callLogList){
            /*User Cancel*/
            if(isCancelRestoreCallLogToSystem){
                LogHelper.d(TAG, "[restoreCallLogToSystem]is canceled, so interrupt loop.");
                break;
            }
            // The backup number is formatted before the lookup, so the private-space list must
            // hold numbers in that formatted form to match.
            if(!numberInPrivateSpace.contains(FormatPhoneNumberUtils.formatNumber(callLog.getNumber()))){
                // Duplicates are detected by date alone. Two backed-up calls with the same date
                // but different numbers count as one, and the second is skipped.
                if(!SystemManager.getInstance().isCallLogExist(callLog.getDate())){
                    if(SystemManager.getInstance().insertCallLog(callLog) != null){
                            result = true;
                    }
                    else{
                        result = false;
                    }
                }else{
                    LogHelper.i(TAG, "restoreCallLogToSystem::Same info , jump over id = " + callLog.getId());
                }
            }else{
                LogHelper.d(TAG, "In private space, so move to private space call log");
                // Private-space calls go to the private call log through CallLogUtil instead of
                // the system call log.
                CallLogUtil.getInstance().addSystemCallLogToPrivateCalllog(callLog);
            }
        }
        return result;
    }

    /**
     * put calllog to system db , and if number is in private space, add it to private space.
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    public boolean restoreCallLogToSystem(ArrayList<String> numberInPrivateSpace){
        ArrayList<SystemCallLog> callLogList = loadCallLogFromXML();
        // A null list from the loader yields false, the same result as a run where nothing was
        // inserted.
        return callLogList != null && restoreCallLogToSystem(callLogList, numberInPrivateSpace);
    }


    /**
     * Loads contacts from backup; a contact with several comma-separated numbers yields one entry per number.
     */
    private ArrayList<SystemContact> loadContactFromXML() {
        XmlPullParser parser = Xml.newPullParser();
        SystemContact contact = null;
        ArrayList<SystemContact> contactList = null;

        String filePath = StorageManager.getFilePathForBackupContact();
        FileInputStream fis = FileHelper.getFileInputStream(filePath);

        if(fis!=null){
                try {
                    parser.setInput(fis, "UTF-8");
                    int eventType = parser.getEventType();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                contactList = new ArrayList<SystemContact>();
                                break;

                            case XmlPullParser.START_TAG:
                                if ("item".equals(parser.getName())) {
                                    // Positional attributes: id, name, number, email.
                                    contact = new SystemContact();
                                    String id = parser.getAttributeValue(0);
                                    contact.setId(Integer.parseInt(id));
                                    String name = parser.getAttributeValue(1);
                                    contact.setName(name);
                                    String number = parser.getAttributeValue(2);
                                    contact.setPhoneNumber(number);
                                    String email = parser.getAttributeValue(3);
                                    contact.setEmail(email);
                                }
                                break;

                            case XmlPullParser.END_TAG:
                                if ("item".equals(parser.getName())) {
                                    SystemContact itemIndex;
                                    // The stored number may hold several numbers joined by commas.
                                    // "111,222" gives two entries that share the id, name and
                                    // email and differ only in number.
                                    String formatNumber = contact.getPhoneNumber();
                                    // String.split drops trailing empty pieces, so "111," gives
                                    // one entry, while an empty number string gives one entry with
                                    // an empty number.
                                    String[] contactNumbers = splitStrings (formatNumber,",");
                                    for (int i = 0; i < contactNumbers.length; i++){
                                        itemIndex = new SystemContact();
                                        itemIndex.setId(contact.getId());
                                        itemIndex.setName(contact.getName());
                                        itemIndex.setPhoneNumber(contactNumbers[i]);
                                        itemIndex.setEmail(contact.getEmail());
                                        contactList.add(itemIndex);
                                        LogHelper.d(TAG, "name:"+itemIndex.getName()+"Num:"+itemIndex.getPhoneNumber());
                                    }

                                    contact = null;
                                }
                                break;
                        }
                        try {
                            eventType = parser.next();

                        }  catch (IOException e) {
                            e.printStackTrace();
                            contactList = null;
                        }

                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    contactList = null;
                }
        }
        return contactList;
    }

    /**
     * regExp is passed to String.split as a regular expression, so characters such as "." or "|"
     * act as patterns rather than literal separators.
     */
    public String[] splitStrings(String outerString ,String regExp) {
        String[] outString = outerString.split(regExp);
        return outString;
    }

    /**
     * get contact count in xml.
     * @return contact count.
     */
    public int getContactCountInXml() {
        // Counts entries after comma splitting, so a contact with three numbers counts as three.
        // Each call parses the whole backup again, and a missing or unreadable file gives 0.
        int contactCountInXML = 0;
        ArrayList<SystemContact> contactList = loadContactFromXML();
        if(contactList!=null){
                contactCountInXML = contactList.size();
        }
        return contactCountInXML;
    }

    /**
     * cancel Contact to Retore System Data
     */
    public synchronized void setCancelRestoreContactToSystem(boolean cancel) {
        // Takes effect at the next entry of a running contact restore.
        isCancelRestoreContactToSystem= cancel;
    }
    /**
     * put contact to system db , and if number is in private space, skip it.
     * @param contactList
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    private boolean restoreContactToSystem(ArrayList<SystemContact> contactList, ArrayList<String> numberInPrivateSpace){
        // Unlike the SMS and call log loops, a private-space entry sets the result to true. For
        // example, a private entry followed by a duplicate with no email returns true, while a
        // failed insert afterwards would turn it back to false.
        boolean result = false;
        for(SystemContact contact : contactList){
            /*User Cancel*/
            if(isCancelRestoreContactToSystem){
                LogHelper.d(TAG, "[restoreContactToSystem]is canceled, so interrupt loop.");
                break;
            }
            // The existence check by phone number comes first, so the private-space list is
            // consulted only for numbers not yet in the system.
            if(!SystemManager.getInstance().isContactExist(contact.getPhoneNumber())){
                if(!numberInPrivateSpace.contains(contact.getPhoneNumber())){
                        result =  SystemManager.getInstance().insertContact(contact);
                }else{
                    result = true;
                }
            } else {
                // A contact whose number already exists is still inserted when it has a non-empty
                // email that is not found in the system. On this branch the entry is judged by
                // email alone.
                if(!TextUtils.isEmpty(contact.getEmail())) {
                    if (!SystemManager.getInstance().isContactExistByEmail(contact.getEmail())) {
                        // When the email already exists, nothing is inserted or logged and the
                        // result is unchanged.
                        result =  SystemManager.getInstance().insertContact(contact);
                    }
                } else {
                    LogHelper.i(TAG, "restoreContactToSystem::Same info , jump over id = " + contact.getId());
                }
            }
        }
        return result;
    }

    /**
     * put contact to system db , and if number is in private space, skip it.
     * @param numberInPrivateSpace
     * @return true mean insert successfully (ignore same info) , others failed.
     */
    public boolean restoreContactToSystem(ArrayList<String> numberInPrivateSpace){
        ArrayList<SystemContact> contactList = loadContactFromXML();
        // Each comma-separated number of a backed-up contact is restored as its own entry, because
        // splitting happens in the loader.
        return contactList != null && restoreContactToSystem(contactList, numberInPrivateSpace);
    }
}
