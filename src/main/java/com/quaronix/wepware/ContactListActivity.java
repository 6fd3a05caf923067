/*
 * Shows the phone's mobile-number contacts in an expandable list and lets the user check some of
 * them and send the shared text to them by SMS through the server. Each load runs in
 * ContactListTask: onPreExecute resets the lookup maps on the UI thread, doInBackground fills
 * contactGroups, and onPostExecute hands the result to ContactAdapter. The background step fills
 * contactGroups either by initial-consonant section (loadAllContacts) or by contacts-provider
 * group (loadContactGroups). Both paths share seenNumbers, so each dash-stripped number is listed
 * once, and phonePrefixes, so only the listed mobile prefixes are kept. Group mode builds its
 * unassigned group from initialContacts, a snapshot taken on the first consonant load after
 * onCreate. ShareTask posts the checked numbers with the shared content and closes the screen on
 * success.
 */
package com.quaronix.wepware;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.adapter.ContactAdapter;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.model.Contact;
import com.quaronix.wepware.model.ContactGroup;

import com.quaronix.wepware.util.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactListActivity extends AppCompatActivity {
    private final String tag = "ContactListActivity";

    //metadata that created by onCreate()
    private Context context;
    private MaterialButton backButton;
    private MaterialButton shareButton;
    private MaterialCheckBox sortCheckBox;
    private TextInputEditText searchInput;
    private ExpandableListView contactListView;
    /**
     * Fifteen section titles in display order. initGroups builds one section per entry at the same
     * index, so contactGroups.get(i) is the section for indexLabels[i]. loadAllContacts tries each
     * entry in turn and puts a name that matches none into the last one. The last entry also
     * titles the unassigned group in group mode.
     */
    private static final String[] indexLabels = {"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "미지정"};
    private ProgressBar loadingSpinner;

    /**
     * Filled from the launching intent's extras; getStringExtra gives null for any extra the
     * intent lacks.
     */
    private String shareSubject;
    private String shareContent;
    private String shareImageUrl;
    /**
     * The current search text, trimmed. Null (set in onCreate) and empty (set in clearSearch) both
     * mean no filter in every query that reads it.
     */
    private String searchKeyword;

    private ContactAdapter adapter;
    /**
     * Keyed by dash-stripped number. The consonant load fills it afresh. In group mode it starts
     * as the filtered snapshot and loses each number placed in a provider group, so what remains
     * becomes the last, unassigned group.
     */
    private HashMap<String, Contact> allContacts;
    /**
     * Contacts from the first consonant load after onCreate, keyed like allContacts;
     * restoreAndFilterContacts rebuilds allContacts from it.
     */
    private HashMap<String, Contact> initialContacts;
    /**
     * The sections or groups the adapter shows; initGroups replaces it, or it is set to the list
     * loadContactGroups returns.
     */
    private ArrayList<ContactGroup> contactGroups;
    /**
     * Maps a provider group title to its index in the list loadContactGroups is building, so
     * groups with the same title merge into one entry. initMaps resets it for each load.
     */
    private HashMap<String, Integer> groupIndexByTitle;
    /**
     * Dash-stripped numbers already listed in the current load; only its keys are read. initMaps
     * resets it for each load, so within one load a number appears only once, in the first group
     * or section that reaches it.
     */
    private HashMap<String, String> seenNumbers;
    private HashMap<String, String> phonePrefixes; // 허용된 휴대폰 번호 접두사

    /**
     * Static, so it outlives the instance. onCreate resets it so that the first loadAllContacts
     * run of each screen fills initialContacts and later runs leave the snapshot alone.
     */
    private static boolean loaded = false;

    private void startLoading() {
        // The phone's contacts are read once READ_CONTACTS is granted; onRequestPermissionsResult
        // loads them then.
        if (!CommonUtil.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // The checkbox picks the mode: checked groups contacts by provider group, unchecked by
        // name section.
        if (sortCheckBox.isChecked()) {
            new ContactListTask().execute("SORT_BY_GROUP_NAME");
        } else {
            new ContactListTask().execute("SORT_BY_ALPHANUMERIC");
        }
    }


    private void clearSearch() {
        searchInput.setText(null);
        searchKeyword = "";
    }

    /**
     * Shows the soft keyboard for view with SHOW_FORCED, or hides it through the view's window
     * token. Hiding needs a non-null view, and any failure is ignored.
     */
    private void setKeyboardVisible(Context context, View view, boolean isShow) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The listener only reacts to backButton, the view onCreate attaches it to.
                if (view == backButton) {
                    onBackPressed();
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * As MessageSendActivity sends to contacts: the grab's text goes by SMS, through the server, to
     * each checked number.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getCheckedList is a map of the user's selections; with none, the user gets a message
            // and no request is made.
            if (adapter.getCheckedList().isEmpty()) {
                Toast.makeText(context, getString(R.string.msg_info_community_no_contact), Toast.LENGTH_SHORT).show();
            } else {
                new ShareTask().execute();
            }
        }
    };

    private TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // 검색의 완료를 누를 경우(데이터를 호출)
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    CommonUtil.toggleSoftKeyboard(context, textView, false);

                    // Trimmed so surrounding spaces do not become part of the LIKE prefix;
                    // startLoading then reloads in whichever mode the checkbox selects.
                    searchKeyword = searchInput.getText().toString().trim();
                    startLoading();
                } catch (Exception e) {
                }
            }
            return true;
        }
    };


    /**
     * Builds the group-mode list from the provider's non-deleted groups in localized title order,
     * each holding its members' mobile numbers from loadContactsForGroup. The list ends with a
     * catch-all group of whatever is left in allContacts. Each placed number is removed from
     * allContacts, and seenNumbers lets a number enter only the first group that reaches it, so
     * the last group holds the remaining contacts no group took. An exception ends the scan and
     * returns what was built so far.
     */
    private ArrayList<ContactGroup> loadContactGroups() {
        ArrayList<ContactGroup> groupList = new ArrayList<ContactGroup>();
        try {
            Uri queryUri = ContactsContract.Groups.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.Groups._ID,
                    ContactsContract.Groups.TITLE,
                    ContactsContract.Groups.ACCOUNT_NAME,
                    ContactsContract.Groups.ACCOUNT_TYPE,
                    ContactsContract.Groups.DELETED,
                    ContactsContract.Groups.GROUP_VISIBLE
            };
            // Keeps only rows not marked deleted, sorted by title with the device's locale
            // collation.
            String selection = ContactsContract.Groups.DELETED + " = 0 ";
            String sortOrder = ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC ";
            Cursor cursor = context.getContentResolver().query(
                    queryUri,
                    projection,
                    selection,
                    null, sortOrder);
            while (cursor.moveToNext()) {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.mId = cursor.getLong(cursor
                        .getColumnIndex(ContactsContract.Groups._ID));
                contactGroup.mTitle = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups.TITLE));
                contactGroup.mAccountName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                contactGroup.mAccountType = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
                contactGroup.mIsDeleted = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.Groups.DELETED));
                contactGroup.mIsGroupVisible = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE));
                // Members are loaded before the merge decision. Their numbers are therefore
                // already in seenNumbers and gone from allContacts even when this group merges
                // into an earlier one.
                contactGroup.mContactList = loadContactsForGroup(contactGroup.mId);
                // A title seen before, such as the same group name under two accounts, adds its
                // members to the first entry. This row's own id, account and flags are dropped.
                if (groupIndexByTitle.containsKey(contactGroup.mTitle)) {
                    int groupIndex = groupIndexByTitle.get(contactGroup.mTitle);
                    groupList.get(groupIndex).mContactList.addAll(contactGroup.mContactList);
                } else {
                    groupList.add(contactGroup);
                    // Records the index the group was just added at, size minus one; for example 0
                    // for the first group.
                    groupIndexByTitle.put(contactGroup.mTitle, (groupList.size() - 1));
                }
            }
            cursor.close();
            //미지정 항목 추가. 전체 갯수 돌려 표시하기 위해
            ContactGroup group = new ContactGroup();
            // Id 0 and the last index label mark the unassigned group. It is added after the
            // cursor loop, so allContacts has already lost every grouped number.
            group.mId = 0L;
            group.mTitle = indexLabels[indexLabels.length - 1];
            group.mContactList = new ArrayList<Contact>();
            // values() yields the remaining contacts in HashMap order, not sorted by name.
            group.mContactList.addAll(allContacts.values());
            groupList.add(group);
        } catch (Exception e) {
        }
        return groupList;
    }


    /***
     * 그룹으로 지정한 연락처 목록을 읽어온다.
     * @param groupRowId
     * @return
     */
    private ArrayList<Contact> loadContactsForGroup(final Long groupRowId) {
        // For each member contact id from the group-membership data rows, queries that contact's
        // mobile phone rows, narrowed by searchKeyword when one is set. It keeps each row that has
        // a known prefix and a number not yet seen in this load.
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        try {
            Uri queryUri = ContactsContract.Data.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
            String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupRowId;

            Cursor groupCursor = context.getContentResolver()
                    .query(queryUri, projection, selection, null, null);
            while (groupCursor.moveToNext()) {
                String contactId = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));

                queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE};
                // The contact id is bound as an argument; TYPE_MOBILE limits the rows to numbers
                // stored as mobile.
                selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                String[] args = new String[]{contactId};
                if (searchKeyword != null && !searchKeyword.isEmpty()) {
                    selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                            + " AND ( " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? )";
                    // Appending % turns LIKE into a prefix match on both name and number; for
                    // example, keyword 010 keeps a number stored as 010-1234-5678.
                    args = new String[]{contactId, searchKeyword + "%", searchKeyword + "%"};
                }

                String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC ";

                final Cursor phoneCursor = context.getContentResolver()
                        .query(queryUri, projection, selection, args, sortOrder);

                while (phoneCursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.mNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // prefix 허용된 번호가 아니면 추가하지 않는다
                    if (!hasKnownPrefix(contact.mNumber)) {
                        continue;
                    }

                    // Dashes are removed only after the prefix test, so a stored 010-1234-5678
                    // passes on 010 and is kept as 01012345678. That stripped form is the key in
                    // seenNumbers and allContacts.
                    contact.mNumber = contact.mNumber.replace("-", "");

                    //별도 번호가 지정된 단말기에서 동일 번호를 2줄 이상 가져오는 경우는 ID가 각각 존재하기 때문에 이를 필터링하기 위해
                    if (seenNumbers.containsKey(contact.mNumber)) {
                        continue;
                    }

                    // The value is whatever mDisplayName holds before it is set below; only the
                    // key is ever checked.
                    seenNumbers.put(contact.mNumber, contact.mDisplayName);
                    // Group contacts carry the provider group id and are typed mobile, matching
                    // the query filter.
                    contact.mGroupId = groupRowId;
                    contact.mId = contactId;
                    contact.mDisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contact.mType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    contactList.add(contact);

                    // Taking the number out of allContacts keeps it out of the unassigned group.
                    if (allContacts.containsKey(contact.mNumber)) {
                        allContacts.remove(contact.mNumber);
                    }
                }
                phoneCursor.close();
            }
            groupCursor.close();
        } catch (Exception e) {
        }
        return contactList;
    }


    /***
     * 전체 연락처를 가져와 그룹에 매칭한다.
     */
    private void loadAllContacts() {
        // Reads every mobile phone row sorted by localized name, narrowed by searchKeyword when
        // one is set. Each number that passes the prefix and duplicate checks goes into the
        // section whose label its name matches first, or into the last section. initGroups must
        // have built the sections and allContacts first.
        try {
            Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            String selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            String[] selectionArgs = null;
            if (searchKeyword != null && !searchKeyword.isEmpty()) {
                selection = ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        + " AND ( " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? )";
                selectionArgs = new String[]{searchKeyword + "%", searchKeyword + "%"};
            }
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            Cursor cursor = context.getContentResolver()
                    .query(queryUri, projection, selection, selectionArgs, sortOrder);
            // When query returns null, nothing is added and loaded stays unchanged.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.mNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // prefix 허용된 번호가 아니면 추가하지 않는다
                    if (!hasKnownPrefix(contact.mNumber)) {
                        continue;
                    }

                    // Stripped after the prefix test, as in loadContactsForGroup, so both paths
                    // key numbers the same way.
                    contact.mNumber = contact.mNumber.replace("-", "");
                    //별도 번호가 지정된 단말기에서 동일 번호를 2줄 이상 가져오는 경우는 ID가 각각 존재하기 때문에 이를 필터링하기 위해
                    if (seenNumbers.containsKey(contact.mNumber)) {
                        continue;
                    }

                    seenNumbers.put(contact.mNumber, contact.mDisplayName);
                    contact.mType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contact.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    contact.mDisplayName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    // 이름의 첫 글자(초성)로 섹션을 찾는다
                    boolean matched = false;
                    // Labels are tried in order and the first match wins; the loop includes the
                    // last label too.
                    for (int i = 0; i < indexLabels.length; i++) {
                        String expression;
                        // Builds an anchored pattern such as "^ㄱ", which a name whose first
                        // syllable begins with that consonant matches; a name that matches no
                        // label falls to the last section.
                        expression = "^" + String.format("%s", indexLabels[i]);
                        if (CommonUtil.isMatch(contact.mDisplayName, expression)) {
                            contactGroups.get(i).mContactList.add(contact);
                            matched = true;
                            break;
                        }
                    }

                    if (!matched) {
                        // With fifteen labels this is index 14.
                        int sectionIndex = contactGroups.size() - 1;
                        contactGroups.get(sectionIndex).mContactList.add(contact);
                    }

                    if (!allContacts.containsKey(contact.mNumber)) {
                        allContacts.put(contact.mNumber, contact);
                    }

                    //처음 한번 불러지면 검색시 데이터가 없기 때문에 검색을 할때는 받아놓는다
                    if (!loaded) {
                        if(!initialContacts.containsKey(contact.mNumber)){
                            initialContacts.put(contact.mNumber, contact);
                        }
                    }
                }
                cursor.close();
                // Set only after the whole cursor is read, so every row of this first run reaches
                // initialContacts.
                if(!loaded){
                    loaded = true;
                }
            }
        } catch (Exception e) {
        }
    }


    /***
     * 프로필 사진을 불러온다
     * @param contactId
     * @return
     */
    private Bitmap loadContactPhoto(String contactId) {
        // Any exception, such as one from a non-numeric contact id, leaves the result null.
        Bitmap photo = null;
        try {
            final Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            ContentResolver contentResolver = context.getContentResolver();
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, photoUri);
            photo = BitmapFactory.decodeStream(photoDataStream);
        } catch (Exception e) {
        }
        return photo;
    }


    /***
     * 해당 연락쳐의 전화번호 부를을 가져온다
     * @param id
     */
    private void queryPhonesByContact(final String id) {
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_ID};

        try {
            // managedQuery ties the cursor to this activity's lifecycle. The reads below go by
            // column position, so index 0 is TYPE and 1 is NUMBER, following the projection order.
            Cursor cursor = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

            while (cursor.moveToNext()) {
                String phoneType = cursor.getString(0);
                String phone = cursor.getString(1);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Recreates the fifteen empty sections, ids 0 to 14 in indexLabels order, and a fresh
     * allContacts, so each consonant load starts from nothing rather than adding to the previous
     * list.
     */
    private void initGroups() {
        try {
            contactGroups = new ArrayList<>();
            allContacts = new HashMap<>();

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

    /**
     * Resets allContacts to the initialContacts snapshot. With a search keyword, it keeps only
     * entries whose display name or number CommonUtil.isMatch accepts against the keyword. Removal
     * goes through the iterator, because removing from the map inside the loop would throw
     * ConcurrentModificationException. allContacts must already exist, as initGroups creates it.
     */
    private void restoreAndFilterContacts(){
        try{
            allContacts.clear();
            allContacts.putAll(initialContacts);

            if(searchKeyword != null && !searchKeyword.isEmpty()){
                Iterator<String> iterator = allContacts.keySet().iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    if(!CommonUtil.isMatch(allContacts.get(key).mDisplayName, searchKeyword) && !CommonUtil.isMatch(key, searchKeyword)){
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e){
        }

    }


    /**
     * onPreExecute rebuilds these on the UI thread before each load. The six accepted prefixes
     * cover 010 and 011 in plain, 82 and +82 forms. The two per-load maps start empty, so
     * de-duplication and title merging never carry over between loads.
     */
    private void initMaps(){
        try{
            phonePrefixes = new HashMap<>();

            phonePrefixes.put("010", "010");
            phonePrefixes.put("8210", "8210");
            phonePrefixes.put("+8210", "+8210");

            phonePrefixes.put("011", "011");
            phonePrefixes.put("8211", "8211");
            phonePrefixes.put("+8211", "+8211");

            groupIndexByTitle = new HashMap<>();
            seenNumbers = new HashMap<>();
        } catch (Exception e){
        }
    }


    /**
     * Returns true on the first prefix the raw number starts with; for example, +8210... matches
     * +8210 and 8210... matches 8210. Null, empty, or any other start such as 02 gives false.
     */
    private boolean hasKnownPrefix(String number) {
        boolean result = false;
        try {
            if (number != null && !number.isEmpty()) {
                for (String prefix : phonePrefixes.keySet()) {
                    if (number.startsWith(prefix)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; on grant, the load runs in whichever mode the
        // checkbox selects.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLoading();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_contact_list);

            contactListView = findViewById(R.id.contact_list);
            loadingSpinner = findViewById(R.id.loading_spinner);

            backButton = findViewById(R.id.btn_go_back);
            shareButton = findViewById(R.id.btn_share);
            searchInput = findViewById(R.id.edit_search_keyword);
            sortCheckBox = findViewById(R.id.checkbox_orderby);

            backButton.setOnClickListener(backClickListener);
            shareButton.setOnClickListener(shareClickListener);
            searchInput.setOnEditorActionListener(searchEditorListener);

            // Set before any load starts; every provider query reaches the content resolver
            // through it.
            context = this;
            searchKeyword = null;
            loaded = false;
            initialContacts = new HashMap<>();

            Intent intent = getIntent();
            if (intent != null) {
                shareSubject = intent.getStringExtra("SHARE_SUBJECT");
                shareContent = intent.getStringExtra("SHARE_CONTENT");
                shareImageUrl = intent.getStringExtra("SHARE_IMG_URL");
            } else {
                shareSubject = "";
                shareContent = "";
                shareImageUrl = "";
            }

            adapter = new ContactAdapter(this);
            contactListView.setAdapter(adapter);

            contactListView
                    .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                        @Override
                        public void onGroupCollapse(int groupPosition) {
                        }
                    });

            contactListView
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                        }
                    });

            // Switching modes clears the search first, so the new mode loads without a keyword.
            sortCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                    clearSearch();
                    startLoading();
                }
            });

            startLoading();
        } catch (Exception e) {
        }
    }


    /**
     * Sends the shared content to the checked numbers in one request, with the share button
     * disabled while it runs.
     */
    public class ShareTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
            shareButton.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("description", shareContent));
            nameValuePairs.add(new BasicNameValuePair("type", "sms"));
            // Adds one sms pair per key of the adapter's checked map, all under the same name, so
            // the recipients go out as a repeated parameter.
            for (String smsNo : adapter.getCheckedList().keySet()) {
                nameValuePairs.add(new BasicNameValuePair("sms", smsNo));
            }
            // Runs off the main thread; the returned index decides the outcome in onPostExecute.
            return new MessageApi().addNewUserMessage(nameValuePairs);
        }

        @Override
        protected void onPostExecute(Integer result) {
            shareButton.setEnabled(true);
            loadingSpinner.setVisibility(View.INVISIBLE);
            // A new message's index (non-zero) counts as sent, as in MessageSendActivity.
            Toast.makeText(context, getString(result != 0 ? R.string.msg_info_grab_share_done : R.string.msg_info_grab_share_failed), Toast.LENGTH_SHORT).show();
            // Only a successful send closes the screen; on failure the selection stays for another
            // try.
            if (result != 0) {
                finish();
            }
        }
    }

    /**
     * Loads contacts in the mode named by params[0]: SORT_BY_GROUP_NAME, compared ignoring case,
     * selects provider groups, and any other value selects the name sections.
     */
    public class ContactListTask extends AsyncTask<String, Integer, String> {
        private final String tag = "ContactListTask";

        @Override
        protected String doInBackground(String... params) {
            try {
                String cmd = params[0];
                if (cmd != null && cmd.equalsIgnoreCase("SORT_BY_GROUP_NAME")) {
                    // The snapshot is restored before the groups are read, because
                    // loadContactGroups removes grouped numbers from allContacts and builds its
                    // last group from what is left.
                    restoreAndFilterContacts();
                    contactGroups = loadContactGroups();
                } else {
                    // The sections must exist before loadAllContacts, which adds contacts to them
                    // by index.
                    initGroups();
                    loadAllContacts();
                }
            } catch (Exception e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or empty list leaves the adapter as it was. The consonant path yields
                // fifteen sections, so it refreshes even when every section is empty.
                if (contactGroups != null && !contactGroups.isEmpty()) {
                    adapter.setContactGroupList(contactGroups);
                    adapter.notifyDataSetChanged();
                }

                // The controls are re-enabled whether or not the list changed.
                backButton.setEnabled(true);
                sortCheckBox.setEnabled(true);
                searchInput.setEnabled(true);
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                loadingSpinner.setVisibility(View.VISIBLE);
                backButton.setEnabled(false);
                // The checkbox and the search field are disabled while loading so a toggle or a
                // search cannot start a second task over the same shared fields.
                sortCheckBox.setEnabled(false);
                searchInput.setEnabled(false);
                // The maps are reset here on the UI thread, before doInBackground reads them.
                initMaps();
            } catch (Exception e) {
            }
        }
    }
}
