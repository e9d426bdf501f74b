/*
 * Builds and shows the app's alert dialogs: a two-button prompt, a one-button notice, and a list
 * picker for adding private contacts. The picker sends the user to one of four activity classes
 * passed in by the caller. For the contacts, call log and SMS choices it first queries the
 * matching system provider and opens the activity only if the query returns at least one row.
 * Otherwise it shows an empty-source prompt through showAlertDialog, whose positive button reopens
 * the picker. The manual-input choice skips the query and opens its activity directly.
 */
package com.telnotra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.torteren.privacy.R;

public class UIUtils {
    protected static final String TAG = UIUtils.class.getSimpleName();

    /**
     * Passes each argument straight to an AlertDialog.Builder. A null listener still shows its
     * button, which then only dismisses the dialog; showAddContactsDialog relies on that for its
     * cancel button.
     */
    public static void showAlertDialog(Context mContext, CharSequence title,
            CharSequence message, CharSequence posBtn, CharSequence negBtn,
            DialogInterface.OnClickListener positiveOnClick, DialogInterface.OnClickListener negativeOnClick) {
        // The dialog is shown without returning it, so the caller has no handle to dismiss or
        // update it later.
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setTitle(title);
        build.setMessage(message);
        build.setPositiveButton(posBtn, positiveOnClick);
        build.setNegativeButton(negBtn, negativeOnClick);
        build.show();
    }

    /**
     * common UI method
     */
    public static void showAddContactsDialog(final Context mContext,
                                             final Class contactsClass,
                                             final Class calllogClass,
                                             final Class smsClass,
                                             final Class inputClass) {
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setTitle(R.string.str_add_private_contant);
        // which is the tapped row's index in ConstantsUtils.ADD_ITEMS, so the case constants below
        // must follow that array's order.
        build.setItems(ConstantsUtils.ADD_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts as an empty Intent so the variable is never null. For an index no case
                // handles, cursor stays null and input_flag stays false, so nothing is started.
                Intent intent = new Intent();
                CharSequence message = null;
                Cursor cursor = null;
                boolean input_flag = false;
                switch (which) {
                    case ConstantsUtils.ADD_FROM_CONTACTS:
                        intent = new Intent(mContext, contactsClass);
                        cursor = mContext.getContentResolver().query(
                                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                        message = mContext.getText(R.string.str_no_contacts);
                        break;
                    case ConstantsUtils.ADD_FROM_CALLLOG:
                        intent = new Intent(mContext, calllogClass);
                        cursor = mContext.getContentResolver().query(
                                CallLog.Calls.CONTENT_URI, null, null, null,
                                null);
                        message = mContext.getText(R.string.str_no_callogs);
                        break;
                    case ConstantsUtils.ADD_FROM_SMSLOG:
                        intent = new Intent(mContext, smsClass);
                        // Only rows whose type column is "1" or "2" count, so an SMS store holding
                        // only other types is treated as empty and brings up the prompt.
                        cursor = mContext
                                .getContentResolver()
                                .query(Telephony.Sms.CONTENT_URI, null,
                                        "type = ? or type = ?",
                                        new String[]{"1", "2"}, null);
                        message = mContext.getText(R.string.str_no_SMS);
                        break;
                    case ConstantsUtils.INPUT_NUMBER:
                        intent = new Intent(mContext, inputClass);
                        input_flag = true;
                        break;

                    default:
                        break;
                }

                // The INPUT_NUMBER and default paths also reach this else branch, because they
                // never query; they log the error even though nothing failed.
                if (cursor != null) {
                    // moveToFirst is false only for a result with no rows, so a single contact,
                    // call or message is enough to open the activity.
                    if (cursor.moveToFirst()) {
                        mContext.startActivity(intent);
                    } else {

                        UIUtils.showAlertDialog(
                                mContext,
                                mContext.getText(R.string.str_con_emp),
                                message,
                                mContext.getText(R.string.str_con_add),
                                mContext.getText(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    // Rebuilds and shows a fresh picker so the user can choose
                                    // another source; the previous picker was already dismissed by
                                    // the tap.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // show the add contacts dialog again
                                        showAddContactsDialog(mContext,
                                                contactsClass, calllogClass,
                                                smsClass, inputClass);
                                    }
                                },
                                null);
                    }
                    // Closed after both the found and empty outcomes, so the cursor is released
                    // before onClick returns.
                    cursor.close();
                } else {
                    LogHelper.e(TAG, "querying system is error!");
                }

                // Separate from the cursor check because INPUT_NUMBER never queries; without it,
                // the manual-entry choice would open nothing.
                if (input_flag) {
                    mContext.startActivity(intent);
                } else {
                    LogHelper.d(TAG,
                            "do not select input way to add contacts");
                }
            }
        });

        // Only displays the list. The queries and navigation all run later, inside onClick.
        build.show();
    }

    /**
     * Takes string resource ids rather than text. The only button has no listener, so tapping it
     * just dismisses the notice.
     */
    public static void showAlertDialogWithOneBtn(Context context, int messageId, int textId) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setMessage(messageId);
        build.setPositiveButton(textId, null);
        build.show();
    }

}
