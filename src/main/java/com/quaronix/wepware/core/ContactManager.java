package com.quaronix.wepware.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quaronix.wepware.model.Contact;
import com.quaronix.wepware.model.ContactGroup;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the phone's mobile contacts into Korean initial-consonant sections, the same way
 * ContactListActivity does for its alphabetic view. Call initFilteringHashMap and
 * initContactGroupList before each getContactList.
 */
public class ContactManager {
    private final String tag = "ContactManager";

    /**
     * The last label is the catch-all section for names that match none of the others.
     */
    private static final String[] indexLabels = {"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "미지정"};

    private Context context;
    /**
     * Sections in indexLabels order. getContactList only appends to them, so without
     * initContactGroupList the contacts are added to the previous lists.
     */
    private ArrayList<ContactGroup> contactGroups;
    /**
     * Numbers already taken in this load, with dashes removed; the first row for a number wins.
     */
    private HashMap<String, String> seenNumbers;
    private HashMap<String, String> phonePrefixes; // 허용된 휴대폰 번호 접두사

    public ContactManager(Context context) {
        this.context = context;
    }

    public void initFilteringHashMap() {
        try {
            phonePrefixes = new HashMap<>();

            // Only mobile numbers in domestic or country-code form, with or without "+", pass.
            phonePrefixes.put("010", "010");
            phonePrefixes.put("8210", "8210");
            phonePrefixes.put("+8210", "+8210");

            phonePrefixes.put("011", "011");
            phonePrefixes.put("8211", "8211");
            phonePrefixes.put("+8211", "+8211");

            seenNumbers = new HashMap<>();
        } catch (Exception e) {
        }
    }

    public void initContactGroupList() {
        try {
            contactGroups = new ArrayList<>();

            // Section ids equal their index in indexLabels, 0 to 14, and 14 is the catch-all.
            for (int index = 0; index < indexLabels.length; index++) {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.mId = (long) index;
                contactGroup.mTitle = String.format("%s", indexLabels[index]);
                contactGroup.mContactList = new ArrayList<Contact>();
                contactGroups.add(contactGroup);
            }
        } catch (Exception e) {
        }
    }

    /***
     * 전체 연락처를 가져와 섹션에 매칭한다. A keyword keeps names or numbers that start with it.
     */
    public ArrayList<ContactGroup> getContactList(String keyword) {
        try {
            Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            String selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            String[] selectionArgs = null;
            if (keyword != null && !keyword.isEmpty()) {
                selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        + " AND ( " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? )";
                // The keyword is bound as an argument, not joined into the SQL. For example,
                // keyword "김" is sent as "김%".
                selectionArgs = new String[]{keyword + "%", keyword + "%"};
            }
            // Rows come sorted by name, so for a duplicated number the row with the first name in
            // this order is the one kept.
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            Cursor cursor = context.getContentResolver()
                    .query(queryUri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.mNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // prefix 허용된 번호가 아니면 추가하지 않는다
                    if (!hasKnownPrefix(contact.mNumber)) {
                        continue;
                    }

                    // Dashes go only after the prefix check, so "010-1234-5678" passes on "010"
                    // and is stored and deduplicated as "01012345678".
                    contact.mNumber = contact.mNumber.replace("-", "");
                    //별도 번호가 지정된 단말기에서 동일 번호를 2줄 이상 가져오는 경우는 ID가 각각 존재하기 때문에 이를 필터링하기 위해
                    if (seenNumbers.containsKey(contact.mNumber)) {
                        continue;
                    }

                    seenNumbers.put(contact.mNumber, contact.mNumber);
                    contact.mType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contact.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    contact.mDisplayName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    // 이름의 첫 글자(초성)로 섹션을 찾는다; no match goes to the last section.
                    int sectionIndex = contactGroups.size() - 1;
                    // Labels are tried in order, each anchored with "^", and the first match wins.
                    // A name matching none stays in the last section.
                    for (int i = 0; i < indexLabels.length; i++) {
                        if (CommonUtil.isMatch(contact.mDisplayName, "^" + indexLabels[i])) {
                            sectionIndex = i;
                            break;
                        }
                    }
                    contactGroups.get(sectionIndex).mContactList.add(contact);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Rows placed before a failure stay in their sections. This is null if
        // initContactGroupList was never called.
        return contactGroups;
    }

    public ArrayList<ContactGroup> getContactGroupList() {
        return contactGroups;
    }

    /**
     * A null or empty number never passes. Matching is a plain startsWith on the number as the
     * cursor gave it.
     */
    private boolean hasKnownPrefix(String number) {
        if (number != null && !number.isEmpty()) {
            for (String prefix : phonePrefixes.keySet()) {
                if (number.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
