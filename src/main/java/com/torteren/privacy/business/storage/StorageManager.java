/*
 * Builds paths to three XML backup files kept together in one folder on external storage, and
 * reports whether any of them exists. Every path getter goes through buildChildFilePath, which
 * first makes sure the folder exists. Asking for a path can therefore create the directory as a
 * side effect.
 */
package com.torteren.privacy.business.storage;

import com.telnotra.util.sdcard.SdcardUtil;

import java.io.File;

public class StorageManager {
    private static final String TAG = StorageManager.class.getSimpleName();
    private static final String ROOT_DIR_NAME = "PrivacyManager";
    /**
     * Resolved once when the class loads, so a later change of the external storage location is
     * not picked up.
     */
    private final static String XML_ROOT_DIR_PATH = SdcardUtil.getExternalStorageDirectory().getPath() + File.separator + ROOT_DIR_NAME;
    private final static String XML_FILE_NAME_BACK_UP_CONTACT = "backupContact.xml";
    private final static String XML_FILE_NAME_BACK_UP_SMS = "backupSMS.xml";
    private final static String XML_FILE_NAME_BACK_UP_CALL_LOG = "backupCallLog.xml";

    /**
     * Returns true when the folder already exists or when mkdirs created it.
     */
    private static final boolean confirmRootDir() {
        boolean result = false;
        File rootDir = new File(XML_ROOT_DIR_PATH);
        if (!rootDir.exists())
            result = rootDir.mkdirs();
        else
            result = true;
        return result;
    }

    private static final String buildChildFilePath(String childFileName) {
        // The result is ignored, so the path is returned even if the folder could not be made.
        confirmRootDir();
        return XML_ROOT_DIR_PATH + File.separator + childFileName;
    }

    public final static String getFilePathForBackupContact() {
        return buildChildFilePath(XML_FILE_NAME_BACK_UP_CONTACT);
    }

    public final static File getFileForBackupContact() {
        return new File(buildChildFilePath(XML_FILE_NAME_BACK_UP_CONTACT));
    }

    public final static String getFilePathForBackupSMS() {
        return buildChildFilePath(XML_FILE_NAME_BACK_UP_SMS);
    }

    public final static File getFileForBackupSMS() {
        return new File(buildChildFilePath(XML_FILE_NAME_BACK_UP_SMS));
    }

    public final static String getFilePathForBackupCallLog() {
        return buildChildFilePath(XML_FILE_NAME_BACK_UP_CALL_LOG);
    }

    public final static File getFileForBackupCallLog() {
        return new File(buildChildFilePath(XML_FILE_NAME_BACK_UP_CALL_LOG));
    }

    /**
     * False only when none of the three files exists; a single present file is enough for true.
     */
    public static final boolean hasBackupFile() {
        boolean result = true;
        File backupDestContactsFile = getFileForBackupContact();
        File backupDestSmsFile = getFileForBackupSMS();
        File backupDestCalllogFile = getFileForBackupCallLog();
        if (!backupDestContactsFile.exists() && !backupDestSmsFile.exists() && !backupDestCalllogFile.exists())
            result = false;
        return result;
    }
}
