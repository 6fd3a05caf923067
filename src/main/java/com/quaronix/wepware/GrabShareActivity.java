/*
 * Lets the user choose where to share one grab, named by the MEMO_IDX and CONTENT_TYPE extras. The
 * friend and group tabs each load up to 100 targets into one checkable ListView through
 * LoadTargetListTask, filtered by the search keyword. The contact tab fetches the grab with
 * LoadMemoTask and hands it on. shareType is the state they share: selectTab writes it, and
 * getCheckedTargets, the send check and ShareMemoTask read it to pick the adapter and the request
 * key. Send checks how many targets are checked, then ShareMemoTask posts the grab and its
 * recipients and closes the screen when the post succeeds.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.adapter.FriendAdapter;
import com.quaronix.wepware.adapter.GroupListAdapter;
import com.quaronix.wepware.api.GroupApi;
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.Group;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.model.UserProfile;
import com.quaronix.wepware.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one grab to checked friends or to one group through MemoApi.shareMemo, with tabs like
 * MessageSendActivity. The contact tab hands the grab to the contact list screen; Copy link puts
 * its permalink on the clipboard.
 */
public class GrabShareActivity extends AppCompatActivity {

    private final String TAG = "GrabShareActivity";

    private Context context = null;
    private TabLayout tabLayout = null;
    private TextInputEditText searchEdit = null;
    private ListView targetList = null;
    private CustomTextView emptyView = null;
    private MaterialButton sendButton = null;
    private MaterialButton backButton = null;
    private MaterialButton permalinkButton = null;
    private ProgressBar loadingSpinner = null;

    /**
     * Holds one of AppConfig's GRAB_SHARE_WITH_* values. It starts as the intent extra and is
     * rewritten by selectTab for the friend and group tabs, but never for the contact tab.
     */
    private String shareType = null;
    /**
     * Identifies the grab, together with contentType. Both go unchanged into getMemo's query and
     * into shareMemo's memoidx and memotype fields.
     */
    private String memoIdx = null;
    private String contentType = null;
    /**
     * Trimmed search text of the shown tab; every tab change sets it back to empty.
     */
    private String keyword = null;

    private PeopleApi friendApi = null;
    private GroupApi groupApi = null;
    private MemoApi memoApi = null;

    /**
     * Each adapter is created once and swapped into the single ListView by selectTab. Each keeps
     * its own checked map, which getCheckedTargets reads.
     */
    private FriendAdapter friendAdapter = null;
    private GroupListAdapter groupAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_grab_share);

            tabLayout = findViewById(R.id.tabLayout);
            searchEdit = findViewById(R.id.edit_search_keyword);
            targetList = findViewById(R.id.grab_share_target_list);
            emptyView = findViewById(R.id.no_data_view);
            sendButton = findViewById(R.id.btn_send);
            backButton = findViewById(R.id.btn_go_back);
            permalinkButton = findViewById(R.id.btn_copy_permalink);
            loadingSpinner = findViewById(R.id.loading_spinner);

            context = GrabShareActivity.this;
            keyword = "";

            Intent intent = getIntent();
            shareType = intent.getStringExtra("GRAB_SHARE_TYPE");
            memoIdx = intent.getStringExtra("MEMO_IDX");
            contentType = intent.getStringExtra("CONTENT_TYPE");

            friendApi = new PeopleApi();
            groupApi = new GroupApi();
            memoApi = new MemoApi();

            friendAdapter = new FriendAdapter(context, R.layout.share_friend_item);
            groupAdapter = new GroupListAdapter(context);

            sendButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            permalinkButton.setOnClickListener(clickListener);
            searchEdit.setOnEditorActionListener(editorActionListener);
            // The empty view shows whenever the current adapter has no rows. selectTab sets its
            // text for each tab.
            targetList.setEmptyView(emptyView);

            // GRAB_SHARE_TYPE selects the first tab; any other value shares with friends.
            int position = 0;
            if (AppConfig.GRAB_SHARE_WITH_GROUP.equals(shareType)) {
                position = 1;
            } else if (AppConfig.GRAB_SHARE_WITH_CONTACT.equals(shareType)) {
                position = 2;
            }
            // The tab is selected before the listener is attached, so this selection starts no
            // load. selectTab below then does the one load for the starting tab.
            tabLayout.getTabAt(position).select();
            tabLayout.addOnTabSelectedListener(tabListener);
            // For example, the group share type gives position 1, and selectTab(1) sets the group
            // hint and loads groups. The contact type gives position 2, which fetches the grab and
            // then leaves this screen.
            selectTab(position);
        } catch (Exception e) {
        }
    }

    /**
     * Only a new selection reloads. Reselecting the shown tab does nothing, so its keyword and
     * checks stay as they are.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Each tab starts with an empty keyword. Contacts leave this screen for the contact list with
     * the grab, which is loaded first.
     */
    private void selectTab(int position) {
        // Clearing both the field and the keyword makes the first load of a tab unfiltered, even
        // if text was typed in the other tab.
        keyword = "";
        searchEdit.setText("");
        switch (position) {
            case 1:
                shareType = AppConfig.GRAB_SHARE_WITH_GROUP;
                searchEdit.setHint(R.string.label_search_group_keyword_hint);
                emptyView.setText(R.string.msg_info_community_no_groups);
                targetList.setAdapter(groupAdapter);
                loadTargetList();
                break;
            case 2:
                // The contact tab keeps the previous shareType and adapter. LoadMemoTask with no
                // argument goes to the contact list and finishes this screen.
                new LoadMemoTask().execute();
                break;
            default:
                shareType = AppConfig.GRAB_SHARE_WITH_FRIEND;
                searchEdit.setHint(R.string.label_search_friend_keyword_hint);
                emptyView.setText(R.string.msg_info_community_no_friends);
                targetList.setAdapter(friendAdapter);
                loadTargetList();
                break;
        }
    }

    private void loadTargetList() {
        // shareType and keyword are passed as params 0 and 1, so the task uses their values as of
        // this call.
        new LoadTargetListTask().execute(shareType, keyword);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    CommonUtil.toggleSoftKeyboard(context, v, false);
                    // The keyword is stored so that it stays applied until the next tab change.
                    keyword = searchEdit.getText().toString().trim();
                    loadTargetList();
                } catch (Exception e) {
                }
            }
            // Returning true for every action, not only search, consumes it, so the default editor
            // handling never runs.
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v == sendButton) {
                    // toGroup picks both the empty message and the limit. For example, two checked
                    // groups give totalItems 2 and the limit toast; one group, or any number of
                    // friends, goes on to ShareMemoTask.
                    boolean toGroup = shareType.equals(AppConfig.GRAB_SHARE_WITH_GROUP);
                    int totalItems = getCheckedTargets().size();
                    if (totalItems == 0) {
                        Toast.makeText(context, getString(toGroup ? R.string.msg_info_community_no_groups : R.string.msg_info_community_no_friends), Toast.LENGTH_SHORT).show();
                    } else if (toGroup && totalItems >= 2) {
                        // A grab goes to one group at a time.
                        Toast.makeText(context, getString(R.string.msg_info_grab_share_group_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        new ShareMemoTask().execute();
                    }
                } else if (v == backButton) {
                    onBackPressed();
                } else if (v == permalinkButton) {
                    // Passing "PERMALINK" makes LoadMemoTask copy the link and keep this screen
                    // open instead of going to the contact list.
                    new LoadMemoTask().execute("PERMALINK");
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The checked map of the shown tab, keyed by user id or group index.
     */
    private HashMap<String, String> getCheckedTargets() {
        return shareType.equals(AppConfig.GRAB_SHARE_WITH_GROUP) ? groupAdapter.getCheckedList() : friendAdapter.getCheckedList();
    }

    /**
     * Fetches either friends or groups off the main thread and fills the matching adapter. The
     * spinner shows from onPreExecute until onPostExecute.
     */
    public class LoadTargetListTask extends AsyncTask<String, String, String> {

        private final String TAG = "LoadTargetListTask";
        /**
         * Only the list for params[0] is fetched, so the other field stays null and its adapter is
         * left untouched.
         */
        private ArrayList<UserProfile> friendItems = null;
        private ArrayList<Group> groupItems = null;

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // One page of up to 100 rows; the search narrows longer lists.
                String keyword = URLEncoder.encode(params[1]);
                if (params[0].equals(AppConfig.GRAB_SHARE_WITH_GROUP)) {
                    groupItems = groupApi.getGroupList(String.format("action=yourgroups&order=messages&page=1&limit=100&keyword=%s", keyword));
                } else {
                    friendItems = friendApi.getFriendList(String.format("page=1&limit=100&keyword=%s", keyword));
                }
            } catch (Exception e) {
            }
            // The returned type is not used to pick the list; onPostExecute decides by which field
            // is non-null.
            return params[0];
        }

        @Override
        protected void onPostExecute(String type) {
            try {
                // When the fetch throws or returns null, the field stays null and the adapter
                // keeps its previous rows.
                if (groupItems != null) {
                    groupAdapter.setGroupItemList(groupItems);
                    groupAdapter.notifyDataSetChanged();
                }
                if (friendItems != null) {
                    friendAdapter.setFriendItemList(friendItems);
                    friendAdapter.notifyDataSetChanged();
                }
                loadingSpinner.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the grab for the contact list screen, which needs its title, description, site URL and
     * image, then closes this screen; or, for "PERMALINK", copies its permalink to the clipboard.
     */
    public class LoadMemoTask extends AsyncTask<String, String, Post> {
        /**
         * Set in doInBackground from the first argument. The no-argument call from selectTab
         * leaves it false.
         */
        private boolean permalink;

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Post doInBackground(String... params) {
            permalink = params.length > 0 && "PERMALINK".equals(params[0]);
            // Queries the single grab by the idx and content type that came with the intent.
            return memoApi.getMemo(String.format("idx=%s&type=%s", memoIdx, contentType));
        }

        @Override
        protected void onPostExecute(Post memo) {
            loadingSpinner.setVisibility(View.GONE);
            // A null memo shows only the loading-failed toast and keeps this screen open, in
            // either mode.
            if (memo != null && permalink) {
                AppNavigator.copyPermalinkToClipboard(context, memo);
            } else if (memo != null) {
                AppNavigator.goToContactList(context, memo);
                // The screen is finished after the hand-off, so it is removed from the back stack.
                finish();
            } else {
                Toast.makeText(context, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the grab and all checked recipients in one shareMemo call and gets back an integer
     * status.
     */
    public class ShareMemoTask extends AsyncTask<String, Integer, Integer> {

        private final String TAG = "ShareMemoTask";

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
            // Disabled until onPostExecute, so the grab is not sent twice.
            sendButton.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The grab goes as memoidx and memotype, then its recipients as repeated keys: id for
            // friends and idx for the group, as in MessageSendActivity.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("memoidx", memoIdx));
            nameValuePairs.add(new BasicNameValuePair("memotype", contentType));

            // For example, the friend tab with users a and b checked sends memoidx, memotype, id=a
            // and id=b.
            String key = shareType.equals(AppConfig.GRAB_SHARE_WITH_GROUP) ? "idx" : "id";
            for (String id : getCheckedTargets().keySet()) {
                nameValuePairs.add(new BasicNameValuePair(key, id));
            }

            return memoApi.shareMemo(nameValuePairs);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The button is re-enabled for both outcomes, so a failed share can be sent again.
            sendButton.setEnabled(true);
            loadingSpinner.setVisibility(View.GONE);
            // Only a result of 1 counts as sent, as in MessageSendActivity; then the screen closes.
            if (result == 1) {
                Toast.makeText(context, getString(R.string.msg_info_grab_share_done), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, getString(R.string.msg_info_grab_share_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
