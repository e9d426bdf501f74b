/*
 * Shared string keys for Intent extras and broadcast actions. The two result actions are defined
 * by the app, while PHONE_STATE and SMS_RECEIVED match the platform's phone-state and incoming-SMS
 * broadcast names.
 */
package com.torteren.privacy;

public class CoreIntent {

    /**
     * Extra keys: senders and receivers must use the same constant for a value to be found.
     */
    public static final String EXTRA_PRIVATE_SPACE_CONTACT = "privateSpaceContact";
    public static final String EXTRA_SMS = "SMS";
    public static final String EXTRA_SMS_ID = "SMSId";
    public static final String EXTRA_BLOCK_PHONE = "BlockPhone";
    public static final String EXTRA_WHERE_TO_GO = "wheretoGo";
    public static final String EXTRA_ABOUT_MODE = "Mode";
    public static final String EXTRA_TAB_INDEX = "tab_index";
    public static final String EXTRA_STATE_OUTGOING = "outgoing";

    public static final String ACTION_RECEIVE_SMS_RESULT = "com.privacy.SMS_RECEIVE_RESULT";
    public static final String ACTION_SEND_SMS_RESULT = "com.privacy.SMS_SEND_RESULT";
    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
}
