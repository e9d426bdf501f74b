/*
 * Keeps the app's settings in one private SharedPreferences file, with static setter and getter
 * pairs that each handle a single key. Setters return the result of a synchronous commit(), and
 * getters fall back to a per-key default when nothing is stored. Only the password goes through
 * EncryptUtils: setPassword encrypts it via putEncryptString, and getPassword decodes it via
 * getDecodeString, with the same salt on both sides. The accessors check the Context first; for a
 * null Context most of them log through LogHelper and return false or null without touching
 * storage. Most string setters also refuse empty values, so an empty string from a getter means
 * nothing was saved.
 */
package com.telnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {

	/**
	 * Name of the single preferences file that holds every key below; reading under a different
	 * name opens a different file, so settings saved under this one would not be seen.
	 */
	private static final String PREF_FILE_NAME = "privacyManagerConfig";

	/**
	 * Log tag used for every argument-check failure reported through LogHelper.
	 */
	private static final String TAG = SharedPreferencesUtils.class
			.getSimpleName();

	/**
	 * Passed as the salt to both EncryptUtils.encrypt in putEncryptString and EncryptUtils.decrypt
	 * in getDecodeString, so writing and reading the password use the same value; a stored
	 * password is decoded with whatever value this holds at read time.
	 */
	private static final String ENCRYPT_SALT = "YOUR_ENCRYPT_SALT";

	// 是否第一次进入私密空间
	private static final String KEY_FIRST_ENTER_PRIVATE_SPACE = "firstEnterPrivateSpace";

	/**
	 * True so that isFirstEnterPrivateSpace reports a first entry on a fresh install until
	 * setFirstEnterPrivateSpace stores a value.
	 */
	private static final boolean DEFAULT_FIRST_ENTER_PRIVATE_SPACE = true;

	// 设置的密码
	private static final String KEY_PWD = "pwd";

	private static final String DEFAULT_PWD = "";

	// 私人空间默认名字
	private static final String KEY_PRIVATENAME = "privatename";

	/**
	 * Returned by getPrivateSpaceName when no name is stored, including after setPrivateSpaceName
	 * is given null, because putString with null removes the key.
	 */
	private static final String DEFAULT_PRIVATENAME = "Private Space";

	// 设置的密码问题
	private static final String KEY_QUESTION = "question";

	/**
	 * The empty defaults for question and answer can't collide with a saved value, because the
	 * hint setters reject empty input.
	 */
	private static final String DEFAULT_QUESTION = "";

	// 设置的密码答案
	private static final String KEY_ANSWER = "answer";

	private static final String DEFAULT_ANSWER = "";

	// 是否提示阻拦电话
	private static final String KEY_BLOCKCALL_NOTIFY = "blocknotifi";

	/**
	 * Off by default; isCallBlockedNotifyEnable returns this until enableCallBlockedNotify writes
	 * a value.
	 */
	private static final boolean DEFAULT_BLOCKCALL_NOTIFY = false;

	// 是否提示阻拦短信
	private static final String KEY_BLOCK_SMS_NOTIFY = "bsmsn";
	private static final boolean DEFAULT_BLOCK_SMS_NOTIFY = false;

	// 是否阻拦短信震动
	private static final String KEY_BLOCK_SMS_VIBRATE = "bsmsv";
	private static final boolean DEFAULT_BLOCK_SMS_VIBRATE = false;

	// 是否阻拦短信铃声
	private static final String KEY_BLOCK_SMS_RING = "bsmsr";
	private static final boolean DEFAULT_BLOCK_SMS_RING = false;

	// 阻拦短信提示语
	private static final String KEY_ALERT_TEXT = "Alerttext";
	private static final String DEFAULT_ALERT_TEXT = "";

	// 私密空间铃声设置
	private static final String KEY_PRIVATE_RINGTONE = "privateringtone";

	private static final String DEFAULT_PRIVATE_RINGTONE = "";

	// 是否提示背景通知
	private static final String KEY_PRIVATE_NOTIFY = "notifbar";

	private static final boolean DEFAULT_PRIVATE_NOTIFY = false;

	// 是否震动
	private static final String KEY_PRIVATE_VIBRATE = "vibrate";
	private static final boolean DEFAULT_PRIVATE_VIBRATE = false;

	// 判断是否是第几次启动
	private static final String KEY_APK_RUN_COUNT = "runcount";
	/**
	 * Boolean read by isFirstLaunch; defaulting to true makes a fresh install report a first
	 * launch until setLaunchFlags stores false.
	 */
	private static final boolean DEFAULT_APK_RUN_COUNT = true;

	// 空间上次备份时间
	private static final String KEY_LAST_BACKUP_TIME = "lastBackupTime";

	private static final String DEFAULT_LAST_BACKUP_TIME = "";
	// 空间上次还原时间
	private static final String KEY_LAST_RESTORE_TIME = "lastRestoreTime";

	/**
	 * isFirstTimeRestore takes an empty value here to mean no restore has been recorded, which is
	 * why setLastRestoreTime refuses empty input.
	 */
	private static final String DEFAULT_LAST_RESTORE_TIME = "";

	// 联系人的备份时间和还原时间
	private static final String KEY_CONTACT_RESTORE_TIME = "ContactRestoreTime";
	/**
	 * Key strings are case-sensitive and are the names under which values already sit in the file,
	 * so they must stay as spelled, including the capital letter in ContactRestoreTime.
	 */
	private static final String KEY_CONTACT_BACKUP_TIME = "contactBackupTime";

	/**
	 * Empty defaults for the per-type restore and backup times; their setters reject empty
	 * strings, so "" from a getter means no time was recorded.
	 */
	private static final String DEFAULT_CONTACT_RESTORE_TIME = "";
	private static final String DEFAULT_CONTACT_BACKUP_TIME = "";

	// 通话记录的备份时间和还原时间
	private static final String KEY_CALLLOGS_RESTORE_TIME = "calllogsRestoreTime";
	private static final String KEY_CALLLOGS_BACKUP_TIME = "calllogsBackupTime";

	private static final String DEFAULT_CALLLOGS_RESTORE_TIME = "";
	private static final String DEFAULT_CALLLOGS_BACKUP_TIME = "";

	// 短信的备份时间和还原时间
	private static final String KEY_SMS_RESTORE_TIME = "smsRestoreTime";
	private static final String KEY_SMS_BACKUP_TIME = "smsBackupTime";

	private static final String DEFAULT_SMS_RESTORE_TIME = "";
	private static final String DEFAULT_SMS_BACKUP_TIME = "";

	// 是否提示接收阻止来电
	private static final String KEY_HOW_BLOCKCALLS = "howblockcall";

	/**
	 * Read and written by isBlockCallsRingtoneEnable and enableBlockCallsRingtone.
	 */
	private static final boolean DEFAULT_HOW_BLOCKCALLS = false;

	// 是否使用阻止来电特征码
	private static final String KEY_BLOCK_RINGOUT_CALL = "blockringoutcall";

	/**
	 * Read and written by isBlockRingoutCallEnable and enableBlockRingoutCall; off by default.
	 */
	private static final boolean DEFAULT_BLOCK_RINGOUT_CALL = false;

	// 是否使用阻止短信 关键字 关键短信
	private static final String KEY_BLOCKSMS_BY_KEYWORD = "howblocksms";
	/**
	 * Read and written by isBlockSmsByKeywordEnable and enableBlockSmsByKeyword; off by default.
	 */
	private static final boolean DEFAULT_BLOCKSMS_BY_KEYWORD = false;

	/**
	 * Encrypts keyValue with EncryptUtils under ENCRYPT_SALT and commits the result under key. A
	 * null context or an empty value is logged and returns false with no write. Only setPassword
	 * calls this, so KEY_PWD is the only key holding encrypted text.
	 */
	private static boolean putEncryptString(Context context, String key,
			String keyValue) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(keyValue)) {
			String keyValueEncrypt = null;
			try {
				keyValueEncrypt = EncryptUtils.encrypt(ENCRYPT_SALT, keyValue);
			} catch (Exception e) {

				e.printStackTrace();
			}
			SharedPreferences preferences = getPreferences(context);
			// commit() writes synchronously and returns whether the change reached persistent
			// storage, so the caller learns the outcome before continuing.
			isSuccess = preferences.edit().putString(key, keyValueEncrypt)
					.commit();
		} else {
			LogHelper.e(TAG, "param context is null OR keyValue is empty");
		}
		return isSuccess;
	}

	/**
	 * Reads the stored text under key, or "" when the key is absent, and hands it to
	 * EncryptUtils.decrypt with the same salt putEncryptString used. Returns null for a null
	 * context, an empty key, or when decrypt throws. It is only meaningful for keys written
	 * through putEncryptString.
	 */
	public static String getDecodeString(Context context, String key) {
		String str = null;
		if (context != null && !TextUtils.isEmpty(key)) {
			SharedPreferences preferences = getPreferences(context);
			String stringEncrypt = preferences.getString(key, "");
			try {

				str = EncryptUtils.decrypt(ENCRYPT_SALT, stringEncrypt);
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			LogHelper.e(TAG, "param context is null OR key is empty");
		}
		return str;
	}

	/**
	 * Repeats the null and empty checks of putEncryptString so it can log a password-specific
	 * message, then stores the password only in encrypted form under KEY_PWD. Returns commit()'s
	 * result, or false when rejected.
	 */
	public static boolean setPassword(Context context, String password) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(password)) {
			isSuccess = putEncryptString(context, KEY_PWD, password);
		} else {
			LogHelper.e(TAG, "param context is null OR password is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns null for a null context; otherwise returns whatever getDecodeString yields for
	 * KEY_PWD, which is also null if decryption throws.
	 */
	public static String getPassword(Context context) {
		String password = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			password = getDecodeString(context, KEY_PWD);
		}
		return password;
	}

	/**
	 * Stores the hint question as plain text, unlike the password. Empty input is refused, so the
	 * setter can't clear a saved question.
	 */
	public static boolean setPasswordHintQuestion(Context context,
			String passwordHintQuestion) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(passwordHintQuestion)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_QUESTION, passwordHintQuestion).commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR passwordHintQuestion is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns DEFAULT_QUESTION ("") when no question was saved, and null only for a null context.
	 */
	public static String getPasswordHintQuestion(Context context) {
		String passwordHintQuestion = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			passwordHintQuestion = preferences.getString(KEY_QUESTION,
					DEFAULT_QUESTION);
		}
		return passwordHintQuestion;
	}

	/**
	 * The hint answer is also stored unencrypted under KEY_ANSWER; empty answers are refused and
	 * false is returned.
	 */
	public static boolean setPasswordHintAnswer(Context context,
			String passwordHintAnswer) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(passwordHintAnswer)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_ANSWER, passwordHintAnswer).commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR passwordHintQuestion is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no answer was saved, or null for a null context; a caller comparing answers
	 * has to treat both as not set.
	 */
	public static String getPasswordHintAnswer(Context context) {
		String passwordHintAnswer = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			passwordHintAnswer = preferences.getString(KEY_ANSWER,
					DEFAULT_ANSWER);
		}
		return passwordHintAnswer;
	}

	/**
	 * Boolean setters like this one accept both values, so unlike the string setters they can
	 * switch a setting back off; the result is commit()'s.
	 */
	public static boolean enableCallBlockedNotify(Context context,
			boolean isDisplay) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_BLOCKCALL_NOTIFY, isDisplay).commit();
		}
		return flag;
	}

	/**
	 * Boolean getters return false for a null context. That matches every boolean default in this
	 * class except DEFAULT_APK_RUN_COUNT and DEFAULT_FIRST_ENTER_PRIVATE_SPACE.
	 */
	public static boolean isCallBlockedNotifyEnable(Context context) {
		boolean isDisplay = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isDisplay = preferences.getBoolean(KEY_BLOCKCALL_NOTIFY,
					DEFAULT_BLOCKCALL_NOTIFY);
		}
		return isDisplay;
	}

	/**
	 * Same pattern as enableCallBlockedNotify, for KEY_BLOCK_SMS_NOTIFY.
	 */
	public static boolean enableSmsBlockedNotify(Context context,
			boolean isDisplay) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_BLOCK_SMS_NOTIFY, isDisplay).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isSmsBlockedNotifyEnable(Context context) {
		boolean isDisplay = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isDisplay = preferences.getBoolean(KEY_BLOCK_SMS_NOTIFY,
					DEFAULT_BLOCK_SMS_NOTIFY);
		}
		return isDisplay;
	}

	/**
	 * Writes the vibrate flag for blocked SMS under KEY_BLOCK_SMS_VIBRATE.
	 */
	public static boolean enableSmsBlockedVibrate(Context context,
			boolean isVibrate) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_BLOCK_SMS_VIBRATE, isVibrate).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isSmsBlockedVibrateEnable(Context context) {
		boolean isVibrate = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isVibrate = preferences.getBoolean(KEY_BLOCK_SMS_VIBRATE,
					DEFAULT_BLOCK_SMS_VIBRATE);
		}
		return isVibrate;
	}

	/**
	 * Writes the ring flag for blocked SMS under KEY_BLOCK_SMS_RING.
	 */
	public static boolean enableSmsBlockedRingtone(Context context,
			boolean isRing) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit().putBoolean(KEY_BLOCK_SMS_RING, isRing)
					.commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isSmsBlockedRingtoneEnable(Context context) {
		boolean isRing = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isRing = preferences.getBoolean(KEY_BLOCK_SMS_RING,
					DEFAULT_BLOCK_SMS_RING);
		}
		return isRing;
	}

	/**
	 * Refuses empty text, so once an alert text is saved it can be replaced but not blanked
	 * through this method.
	 */
	public static boolean setAlertText(Context context, String alerttext) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(alerttext)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_ALERT_TEXT, alerttext).commit();
		} else {
			LogHelper.e(TAG, "param context is null OR alerttext is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" until setAlertText succeeds, and null for a null context.
	 */
	public static String getAlertText(Context context) {
		String alerttext = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			alerttext = preferences.getString(KEY_ALERT_TEXT,
					DEFAULT_ALERT_TEXT);
		}
		return alerttext;
	}

	/**
	 * Stores the ringtone URI string exactly as given, without parsing or checking it; empty input
	 * is refused.
	 */
	public static boolean setPrivateRingtone(Context context, String uri) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(uri)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit().putString(KEY_PRIVATE_RINGTONE, uri)
					.commit();
		} else {
			LogHelper.e(TAG, "param context is null OR uri is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns the raw URI string, "" if none was chosen, or null for a null context; callers parse
	 * it themselves.
	 */
	public static String getPrivateRingtone(Context context) {
		String uri = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			uri = preferences.getString(KEY_PRIVATE_RINGTONE,
					DEFAULT_PRIVATE_RINGTONE);
		}
		return uri;
	}

	/**
	 * Writes the private notification flag under KEY_PRIVATE_NOTIFY.
	 */
	public static boolean enablePrivateNotify(Context context,
			boolean isDisplay) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_PRIVATE_NOTIFY, isDisplay).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isPrivateNotifyEnable(Context context) {
		boolean isDisplay = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isDisplay = preferences.getBoolean(KEY_PRIVATE_NOTIFY,
					DEFAULT_PRIVATE_NOTIFY);
		}
		return isDisplay;
	}

	/**
	 * Writes the private vibrate flag under KEY_PRIVATE_VIBRATE.
	 */
	public static boolean enablePrivateVibrate(Context context,
			boolean isVibrate) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_PRIVATE_VIBRATE, isVibrate).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isPrivateVibrateEnable(Context context) {
		boolean isVibrate = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isVibrate = preferences.getBoolean(KEY_PRIVATE_VIBRATE,
					DEFAULT_PRIVATE_VIBRATE);
		}
		return isVibrate;
	}

	/**
	 * Writes the flag that isFirstLaunch reads: storing false makes later isFirstLaunch calls
	 * return false, and storing true resets it.
	 */
	public static boolean setLaunchFlags(Context context, boolean isFirstLaunch) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_APK_RUN_COUNT, isFirstLaunch).commit();
		}
		return flag;
	}

	/**
	 * True on a fresh install because of DEFAULT_APK_RUN_COUNT, but false for a null context even
	 * though nothing was read.
	 */
	public static boolean isFirstLaunch(Context context) {
		boolean isFirstLaunch = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isFirstLaunch = preferences.getBoolean(KEY_APK_RUN_COUNT,
					DEFAULT_APK_RUN_COUNT);
		}
		return isFirstLaunch;
	}

	/**
	 * Backup and restore times are stored as strings in whatever format the caller passes, with no
	 * parsing; each setter in this group refuses empty input.
	 */
	public static boolean setContactBackupTime(Context context,
			String contactBackupTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(contactBackupTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_CONTACT_BACKUP_TIME, contactBackupTime)
					.commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR contactBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no contact backup was recorded, or null for a null context.
	 */
	public static String getContactBackupTime(Context context) {
		String backupTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			backupTime = preferences.getString(KEY_CONTACT_BACKUP_TIME,
					DEFAULT_CONTACT_BACKUP_TIME);
		}
		return backupTime;
	}

	/**
	 * Same as setContactBackupTime, for KEY_CALLLOGS_BACKUP_TIME.
	 */
	public static boolean setCalllogBackupTime(Context context,
			String calllogBackupTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(calllogBackupTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_CALLLOGS_BACKUP_TIME, calllogBackupTime)
					.commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR calllogBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no call-log backup was recorded, or null for a null context.
	 */
	public static String getCalllogBackupTime(Context context) {
		String backupTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			backupTime = preferences.getString(KEY_CALLLOGS_BACKUP_TIME,
					DEFAULT_CALLLOGS_BACKUP_TIME);
		}
		return backupTime;
	}

	/**
	 * Same as setContactBackupTime, for KEY_SMS_BACKUP_TIME.
	 */
	public static boolean setSmsBackupTime(Context context, String smsBackupTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(smsBackupTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_SMS_BACKUP_TIME, smsBackupTime).commit();
		} else {
			LogHelper.e(TAG, "param context is null OR smsBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no SMS backup was recorded, or null for a null context.
	 */
	public static String getSmsBackupTime(Context context) {
		String backupTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			backupTime = preferences.getString(KEY_SMS_BACKUP_TIME,
					DEFAULT_SMS_BACKUP_TIME);
		}
		return backupTime;
	}

	/**
	 * Writes the contact restore time under the capitalised key KEY_CONTACT_RESTORE_TIME; empty
	 * input is refused.
	 */
	public static boolean setContactRestoreTime(Context context,
			String contactRestoreTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(contactRestoreTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_CONTACT_RESTORE_TIME, contactRestoreTime)
					.commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR contactBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no contact restore was recorded, or null for a null context.
	 */
	public static String getContactRestoreTime(Context context) {
		String restoreTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			restoreTime = preferences.getString(KEY_CONTACT_RESTORE_TIME,
					DEFAULT_CONTACT_RESTORE_TIME);
		}
		return restoreTime;
	}

	/**
	 * Same as setContactRestoreTime, for KEY_CALLLOGS_RESTORE_TIME.
	 */
	public static boolean setCalllogRestoreTime(Context context,
			String calllogRestoreTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(calllogRestoreTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_CALLLOGS_RESTORE_TIME, calllogRestoreTime)
					.commit();
		} else {
			LogHelper.e(TAG,
					"param context is null OR calllogBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no call-log restore was recorded, or null for a null context.
	 */
	public static String getCalllogRestoreTime(Context context) {
		String restoreTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			restoreTime = preferences.getString(KEY_CALLLOGS_RESTORE_TIME,
					DEFAULT_CALLLOGS_RESTORE_TIME);
		}
		return restoreTime;
	}

	/**
	 * Same as setContactRestoreTime, for KEY_SMS_RESTORE_TIME.
	 */
	public static boolean setSmsRestoreTime(Context context,
			String smsRestoreTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(smsRestoreTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_SMS_RESTORE_TIME, smsRestoreTime).commit();
		} else {
			LogHelper.e(TAG, "param context is null OR smsRestoreTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" when no SMS restore was recorded, or null for a null context.
	 */
	public static String getSmsRestoreTime(Context context) {
		String restoreTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			restoreTime = preferences.getString(KEY_SMS_RESTORE_TIME,
					DEFAULT_SMS_RESTORE_TIME);
		}
		return restoreTime;
	}

	/**
	 * Records the overall space backup time as given under KEY_LAST_BACKUP_TIME; empty input is
	 * refused.
	 */
	public static boolean setLastBackUpTime(Context context,
			String lastBackupTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(lastBackupTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_LAST_BACKUP_TIME, lastBackupTime).commit();
		} else {
			LogHelper.e(TAG, "param context is null OR lastBackupTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Once this commits a non-empty value, isFirstTimeRestore returns false.
	 */
	public static boolean setLastRestoreTime(Context context,
			String lastRestoreTime) {
		boolean isSuccess = false;
		if (context != null && !TextUtils.isEmpty(lastRestoreTime)) {
			SharedPreferences preferences = getPreferences(context);
			isSuccess = preferences.edit()
					.putString(KEY_LAST_RESTORE_TIME, lastRestoreTime).commit();
		} else {
			LogHelper.e(TAG, "param context is null OR lastRestoreTime is empty");
		}
		return isSuccess;
	}

	/**
	 * Returns "" until setLastRestoreTime succeeds, and null for a null context;
	 * isFirstTimeRestore relies on both cases.
	 */
	public static String getLastRestoreTime(Context context) {
		String lastRestoreTime = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			lastRestoreTime = preferences.getString(KEY_LAST_RESTORE_TIME,
					DEFAULT_LAST_RESTORE_TIME);
		}
		return lastRestoreTime;
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so this returns true when no restore time is
	 * stored and also for a null context. For example, after setLastRestoreTime(ctx, "t") it
	 * returns false.
	 */
	public static boolean isFirstTimeRestore(Context context) {
		String lastTime = getLastRestoreTime(context);
		if (TextUtils.isEmpty(lastTime))
			return true;
		return false;
	}

	/**
	 * Stores the blocked-call ringtone flag under KEY_HOW_BLOCKCALLS, whose key name differs from
	 * this method's name.
	 */
	public static boolean enableBlockCallsRingtone(Context context,
			boolean isRingtone) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_HOW_BLOCKCALLS, isRingtone).commit();
		}
		return flag;
	}

	/**
	 * Reads KEY_HOW_BLOCKCALLS; false when unset or when the context is null.
	 */
	public static boolean isBlockCallsRingtoneEnable(Context context) {
		boolean isRingtone = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isRingtone = preferences.getBoolean(KEY_HOW_BLOCKCALLS,
					DEFAULT_HOW_BLOCKCALLS);
		}
		return isRingtone;
	}

	/**
	 * Writes KEY_BLOCK_RINGOUT_CALL; accepts both values.
	 */
	public static boolean enableBlockRingoutCall(Context context,
			boolean isBlock) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_BLOCK_RINGOUT_CALL, isBlock).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isBlockRingoutCallEnable(Context context) {
		boolean isBlock = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isBlock = preferences.getBoolean(KEY_BLOCK_RINGOUT_CALL,
					DEFAULT_BLOCK_RINGOUT_CALL);
		}
		return isBlock;
	}

	/**
	 * Writes KEY_BLOCKSMS_BY_KEYWORD, whose stored name is "howblocksms".
	 */
	public static boolean enableBlockSmsByKeyword(Context context,
			boolean isBlock) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit()
					.putBoolean(KEY_BLOCKSMS_BY_KEYWORD, isBlock).commit();
		}
		return flag;
	}

	/**
	 * False when unset or when the context is null.
	 */
	public static boolean isBlockSmsByKeywordEnable(Context context) {
		boolean isBlock = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isBlock = preferences.getBoolean(KEY_BLOCKSMS_BY_KEYWORD,
					DEFAULT_BLOCKSMS_BY_KEYWORD);
		}
		return isBlock;
	}

	/**
	 * Returns "Private Space" until a name is stored, or null for a null context.
	 */
	public static String getPrivateSpaceName(Context context) {
		String privateName = null;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			privateName = preferences.getString(KEY_PRIVATENAME,
					DEFAULT_PRIVATENAME);
		}
		return privateName;
	}

	/**
	 * Only the context is checked, so any name is committed. For example, "" is stored and then
	 * returned by getPrivateSpaceName, while null removes the key and brings back "Private Space".
	 */
	public static boolean setPrivateSpaceName(Context context, String privateName) {
		boolean flag = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null OR privateName is empty");
		} else {
			SharedPreferences preferences = getPreferences(context);
			flag = preferences.edit().putString(KEY_PRIVATENAME, privateName)
					.commit();
		}
		return flag;
	}

	/**
	 * Every accessor reaches the file through here, opened in MODE_PRIVATE. Each caller in this
	 * class checks the context first, so the null return is not reached from them.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (context == null)
			return null;
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns commit()'s result directly, or false for a null context.
	 */
	public static boolean setFirstEnterPrivateSpace(Context context, boolean flag) {
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
			return false;
		} else {
			SharedPreferences preferences = getPreferences(context);
			return preferences.edit().putBoolean(KEY_FIRST_ENTER_PRIVATE_SPACE, flag).commit();
		}
	}

	/**
	 * True on a fresh install because of DEFAULT_FIRST_ENTER_PRIVATE_SPACE, but false for a null
	 * context.
	 */
	public static boolean isFirstEnterPrivateSpace(Context context) {
		boolean isFirstEnterPrivateSpace = false;
		if (context == null) {
			LogHelper.e(TAG, "param context is null");
		} else {
			SharedPreferences preferences = getPreferences(context);
			isFirstEnterPrivateSpace = preferences.getBoolean(KEY_FIRST_ENTER_PRIVATE_SPACE, DEFAULT_FIRST_ENTER_PRIVATE_SPACE);
		}
		return isFirstEnterPrivateSpace;
	}
}
