/*
 * Runs manual device tests from a button screen: onClick maps each button id to an action that
 * places a call, sends an SMS, adds or deletes a contact, sends a faked phone-state broadcast,
 * switches the ringer through HandingIncomingCallUtils, or queries SystemManager for stored
 * messages. The two text fields feed the contact and message-lookup actions, while the call and
 * SMS actions use either the fixed number or the device's own line number. The two ringer buttons
 * share sysRingtoneMode: sms_in saves the current mode before silencing, and sms_out writes back
 * whatever was saved, so sms_in has to be pressed first for the restore to mean anything.
 */
package com.test;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnotra.util.HandingIncomingCallUtils;
import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.model.SystemSMS;
import com.torteren.privacy.model.backup.SmsItem;

import java.util.ArrayList;
import java.util.List;

public class UnitTestingActivity extends Activity implements View.OnClickListener {
    private final String TAG = UnitTestingActivity.class.getSimpleName();

    private EditText numberEditText;
    private EditText bodyEditText;
    /**
     * Ringer mode saved by the sms_in case and written back by the sms_out case; until sms_in runs
     * it holds the int default 0, and sms_out passes that on unchanged.
     */
    private int sysRingtoneMode;
    /**
     * Fixed target for callOut, the outgoing test SMS and both faked phone-state broadcasts; it is
     * never taken from the text fields.
     */
    private final String PHONE_NUMBER = "10010";
    List<SmsItem> smsList = new ArrayList<SmsItem>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unittest);
        numberEditText = (EditText) findViewById(R.id.number);
        bodyEditText = (EditText) findViewById(R.id.body);
    }

    @Override
    public void onClick(View v) {
        // Each case runs only if the pressed view's id matches and its click reaches this method;
        // onCreate registers no listeners itself.
        int m_BtnIndex = v.getId();
        switch (m_BtnIndex) {
            case R.id.callself:
                callSelf();
                break;

            case R.id.callout:
                callOut();
                break;

            case R.id.sendself:
                sendSelf();
                break;

            case R.id.sendout:
                sendOut();
                break;

            case R.id.addcontact:
                // The contact name comes from the number field and the phone number from the body
                // field, so the fields are filled in that crossed order. The email starts with the
                // current millisecond time, e.g. 1700000000000 gives an address starting
                // 1700000000000@, so presses in different milliseconds give different addresses.
                String name = numberEditText.getText().toString();
                String number = bodyEditText.getText().toString();
                String email = System.currentTimeMillis() + "@baidu.com";
                insertContact(name, number, email);
                break;

            case R.id.deletecontact:
                // Here the number field holds a raw contact _id, such as the one insertContact
                // logs, not a phone number.
                String id = numberEditText.getText().toString();
                deleteContact(id);
                break;

            case R.id.call_out:
                // Here the number field is the address whose SMS thread SystemManager looks up;
                // the count printSysSms returns is dropped.
                String addr = numberEditText.getText().toString();
                printSysSms(UnitTestingActivity.this, addr);
                break;
            case R.id.call_in:
                callIn();
                break;

            case R.id.Hangup_call:
                hangUpCall();
                break;

            case R.id.answer_call:
                // This case sends no off-hook broadcast; it only runs the two SystemManager
                // queries and uses none of their results.
                SystemManager.getInstance().queryThreads();
                SystemManager.getInstance().getSysSmsThreadId();
                break;

            case R.id.sms_out:
                // Restores the mode saved by the sms_in case, then reads the mode back and logs it
                // so the change can be checked.
                HandingIncomingCallUtils.setNormalRingtone(this, sysRingtoneMode);
                int currentMode = HandingIncomingCallUtils
                        .getSysRingtoneMode(this);
                LogHelper.d(TAG, "retong:" + currentMode);

                break;

            case R.id.sms_in:
                // The current mode is saved before setCloseRingtone changes it, because sms_out
                // needs the earlier value to restore.
                sysRingtoneMode = HandingIncomingCallUtils.getSysRingtoneMode(this);
                LogHelper.d(TAG, "retong:" + sysRingtoneMode);
                HandingIncomingCallUtils.setCloseRingtone(this);
                currentMode = HandingIncomingCallUtils
                        .getSysRingtoneMode(this);
                LogHelper.d(TAG, "retong:" + currentMode);
                break;
            default:
                break;
        }
    }

    private void smsOut() {
        LogHelper.d(TAG, "smsOut Click");
        // The seven-character body is under the 70-character limit in sendSMS, so it goes out as
        // one message.
        sendSMS(PHONE_NUMBER, "2222222");
    }

    private void smsIn() {
        LogHelper.d(TAG, "smsIn Click");

        Intent intent = new Intent();
        intent.setAction("android.provider.Telephony.SMS_RECEIVED");
        sendBroadcast(intent);
    }

    private void callOut1() {
        LogHelper.d(TAG, "callOut Click");
        Intent intent = new Intent();
        sendBroadcast(intent);
    }

    private void callIn() {
        LogHelper.d(TAG, "callIn Click");

        Intent intent = new Intent();
        // Builds a ringing phone-state broadcast carrying the fixed number, for receivers of this
        // action to handle as an incoming call without a real one.
        intent.setAction("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, PHONE_NUMBER);
        sendBroadcast(intent);
    }

    private void hangUpCall() {
        LogHelper.d(TAG, "hangUpCall Click");
        Intent intent = new Intent();
        // Same broadcast as callIn but with the idle state, which receivers read as the call
        // having ended.
        intent.setAction("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_IDLE);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, PHONE_NUMBER);
        sendBroadcast(intent);
    }

    private void answerCall() {
        LogHelper.d(TAG, "answerCall Click");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_OFFHOOK);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, PHONE_NUMBER);
        sendBroadcast(intent);
    }

    private void sendSMS(String phonenumber, String smsContent) {
        SmsManager smsManager = SmsManager.getDefault();
        // One PendingIntent wrapping an empty intent serves as the sent callback for every part;
        // with request code 0 and flags 0, repeated calls get back the same broadcast.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(), 0);
        // 超过70个字的短信拆分成多条发送
        if (smsContent.length() > 70) {
            // divideMessage cuts the text into parts that each fit one SMS, and each part goes out
            // through its own sendTextMessage call.
            List<String> msgs = smsManager.divideMessage(smsContent);
            for (String msg : msgs) {
                smsManager.sendTextMessage(phonenumber, null, msg, sentIntent,
                        null);
            }
        } else {
            smsManager.sendTextMessage(phonenumber, null, smsContent,
                    sentIntent, null);
        }
        // The toast shows as soon as the sends are handed to SmsManager; it does not wait for or
        // reflect the sent result.
        Toast.makeText(this, "短信发送完成", Toast.LENGTH_LONG).show();

    }

    private void callOut() {
        LogHelper.d(TAG, "callOut Click");
        // ACTION_CALL dials at once with no confirm screen and needs the CALL_PHONE permission.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONE_NUMBER)));
    }

    private void callSelf() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Dials the line number TelephonyManager reports for this device, so the call targets this
        // phone itself.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephony.getLine1Number())));
    }

    private void sendOut() {
        smsOut();
    }

    private void sendSelf() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Sends the test text to this device's own reported line number, so it is meant to arrive
        // back on the same phone.
        sendSMS(telephony.getLine1Number(), "2222222");
    }

    /**
     * Builds a contact in the order the Contacts provider needs: an empty raw contact first to
     * obtain its id, then name, phone and email data rows that each point back to that id. Any
     * exception makes it log and return false; rows inserted before the failure are not removed.
     */
    private boolean insertContact(String name, String num1, String email) {
        boolean bSucc = true;

        try {
            ContentValues values = new ContentValues();
            Uri uri = getContentResolver().insert(RawContacts.CONTENT_URI,
                    values);
            long rawContactId = ContentUris.parseId(uri);
            LogHelper.d(TAG, "insert contact ID is:" + rawContactId);
            // values is reused for every row, so it is cleared before each new set of columns;
            // without that the name columns would carry over into the phone row.
            values.clear();

            // insert contact name
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE);
            values.put(
                    StructuredName.GIVEN_NAME, name);
            getContentResolver().insert(Data.CONTENT_URI,
                    values);

            // insert contact number
            String number = num1;
            int phoneType = Phone.TYPE_MOBILE;

            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, phoneType);
            getContentResolver().insert(Data.CONTENT_URI,
                    values);

            // insert contact email
            int emailType = Email.TYPE_WORK;
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, email);
            values.put(Email.TYPE, emailType);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);
        } catch (Exception e) {
            bSucc = false;
            String strInfo = "";
            strInfo += e.toString();
            LogHelper.d(TAG, strInfo);
        }

        return bSucc;
    }

    public int deleteContact(String idString) {
        // Deletes raw contacts whose _id equals idString and returns how many rows were removed, 0
        // when none matches. The caller-is-sync-adapter flag makes the provider remove the row
        // outright instead of only marking it deleted.
        return getContentResolver().delete(
                Uri.parse(RawContacts.CONTENT_URI.toString() + "?"
                        + ContactsContract.CALLER_IS_SYNCADAPTER + "=true"),
                "_id = ?", new String[] { idString });
    }

    public int printSysSms(Context mContext, String number) {
        // Returns 0 when the lookup gives null, otherwise the number of messages printed; an empty
        // list also gives 0.
        List<SystemSMS> list = SystemManager.getInstance().getThreadSmsByNumber(number);
        if (list == null) {
            return 0;
        }
        // Warning level, so the print shows while ApplicationCore keeps debug output off.
        for (SystemSMS sms : list) {
            LogHelper.w(TAG, "[printSysSms]" + sms.getAddress() + ":" + sms.getBody());
        }
        return list.size();
    }
}
