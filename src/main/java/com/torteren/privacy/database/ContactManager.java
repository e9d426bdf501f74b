/*
 * Keeps the app's black-list and privacy contacts in a provider at Contact.CONTENT_URI and answers
 * lookups by formatted number. init must run once with a Context before getInstance, and all
 * queries use that Context's resolver. Inserts go through Contact.buildContentValues with a belong
 * value, and updates go through buildContentValuesForUpdate and are matched on _id. Per-number
 * lookups all funnel through getContactByFormattedNumber, which reads only the first matching row.
 * The belong, block-type and hanging-type answers are all read from that single contact.
 */
package com.torteren.privacy.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.database.util.ContactSort;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactManager {

    private static final String TAG = ContactManager.class.getSimpleName();
    public static ContactManager sInstance;
    /**
     * Held for the singleton's lifetime; it is the source of every ContentResolver.
     */
    private Context mContext;

    private ContactManager(Context context) {
        mContext = context;
    }

    public static void init(final Context context) {
        if (null == sInstance)
            sInstance = new ContactManager(context);
    }

    public static ContactManager getInstance() {
        if (null == sInstance)
            throw new RuntimeException("please first call init(c)");
        return sInstance;
    }

    /**
     * 写入1个联系人到数据库中
     *
     * @param v
     * @return
     */
    private boolean addContact(final ContentValues v) {
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = resolver.insert(Contact.CONTENT_URI, v);
        // Success means insert returned a non-null Uri.
        return (uri != null);
    }

    private boolean addContact(final Contact c, final int belong) {
        final ContentValues v = Contact.buildContentValues(c, belong);
        return addContact(v);
    }

    /**
     * （黑名单） 写入一个联系人到数据库中
     *
     * @param c
     * @return
     */
    public boolean addBlackListContact(final Contact c) {

        // Sets belong on the caller's object as well as in the written values, so the object
        // matches the stored row.
        c.setBelong(BelongType.BELONG_BLACK_LIST);
        return addContact(c, BelongType.BELONG_BLACK_LIST);
    }

    /**
     * （隐私联系人） 写入一个联系人到数据库中
     *
     * @param c
     * @return
     */
    public boolean addPrivacyContact(final Contact c) {

        c.setBelong(BelongType.BELONG_PRIVACY);
        return addContact(c, BelongType.BELONG_PRIVACY);
    }

    private boolean addContact(final ArrayList<Contact> al, final int belong) {
        // True when every contact was written.
        boolean result = true;
        for (Contact a : al) {
            // The &= operator does not short-circuit, so later contacts are still written after
            // one fails; an empty list yields true.
            result &= addContact(a, belong);
        }
        return result;
    }

    public boolean addBlackListContact(final ArrayList<Contact> al) {
        return addContact(al, BelongType.BELONG_BLACK_LIST);
    }

    public boolean addPrivacyContact(final ArrayList<Contact> al) {
        return addContact(al, BelongType.BELONG_PRIVACY);
    }

    private int deleteContact(final String numberFormatted) {

        int result = 0;
        final ContentResolver resolver = mContext.getContentResolver();
        final String where = "number_formatted = ?";
        // Removes every row with this formatted number, whichever belong it has.
        result = resolver.delete(Contact.CONTENT_URI, where, new String[]{String.valueOf(numberFormatted)});
        return result;
    }

    public int deleteContact(final Contact c) {
        int result = 0;
        // A null contact deletes nothing and returns 0.
        if (c != null) {
            final String numberFormatted = c.getNumberFormatted();
            result = deleteContact(numberFormatted);
        }
        return result;
    }

    private int deleteContacts(ArrayList<Contact> al) {
        int result = 0;
        // Returns the list size, not the number of rows the deletes removed.
        for (Contact a : al) {
            deleteContact(a);
            result++;
        }
        return result;
    }

    /**
     * 依据类型即黑名单和隐私联系人类型查询所有联系人
     *
     * @param belong
     *            1 黑名单 2 隐私
     * @return
     */
    private List<Contact> queryContactsByBelong(final int belong, final String[] selectColumn) {
        List<Contact> list = null;
        final ContentResolver resolver = mContext.getContentResolver();
        // The caller's projection decides which columns the cursor holds; the black-list and
        // privacy queries pass different ones.
        Cursor cursor = resolver.query(Contact.CONTENT_URI, selectColumn, "belong = '" + belong + "'", null, null);
        if (null != cursor) {
            list = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                // The queried belong is passed in, since every row in this cursor shares it.
                Contact c = Contact.formatContactCursor(cursor, belong);
                list.add(c);
            }
            cursor.close();
        }
        final ContactSort cs = new ContactSort();
        Collections.sort(list, cs);
        return list;
    }

    /**
     * 查询黑名单所有联系人
     *
     * @return
     */
    public List<Contact> queryBlockListContacts() {
        return queryContactsByBelong(BelongType.BELONG_BLACK_LIST, Contact.BLOCK_PROJECTION);

    }

    /**
     * 查询隐私联系人所有联系人
     *
     * @return
     */
    public List<Contact> queryPrivacyContacts() {
        return queryContactsByBelong(BelongType.BELONG_PRIVACY, Contact.PRIVATE_PROJECTION);

    }

    /**
     * 查询隐私联系人的号码
     *
     * @return
     */
    public List<String> queryPrivacyContactsNumber() {
        List<Contact> contacts = queryPrivacyContacts();
        List<String> numbers = null;
        if (contacts != null) {
            numbers = new ArrayList<String>();
            for (Contact c : contacts) {
                // Collects the raw number, not the formatted one used as the lookup key elsewhere.
                numbers.add(c.getNumber());
            }
            return numbers;
        }
        return numbers;
    }

    /**
     * 更新联系人信息（黑名单）
     *
     * @param c
     */
    public int updateBlackListContact(final Contact c) {
        // updateContact reads _id from these values to choose the row to change.
        final ContentValues cv = Contact.buildContentValuesForUpdate(c, BelongType.BELONG_BLACK_LIST);
        return updateContact(cv);

    }

    /**
     * 更新联系人信息（隐私联系人）
     *
     * @param c
     */
    public int updatePrivacyContact(final Contact c) {
        final ContentValues cv = Contact.buildContentValuesForUpdate(c, BelongType.BELONG_PRIVACY);
        return updateContact(cv);
    }

    /**
     * 更新联系人信息（根据ID来对照）
     *
     * @param cv
     */
    private int updateContact(final ContentValues cv) {
        // The row is chosen by the _id carried in the values, and the whole value set, _id
        // included, is written to that row.
        final long id = cv.getAsLong("_id");
        final ContentResolver resolver = mContext.getContentResolver();
        final int result = resolver.update(Contact.CONTENT_URI, cv, "_id = '" + id + "'", null);
        return result;

    }

    /**
     * 通过FormattedNumber 得到联系人名称，找不到时返回号码本身
     *
     * @param numberFormatted
     * @return
     */
    public String getContactNameByFormattedNumber(final String numberFormatted) {
        String name;
        final Contact c = getContactByFormattedNumber(numberFormatted);
        if (c != null) {
            name = c.getName();
        } else {
            // Falls back to the input unchanged when no contact matches, including empty input,
            // which is never queried.
            name = numberFormatted;
            LogHelper.v(TAG, "[getContactNameByFormattedNumber] contact is null");
        }
        return name;
    }

    public Contact getContactByFormattedNumber(final String numberFormatted) {
        // Empty or null numbers return null without querying.
        if (TextUtils.isEmpty(numberFormatted)) {
            LogHelper.v(TAG, "[getContactByFormattedNumber] formattedNumber is empty...");
            return null;
        }
        final ContentResolver resolver = mContext.getContentResolver();
        final Cursor cursor = resolver.query(Contact.CONTENT_URI, null, "number_formatted= ?", new String[]{numberFormatted}, null);
        Contact contact = null;
        if (null != cursor) {
            // Only the first matching row is used, and BELONG_ALL is passed as the belong
            // argument, unlike queryContactsByBelong, which passes the queried value.
            if (cursor.moveToFirst()) {
                contact = Contact.formatContactCursor(cursor, BelongType.BELONG_ALL);
            }
            cursor.close();
        } else {
            LogHelper.v(TAG, "[getContactByFormattedNumber] no such contact");
        }
        return contact;
    }

    /**
     * 查询号码所属类
     *
     * @param numberFormatted
     * @return
     */
    private int getContactBelong(final String numberFormatted) {
        final Contact c = getContactByFormattedNumber(numberFormatted);
        int containerType;
        if (c != null) {
            containerType = c.getBelong();
        } else {
            // A missing contact reports BELONG_UNKNOWN.
            containerType = BelongType.BELONG_UNKNOWN;
            LogHelper.v(TAG, "[getContactBelong]no found contact");
        }
        return containerType;
    }

    /**
     * 获得Contact属于 黑名单 隐私联系人 正常通话记录 正常短信记录
     *
     * @param numberFormatted
     * @return
     */
    public int getContactBelongType(final String numberFormatted) {

        int type;
        int containerType = getContactBelong(numberFormatted);
        // Known belong values pass through unchanged; any other stored value becomes BELONG_NONE.
        switch (containerType) {
            case BelongType.BELONG_ALL:
                type = BelongType.BELONG_ALL;
                break;
            case BelongType.BELONG_BLACK_LIST:
                type = BelongType.BELONG_BLACK_LIST;
                break;
            case BelongType.BELONG_UNKNOWN:
                type = BelongType.BELONG_UNKNOWN;
                break;
            case BelongType.BELONG_PRIVACY:
                type = BelongType.BELONG_PRIVACY;
                break;
            default:
                type = BelongType.BELONG_NONE;
                break;

        }
        return type;
    }

    /**
     * 获得联系人的类型（电话 短信 或电话和短信）
     *
     * @param numberFormatted
     * @return
     */
    private int getContactBlockType(final String numberFormatted) {
        int blockType;
        final Contact c = getContactByFormattedNumber(numberFormatted);
        if (c != null) {
            blockType = c.getBlockType();
        } else {
            // -1 marks a number with no contact.
            blockType = -1;
            LogHelper.v(TAG, "[getContactBelong]no found contact");
        }
        return blockType;
    }

    /**
     * 该号码是否可拦截来电 即1 或2
     *
     * @param numberFormatted
     * @return
     */
    public boolean isBlockCall(final String numberFormatted) {
        final int blockType = getContactBlockType(numberFormatted);
        // True for a contact set to block calls only or both calls and SMS; isBlockSMS mirrors
        // this with BLOCK_SMS.
        return blockType == BlockType.BLOCK_ALL || blockType == BlockType.BLOCK_CALL;
    }

    /**
     * 该号码是否可拦截短信 即2或0
     *
     * @param numberFormatted
     * @return
     */
    public boolean isBlockSMS(final String numberFormatted) {
        final int blockType = getContactBlockType(numberFormatted);
        return blockType == BlockType.BLOCK_ALL || blockType == BlockType.BLOCK_SMS;
    }

    /**
     * 获取当前读取时的拦截模式
     *
     * @param numberFormatted
     * @return
     */
    public int getContactHangingType(final String numberFormatted) {
        final Contact contact = getContactByFormattedNumber(numberFormatted);
        // -1 when no contact has this number, as getContactBlockType reports it.
        return contact != null ? contact.getHangdingType() : -1;
    }

    /**
     * 判断该联系人是否在黑名单里
     *
     * @param contact
     * @return
     */
    private boolean isBelongBlockList(final Contact contact) {
        boolean result = false;
        if (contact != null) {
            // Looks the contact up again by its formatted number, so the belong stored on the
            // passed object is ignored.
            result = isBelongBlockList(contact.getNumberFormatted());
        } else {
            LogHelper.v(TAG, "[isBelongBlockList]no found contact");
        }
        return result;
    }

    private boolean isBelongBlockList(final String numberFormatted) {
        boolean result = false;

        // Goes through getContactBelongType, so a missing contact gives BELONG_UNKNOWN and
        // therefore false here.
        final int containerType = getContactBelongType(numberFormatted);
        if (BelongType.BELONG_BLACK_LIST == containerType) {
            result = true;
        }
        return result;
    }

    /**
     * 判断该联系人是否在隐私联系人里
     *
     * @param contact
     * @return
     */
    private boolean isBelongPrivacy(final Contact contact) {
        boolean result = false;
        if (contact != null) {
            result = isBelongPrivacy(contact.getNumberFormatted());
        } else {
            LogHelper.v(TAG, "[isBelongPrivateSpace]no found contact");
        }
        return result;
    }

    private boolean isBelongPrivacy(final String numberFormatted) {
        boolean result = false;

        // False for a missing contact and for any belong other than BELONG_PRIVACY.
        final int containerType = getContactBelongType(numberFormatted);
        if (BelongType.BELONG_PRIVACY == containerType) {
            result = true;
        }
        return result;
    }

}
