/*
 * Lets the user pick recipients among friends, groups or phone contacts on three tabs and send
 * them one text message. Intent extras choose the starting tab and may pre-check one target.
 * Friends and groups load through AsyncTasks in pages of 20, and scrolling to the end loads the
 * next page. Contacts load all at once, and only with READ_CONTACTS. The load tasks share
 * isLoading, isLoadingMore, currentPage and the footer's enabled flag with the search and scroll
 * listeners, which check them before starting another load. Sending checks the checked targets and
 * the text, then posts them through the API call for the current targetType and closes with
 * RESULT_OK when that succeeds.
 */
package com.quaronix.wepware;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.adapter.ContactAdapter;
import com.quaronix.wepware.adapter.FriendAdapter;
import com.quaronix.wepware.adapter.GroupListAdapter;
import com.quaronix.wepware.api.GroupApi;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.ContactManager;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Contact;
import com.quaronix.wepware.model.ContactGroup;
import com.quaronix.wepware.model.Group;
import com.quaronix.wepware.model.UserProfile;
import com.quaronix.wepware.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The inner AsyncTasks are non-static inner classes that read and write this activity's fields
 * directly: the loading flags, targetType, keyword and the adapters' checked maps.
 */
public class MessageSendActivity extends AppCompatActivity {

    private final String TAG = "MessageSendActivity";

    private Context context = null;
    private ExpandableListView contactList = null;
    private TextInputEditText searchEdit = null;
    private MaterialButton sendButton = null;
    private MaterialButton backButton = null;
    private TextInputEditText messageEdit = null;
    private ViewGroup footerView = null;
    private ListView targetList = null;
    private CustomTextView emptyView = null;
    private ProgressBar loadingSpinner = null;

    /**
     * Holds one of the AppConfig MESSAGE_SEND_TO values. It decides which list is shown, whose
     * checked map counts as the selection, and which API call and parameter names a send uses. The
     * two group values act alike, except that the value is sent as the group request's action.
     */
    private String targetType = null;
    private String targetId = null;
    private String targetName = null;
    /**
     * Filter sent with every friend, group and contact load. It holds the trimmed search text, is
     * cleared on a tab switch, or is preset by restoreTarget.
     */
    private String keyword = null;

    private static boolean sIsInitialized = false;
    /**
     * True only for loads started by scrolling, so onPreExecute doesn't show the spinner again
     * after scrollListener already showed it. Every finished friend load resets it, and so does
     * every group load that reaches its end.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by friend and group loads from onPreExecute until onPostExecute finishes. While it is
     * set, the search action and scrollListener start nothing. Contact loads never touch it.
     */
    private boolean isLoading = false;
    /**
     * Stays false for all of onCreate, so tabListener ignores the tab selections made there by
     * setup and by restoreTarget.
     */
    private boolean isReady = false;
    /**
     * Last page loaded successfully. Scrolling requests currentPage + 1, so after page 2 arrives
     * the next request is page 3.
     */
    private int currentPage = 0;

    private HashMap<String, Integer> positionMap = null;
    private HashMap<String, Contact> groupItemCache = null;
    private HashMap<String, Contact> friendItemCache = null;
    private HashMap<String, String> restoredTargets = null;
    private HashMap<String, String> selectedNames = null;

    private TabLayout tabLayout = null;
    private PeopleApi friendApi = null;
    private GroupApi groupApi = null;
    private MessageApi messageApi = null;

    private FriendAdapter friendAdapter = null;
    private GroupListAdapter groupAdapter = null;
    private ContactAdapter contactAdapter = null;

    private ArrayList<ContactGroup> contactGroups = null;

    private static final String[] keyLabels = {"ㄱ","ㄴ","ㄷ","ㄹ","ㅁ","ㅂ","ㅅ","ㅇ","ㅈ","ㅊ","ㅋ","ㅌ","ㅍ","ㅎ","미지정"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_message_send);

            tabLayout = findViewById(R.id.tabLayout);
            searchEdit = findViewById(R.id.edit_search_keyword);
            targetList = findViewById(R.id.message_send_target_list);
            contactList = findViewById(R.id.message_send_contact_list);
            messageEdit = findViewById(R.id.edit_new_message);
            sendButton = findViewById(R.id.btn_send);
            backButton = findViewById(R.id.btn_go_back);

            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent so it can later be handed to targetList as its empty view.
            // The friend and group tasks both reuse it and set their own text.
            emptyView = (CustomTextView) inflater.inflate(R.layout.no_data_view, null, false);
            footerView = (ViewGroup) inflater.inflate(R.layout.spinner_footer, null);
            // One spinner shared by all four tasks. Each task shows it when it starts and hides it
            // when it ends.
            loadingSpinner = findViewById(R.id.loading_spinner);

            context = MessageSendActivity.this;
            isLoadingMore = false;
            isLoading = false;
            isReady = false;
            // Starts at 1 to match the first load made below.
            currentPage = 1;
            keyword = "";
            sIsInitialized = false;
            groupItemCache = new HashMap<>();

            // MESSAGE_SEND_TO is required. targetType is compared without a null check in
            // restoreTarget and below, and any exception skips the rest of onCreate.
            Intent intent = getIntent();
            targetType = intent.getStringExtra("MESSAGE_SEND_TO");
            // TARGET_ID and TARGET_NAME are optional. restoreTarget uses them to pre-check one
            // friend or group.
            targetId = intent.getStringExtra("TARGET_ID");
            targetName = intent.getStringExtra("TARGET_NAME");

            friendApi = new PeopleApi();
            groupApi = new GroupApi();
            messageApi = new MessageApi();

            tabLayout.addOnTabSelectedListener(tabListener);
            sendButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            searchEdit.setOnEditorActionListener(editorActionListener);
            searchEdit.setHint(R.string.label_search_friend_keyword_hint);
            targetList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            targetList.setOnScrollListener(scrollListener);
            // Added before any adapter is set, because ListView before API 19 rejects
            // addFooterView after setAdapter. The footer's enabled flag also serves as the "more
            // pages" marker that scrollListener reads.
            targetList.addFooterView(footerView);

            friendAdapter = new FriendAdapter(context, R.layout.share_friend_item);
            groupAdapter = new GroupListAdapter(context);
            contactAdapter = new ContactAdapter(context);

            // Runs while isReady is false, so its tab selection loads nothing. It only seeds
            // keyword and a checked map before the first load below.
            restoreTarget();

            contactList.setAdapter(contactAdapter);

            contactList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                public void onGroupCollapse(int groupPosition) {

                }
            });

            contactList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                }
            });

            // Either group value opens tab 1. Contact opens tab 2. Any other value opens tab 0 and
            // is rewritten to FRIEND, so later comparisons only meet known values. For example,
            // TARGET_ID "42" with the friend type requests page 1 with keyword 42, and 42 is
            // already checked.
            if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {
                tabLayout.getTabAt(1).select();
                targetList.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.INVISIBLE);
                targetList.setAdapter(groupAdapter);
                loadGroupList(1);
            } else {
                if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_CONTACT)) {
                    tabLayout.getTabAt(2).select();
                    targetList.setVisibility(View.INVISIBLE);
                    contactList.setVisibility(View.VISIBLE);
                    loadContactList();
                } else {
                    tabLayout.getTabAt(0).select();
                    targetType = AppConfig.MESSAGE_SEND_TO_FRIEND;
                    targetList.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.INVISIBLE);
                    targetList.setAdapter(friendAdapter);
                    loadFriendList(1);
                }
            }
            // From here on, tab changes trigger reloads; the tab selected above has loaded once.
            isReady = true;
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only after onCreate has set isReady, so tab selections made during setup do not
     * clear the keyword or start a load here. Each switch clears the keyword and reloads page 1
     * for the new tab.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (isReady) {
                // The keyword is cleared before the load, so the new tab's first page is requested
                // without a filter.
                keyword = "";
                searchEdit.setText("");
                switch (tab.getPosition()) {
                    case 1:
                        // The group tab always sets USER_GROUP. A screen opened with OPEN_GROUP
                        // therefore requests user groups once the user leaves the tab and comes
                        // back to it.
                        targetType = AppConfig.MESSAGE_SEND_TO_USER_GROUP;
                        searchEdit.setHint(R.string.label_search_group_keyword_hint);
                        targetList.setVisibility(View.VISIBLE);
                        contactList.setVisibility(View.INVISIBLE);
                        targetList.setAdapter(groupAdapter);
                        loadGroupList(1);
                        break;
                    case 2:
                        targetType = AppConfig.MESSAGE_SEND_TO_CONTACT;
                        searchEdit.setHint(R.string.label_search_contact_keyword_hint);
                        targetList.setVisibility(View.INVISIBLE);
                        contactList.setVisibility(View.VISIBLE);
                        loadContactList();
                        break;
                    default:
                        targetType = AppConfig.MESSAGE_SEND_TO_FRIEND;
                        searchEdit.setHint(R.string.label_search_friend_keyword_hint);
                        targetList.setVisibility(View.VISIBLE);
                        contactList.setVisibility(View.INVISIBLE);
                        targetList.setAdapter(friendAdapter);
                        loadFriendList(1);
                        break;
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Pre-checks the target passed in the intent. It sets the search keyword so the first load
     * requests that target: the id for a friend, the name for a group. A contact type, or an empty
     * or missing TARGET_ID, restores nothing.
     */
    private void restoreTarget() {
        try {
            HashMap<String, String> targetCache = null;
            if (targetId != null && !targetId.isEmpty()) {
                if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_FRIEND)) {
                    tabLayout.getTabAt(0).select();
                    keyword = targetId;
                    searchEdit.setText(keyword);
                    targetCache = friendAdapter.getCheckedList();
                } else {
                    if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {
                        tabLayout.getTabAt(1).select();
                        keyword = targetName;
                        searchEdit.setText(keyword);
                        targetCache = groupAdapter.getCheckedList();
                    }
                }
                if (targetCache != null) {
                    // The value is null because clickListener and SendMessageTask read only the
                    // keys of the checked map.
                    targetCache.put(targetId, null);
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadContactList() {
        // The phone's contacts are read once READ_CONTACTS is granted; onRequestPermissionsResult
        // loads them then.
        if (!CommonUtil.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // The argument is only passed through. doInBackground returns it, and onPostExecute
        // ignores it.
        new LoadContactListTask().execute("SORT_BY_ALPHANUMERIC");
    }

    private void sendMessage() {
        // There is one fixed parameter. SendMessageTask takes the target type, the selection and
        // the text from the activity, not from params.
        final String[] params = new String[1];
        params[0] = "SEND_MESSAGE";
        new SendMessageTask().execute(params);
    }

    public void loadFriendList(int page) {
        // Requests 20 items per page. The footer check in onPostExecute keeps paging enabled only
        // after a full page of 20; 10, 15 or 0 disable it.
        final String[] params = {Integer.toString(page), Integer.toString(20), keyword};
        new LoadFriendListTask().execute(params);
    }

    public void loadGroupList(int page) {
        // targetType goes first because LoadGroupListTask sends it as the request's action, which
        // is what tells open groups from user groups.
        final String[] params = {targetType, Integer.toString(page), Integer.toString(20), keyword};
        new LoadGroupListTask().execute(params);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action starts a load, yet true is returned for every action, so the
            // keyboard's other actions are consumed too. A search pressed during a load is dropped
            // and keyword is not updated, so the user must press search again.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    CommonUtil.toggleSoftKeyboard(context, v, false);
                    if (!isLoading) {
                        keyword = searchEdit.getText().toString().trim();
                        // Each search reloads page 1 of the current tab, so the results replace
                        // the list instead of being added to it.
                        if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {
                            loadGroupList(1);
                        } else {
                            if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_CONTACT)) {
                                loadContactList();
                            } else {
                                loadFriendList(1);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The checks run in order: something checked in the current tab's adapter, at most
                // one group, then non-empty trimmed text. Each failed check shows its own toast
                // and nothing is sent. For example, with two groups checked and no text, only the
                // group-limit toast appears.
                if (v == sendButton) {
                    int totalItems = 0;
                    String noTargetSelectedMsg;
                    CommonUtil.toggleSoftKeyboard(context, messageEdit, false);
                    if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_FRIEND)) {
                        totalItems = friendAdapter.getCheckedList().size();
                        noTargetSelectedMsg = getString(R.string.msg_info_community_no_friends);
                    } else {
                        if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {
                            totalItems = groupAdapter.getCheckedList().size();
                            noTargetSelectedMsg = getString(R.string.msg_info_community_no_groups);
                        } else {
                            if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_CONTACT)) {
                                totalItems = contactAdapter.getCheckedList().size();
                                noTargetSelectedMsg = getString(R.string.msg_info_community_no_contact);
                            } else {
                                // A targetType outside the three kinds ends the click without any
                                // toast.
                                return;
                            }
                        }
                    }

                    if (totalItems > 0) {
                        // A group message goes to exactly one group, so 2 or more checked groups
                        // are refused. Friends and contacts have no cap.
                        if ((targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) && totalItems >= 2) {
                            Toast.makeText(context, getString(R.string.msg_info_group_message_send_limit), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (messageEdit.getText().toString().trim().isEmpty()) {
                            Toast.makeText(context, getString(R.string.msg_info_new_message_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendMessage();
                        return;
                    }
                    // Reached only when nothing is checked. The toast wording follows the current
                    // tab.
                    Toast.makeText(context, noTargetSelectedMsg, Toast.LENGTH_SHORT).show();
                } else {
                    if (v == backButton) {
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private ScrollSpeedListener scrollListener = new ScrollSpeedListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int nextPage;
            // Fires when the last row is in view. For example, 20 friends plus the footer make
            // totalItemCount 21; with 8 rows visible, any firstVisibleItem of 13 or more triggers
            // a load. The last condition skips lists that fit on one screen, so a short list that
            // is fully visible asks for no extra page.
            if (firstVisibleItem >= totalItemCount - visibleItemCount
               && totalItemCount != 0
               && totalItemCount - visibleItemCount > 0) {
                try {
                    // onScroll fires again and again while the user scrolls. execute runs
                    // onPreExecute at once and sets isLoading, and a partial page disables the
                    // footer, so each page is requested only once.
                    if (!isLoading && footerView.isEnabled()) {
                        loadingSpinner.setVisibility(View.VISIBLE);
                        isLoadingMore = true;
                        nextPage = currentPage + 1;
                        // There is no contact branch: contacts arrive in a single load without
                        // paging.
                        if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_FRIEND)) {
                            loadFriendList(nextPage);
                        } else {
                            if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {
                                loadGroupList(nextPage);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };


    /**
     * Loads one page of friends from the parameters page, limit and keyword. Page 1 replaces the
     * adapter's rows, and later pages are added after them.
     */
    public class LoadFriendListTask extends AsyncTask<String, String, String> {

        private final String TAG = "LoadFriendListTask";
        private ArrayList<UserProfile> friendItems = null;
        private boolean isFirstPage = false;

        @Override
        protected void onPreExecute() {
            try {
                isLoading = true;
                if (!isLoadingMore) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String page = params[0];
            try {
                // Only the keyword needs URL encoding, since page and limit are digits. For
                // example, page 2 with keyword "blue sky" gives page=2&limit=20&keyword=blue+sky.
                String requestData = String.format("page=%s&limit=%s&keyword=%s", params[0], params[1], URLEncoder.encode(params[2]));
                friendItems = friendApi.getFriendList(requestData);
                // If the request throws, friendItems stays null and onPostExecute takes its
                // failure branch.
                isFirstPage = Integer.parseInt(page) == 1;
            } catch (Exception e) {
            }
            // The page string is returned even on failure. currentPage changes only on the success
            // path.
            return page;
        }

        @Override
        protected void onPostExecute(String page) {
            try {
                // A page that could not be loaded is told; the rows shown and the page stay.
                if (friendItems == null) {
                    Toast.makeText(context, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    isLoadingMore = false;
                    loadingSpinner.setVisibility(View.GONE);
                    return;
                }

                if (isFirstPage) {
                    friendAdapter.setFriendItemList(friendItems);
                } else {
                    friendAdapter.addFriendItemList(friendItems);
                }

                // The text is set each time because the group task uses the same empty view. The
                // view is attached to targetList only once.
                if (friendAdapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText(getString(R.string.msg_info_community_no_friends));
                    emptyView.setVisibility(View.VISIBLE);
                    if (targetList.getEmptyView() == null) {
                        targetList.setEmptyView(emptyView);
                    }
                }

                // a partial page means there is nothing more to load
                if (friendItems.size() < 20) {
                    footerView.setEnabled(false);
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setEnabled(true);
                    footerView.setVisibility(View.VISIBLE);
                }

                friendAdapter.notifyDataSetChanged();
                // Set after the rows are in place, so the next scroll requests this page plus one.
                currentPage = Integer.parseInt(page);

                isLoading = false;
                isLoadingMore = false;
                loadingSpinner.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Works like the friend task, but its parameters start with the action (targetType), and the
     * request also carries order=messages.
     */
    public class LoadGroupListTask extends AsyncTask<String,String,String> {

        private final String TAG = "LoadGroupListTask";
        private ArrayList<Group> groupItems = null;
        private boolean isFirstPage = false;

        @Override
        protected void onPreExecute() {
            try {
                isLoading = true;
                if (!isLoadingMore) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String requestAction = params[0];
            String page = params[1];
            String limit = params[2];
            // Encoded before the try, so the request string gets the encoded keyword.
            String keyword = URLEncoder.encode(params[3]);
            try {
                String requestData = String.format("action=%s&order=messages&page=%s&limit=%s&keyword=%s", requestAction, page, limit, keyword);
                groupItems = groupApi.getGroupList(requestData);
                isFirstPage = Integer.parseInt(page) == 1;
            } catch (Exception e) {
            }
            return page;
        }

        @Override
        protected void onPostExecute(String page) {
            try {
                if (isFirstPage) {
                    groupAdapter.setGroupItemList(groupItems);
                } else {
                    groupAdapter.addGroupItemList(groupItems);
                }

                if (targetList.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText(getString(R.string.msg_info_community_no_groups));
                    emptyView.setVisibility(View.VISIBLE);
                    if (targetList.getEmptyView() == null) {
                        targetList.setEmptyView(emptyView);
                    }
                }

                // a partial page means there is nothing more to load
                if (groupItems.size() < 20) {
                    footerView.setEnabled(false);
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setEnabled(true);
                    footerView.setVisibility(View.VISIBLE);
                }

                groupAdapter.notifyDataSetChanged();

                // As with friends, currentPage records the page just shown, so scrolling continues
                // from it.
                currentPage = Integer.parseInt(page);

                isLoading = false;
                isLoadingMore = false;
                // All four tasks share this spinner, and each hides it when it ends.
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the contact list through ContactManager. The manager is created and its filtering map
     * set up on the UI thread, groups are filled with contacts matching keyword in the background,
     * and the grouped list is read back on the UI thread. The back button stays disabled the whole
     * time.
     */
    public class LoadContactListTask extends AsyncTask<String, Integer, String> {
        private final String TAG = "LoadContactListTask";
        private ContactManager contactLoader = null;

        @Override
        protected void onPreExecute() {
            try {
                loadingSpinner.setVisibility(View.VISIBLE);
                backButton.setEnabled(false);

                contactLoader = new ContactManager(context);
                contactLoader.initFilteringHashMap();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                contactLoader.initContactGroupList();
                contactLoader.getContactList(keyword);
            } catch (Exception e) {
            }
            return params[0];
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                ArrayList<ContactGroup> groupList = contactLoader.getContactGroupList();
                // A null or empty result leaves the adapter's earlier groups in place, so a
                // contact search with no matches keeps showing the previous list.
                if (groupList != null && !groupList.isEmpty()) {
                    contactAdapter.setContactGroupList(groupList);
                    contactAdapter.notifyDataSetChanged();
                }

                backButton.setEnabled(true);
                loadingSpinner.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    public class SendMessageTask  extends AsyncTask<String,Integer,Integer> {

        private String TAG = "SendMessageTask";
        private String message;

        protected void onPreExecute() {
            try {
                loadingSpinner.setVisibility(View.VISIBLE);
                // Disabled until onPostExecute, so a second tap cannot start a second send.
                sendButton.setEnabled(false);

                // Read on the UI thread because views must not be touched from doInBackground. It
                // is trimmed the same way as the check in clickListener.
                message = messageEdit.getText().toString().trim();
            } catch (Exception e) {
            }
        }

        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                // One description pair comes first, then one pair per recipient under a repeated
                // name. For example, friends 7 and 9 give description, id=7, id=9, in HashMap key
                // order rather than the order they were checked.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("description",message));

                if(targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_FRIEND)) {

                    HashMap<String, String> targetCache = friendAdapter.getCheckedList();
                    for (String id : targetCache.keySet()) {
                        nameValuePairs.add(new BasicNameValuePair("id", id));
                    }

                    result = messageApi.addNewUserMessage(nameValuePairs);
                } else {
                    if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_OPEN_GROUP) || targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_USER_GROUP)) {

                        HashMap<String, String> groupCache = groupAdapter.getCheckedList();
                        for (String id : groupCache.keySet()) {
                            nameValuePairs.add(new BasicNameValuePair("idx", id));
                        }

                        result = messageApi.addNewGroupMessage(nameValuePairs);
                    } else {
                        if (targetType.equalsIgnoreCase(AppConfig.MESSAGE_SEND_TO_CONTACT)) {
                            // Contact sends also use addNewUserMessage. They are marked type=sms
                            // and carry each checked phone number as an sms pair.
                            nameValuePairs.add(new BasicNameValuePair("type", "sms"));

                            HashMap<String, String> contactCache = contactAdapter.getCheckedList();
                            for (String smsNo : contactCache.keySet()) {
                                nameValuePairs.add(new BasicNameValuePair("sms", smsNo));
                            }

                            result = messageApi.addNewUserMessage(nameValuePairs);
                        } else {
                            // An unknown targetType returns 0, so onPostExecute reports the
                            // send as failed.
                            return 0;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // If anything throws, result stays 0, which onPostExecute reports as a failed send.
            return result;
        }
        protected void onPostExecute(Integer result) {
            try {
                sendButton.setEnabled(true);
                loadingSpinner.setVisibility(View.GONE);
                // A new message's index (any non-zero result) reports RESULT_OK to the caller and
                // closes the screen. A send that failed keeps the screen and its text, so the
                // user can send again.
                if (result != 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read. When it is granted, the contact list loads; on
        // denial nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContactList();
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the superclass. The back button routes here too, and because nothing
        // calls setResult on this path, the caller gets RESULT_CANCELED.
        super.onBackPressed();
    }

}
