/*
 * Shows one scrollable community list at a time: open or joined groups, a group's messages, the
 * inbox, a message history with one user, or a list of people, inside a swipe-to-refresh container
 * with a spinner footer. A host calls init to set the fragment index and outer handler, then
 * initLoadParam to pick the content kind and its adapter, then loadCommunityListData, which builds
 * a query string and runs LoadCommunityListTask to fetch rows in the background and fill the
 * adapter. Paging, swipe refresh, keyword search, onResume reloads and the reload after a delete
 * each build a fresh SearchFilter from the stored fields and pass it back through
 * loadCommunityListData. The loading flag keeps these loads from overlapping, and the footer's
 * enabled state marks whether another page may exist. Adapters post row actions to mHandler, which
 * routes them to AppNavigator screens or to a delete request.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaronix.wepware.adapter.CommunityGroupListAdapter;
import com.quaronix.wepware.adapter.CommunityMsgListAdapter;
import com.quaronix.wepware.adapter.CommunityPeopleListAdapter;
import com.quaronix.wepware.adapter.CommunityUserMessageListAdapter;
import com.quaronix.wepware.api.GroupApi;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Group;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.model.UserProfile;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment keeps its list state in fields rather than in arguments, so a host must call init
 * before the view is created and must call initLoadParam before the first load.
 */
public class CommunityListFragment extends Fragment {
    // fragment index
    private static final int MAIN_COMMUNITY = 2;

    // content index
    private static final int OPEN_GROUP_LIST = 20;
    private static final int YOUR_GROUP_LIST = 21;
    private static final int GROUP_MESSAGE_LIST = 22;
    private static final int NOTIFICATION_LIST = 23;
    private static final int USER_MESSAGE_LIST = 24;
    private static final int PEOPLE_LIST = 25;

    // people type
    private static final int FOLLOW_LIST = 20;
    private static final int FOLLOWER_LIST = 30;
    /**
     * FOLLOW_LIST and FOLLOWER_LIST only choose the empty-list text. GROUP_MEMBER_LIST switches
     * both the query and the API call to the group members form. Any other people type is passed
     * as it is to getPeopleList.
     */
    private static final int GROUP_MEMBER_LIST = 40;

    /**
     * This is the row count asked for per page of groups and people, and it is also the threshold
     * that decides whether those lists may have a further page.
     */
    private static final int PAGE_DATA_COUNT = 20;

    // handler message codes
    private static final int WEB_VIEW = 15;
    private static final int MESSAGE_DELETE = 24;
    private static final int GRAB_PREVIEW = 102;
    private static final int MESSAGE_VIEW = 105;
    private static final int MESSAGE_USER_FOLLOW = 106;
    private static final int MESSAGE_PREVIEW = 107;
    private static final int BOARD_VIEW = 110;
    private static final int MESSAGE_MORE_VIEW = 111;
    private static final int MESSAGE_REPLY = 113;
    private static final int IMAGE_VIEW = 114;

    private final String TAG = "CommunityListFragment";

    private Activity activity;
    private Context context;
    private ViewGroup rootView;

    /**
     * This is the outer handler given by init. It is passed to AppNavigator.goToWebView, so web
     * pages open through the host rather than through this fragment's own mHandler.
     */
    private Handler handler;

    private ViewGroup listContainer;
    /**
     * This footer is never removed. Its enabled flag is reused as the "more pages may exist"
     * marker, which the scroll listener checks before it asks for the next page.
     */
    private ViewGroup footerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar loadingSpinner;
    private ListView listView;

    private CustomTextView noDataView;

    /**
     * This holds the host's fragment index. initLoadParam uses it to decide which content kinds
     * and adapters are allowed, with MAIN_COMMUNITY covering groups and group messages and any
     * other value covering messages and people.
     */
    private int fragmentIdx;
    private int contentIdx;
    /**
     * This is the number of the last page that was loaded. It is set from the task's result in
     * onPostExecute, and the scroll listener requests pageIdx + 1.
     */
    private int pageIdx;

    /**
     * After a search this holds the keyword already URL-encoded, because loadCommunityListData
     * stores filter.mKeyword back here. Paging then resends it without encoding it again.
     */
    private String keyword;
    private String userId;
    private String senderId;
    private String groupIdx;
    private String peopleIdx;

    private int peopleType;

    private String groupTitle;

    /**
     * This is true from view creation and from each task's onPreExecute until onPostExecute ends.
     * While it is set, scrolling and swipe refresh start no new load, so a pull before the first
     * load finishes is ignored.
     */
    private boolean loading;
    /**
     * This is true while a swipe refresh or a scroll page load is in progress. It tells
     * onPreExecute not to show the central spinner, because the refresh indicator or the scroll
     * code handles that feedback.
     */
    private boolean refreshing;

    /**
     * This is filled from the last inbox row's mUpdateTime and carried into later filters. None of
     * the query strings built here include it.
     */
    private String lastMsgUpdateTime;

    private String lastKeyword;

    private CommunityGroupListAdapter groupAdapter;
    private CommunityUserMessageListAdapter userMessageAdapter;
    private CommunityMsgListAdapter groupMessageAdapter;
    private CommunityPeopleListAdapter peopleAdapter;

    private GroupApi groupService;
    private MessageApi messageService;
    private PeopleApi peopleService;

    /**
     * Adapters post row actions here with a NotificationItem in msg.obj. The item is stored in
     * AppNavigator as the current message before the action code is dispatched.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception ends handling silently. This includes a ClassCastException when obj is
            // not a NotificationItem and a NullPointerException when obj is null.
            try{
                final NotificationItem messageItem = (NotificationItem) msg.obj;
                AppNavigator.setCurMessageItem(messageItem);

                String url;

                switch (msg.what) {
                    case WEB_VIEW:
                        url = messageItem.mSiteUrl;
                        AppNavigator.goToWebView(handler, WEB_VIEW, url);
                        break;

                    case GRAB_PREVIEW:
                        url = AppNavigator.getGrabPreviewUrl(messageItem.mEncIdx);
                        AppNavigator.goToWebView(handler, WEB_VIEW, url);
                        break;

                    case MESSAGE_VIEW:
                        // Regrab mode 0 is used for group messages and mode 1 for a user message
                        // history. On any other list this action does nothing.
                        if (contentIdx == GROUP_MESSAGE_LIST) {
                            AppNavigator.goToMessageRegrab(getActivity(), messageItem, 0);
                        } else if (contentIdx == USER_MESSAGE_LIST) {
                            AppNavigator.goToMessageRegrab(getActivity(), messageItem, 1);
                        }
                        break;

                    case MESSAGE_PREVIEW:
                        url = messageItem.mSiteUrl;
                        // A link that checkDocFile accepts is swapped for the grab preview URL of
                        // the same item. Any other link is opened as its own site URL.
                        if (AppNavigator.checkDocFile(url)) {
                            url = AppNavigator.getGrabPreviewUrl(messageItem.mEncIdx);
                        }

                        AppNavigator.goToWebView(handler, MESSAGE_PREVIEW, url);
                        break;

                    case MESSAGE_MORE_VIEW:
                        AppNavigator.goToMessageDetail(getActivity(), messageItem);
                        break;

                    case IMAGE_VIEW:
                        AppNavigator.goToImageViewer(getActivity(), 12, messageItem.mOrgImgUrl);
                        break;

                    case BOARD_VIEW:
                        url = AppNavigator.getGrabBoardUrl(messageItem.mUserId);
                        AppNavigator.goToWebView(handler, WEB_VIEW, url);
                        break;

                    case MESSAGE_REPLY:
                        // A reply from a group message list is sent to the user in the group
                        // context. A reply from any other list is sent as a message to a friend.
                        if (contentIdx == GROUP_MESSAGE_LIST) {
                            AppNavigator.goToMessageSend(getActivity(), AppConfig.MESSAGE_SEND_TO_USER_GROUP, messageItem.mUserId, null);
                        } else {
                            AppNavigator.goToMessageSend(getActivity(), AppConfig.MESSAGE_SEND_TO_FRIEND, messageItem.mUserId, null);
                        }
                        break;

                    case MESSAGE_USER_FOLLOW:
                        // This opens the sender's message history only when the current list is a
                        // user message history. On other lists the action is ignored.
                        if (contentIdx == USER_MESSAGE_LIST) {
                            AppNavigator.goToUserMessageHistory(getActivity(), messageItem.mSenderId);
                        }
                        break;

                    case MESSAGE_DELETE:
                        deleteMessage(messageItem);
                        break;

                    default:
                        break;
                }
            } catch(Exception e) {
            }
        }
    };

    public CommunityListFragment() {
    }

    /**
     * This must be called before onCreateView and initLoadParam, because both read fragmentIdx and
     * handler and nothing else sets them.
     */
    public void init(int fragmentIdx, Handler handler) {
        this.fragmentIdx = fragmentIdx;
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views, adapters and API objects are created inside one try block. If any step
        // throws, the later fields stay null and the method may return a null root view.
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            activity = getActivity();
            context = getActivity();

            // Loading starts as true so that scroll and swipe events are ignored until the first
            // LoadCommunityListTask has finished.
            loading = true;
            refreshing = false;

            groupService = new GroupApi();
            messageService = new MessageApi();
            peopleService = new PeopleApi();

            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_community_list, container, false);
            listContainer = rootView.findViewById(R.id.layout_community_list_container);
            footerView = (ViewGroup) inflater.inflate(R.layout.spinner_footer, null);
            loadingSpinner = rootView.findViewById(R.id.loading_spinner);
            noDataView = rootView.findViewById(R.id.no_data_view);

            swipeRefreshLayout = rootView.findViewById(R.id.community_list_container);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);

            listView = rootView.findViewById(R.id.community_list);
            // The footer is added before any adapter is set, which lets later setAdapter calls
            // keep it.
            listView.addFooterView(footerView);

            listView.setDividerHeight(0);
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);

            // All four adapters are created up front. initLoadParam then only swaps which one the
            // ListView shows, so a switch between content kinds reuses the same adapter instances.
            groupAdapter = new CommunityGroupListAdapter(context, scrollListener);
            userMessageAdapter = new CommunityUserMessageListAdapter(context, mHandler, scrollListener);
            groupMessageAdapter = new CommunityMsgListAdapter(context, mHandler, scrollListener);
            peopleAdapter = new CommunityPeopleListAdapter(context, mHandler, scrollListener);
        } catch(Exception e) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            // These refresh flags are global flags in AppConfig that other screens set. A flag is
            // cleared only by a fragment whose current content matches it, so a fragment showing
            // other content leaves the flag set for the right list.
            if (AppConfig.mRefreshGroupMessagesIfNeed && contentIdx == GROUP_MESSAGE_LIST) {
                reload();

                AppConfig.mRefreshGroupMessagesIfNeed = false;
            }

            if (AppConfig.mRefreshUserGroupsIfNeed && (contentIdx == OPEN_GROUP_LIST || contentIdx == YOUR_GROUP_LIST)) {
                reload();

                AppConfig.mRefreshUserGroupsIfNeed = false;
            }
        } catch(Exception e) {
        }
    }

    /**
     * This resets the paging state to page 1 with empty ids and keyword, and then attaches the
     * adapter for the requested content. It does not load any data, so callers follow it with
     * loadCommunityListData.
     */
    public void initLoadParam(SearchFilter filter) {
        try{
            int contentIdx = filter.mContentIdx;

            this.contentIdx = contentIdx;
            userId = filter.mUserId;
            keyword = "";
            senderId = "";
            groupIdx = "";
            peopleIdx = "";
            peopleType = filter.mPeopleType;
            pageIdx = 1;
            lastMsgUpdateTime = "";

            // In the main community fragment only group lists and group messages are allowed. Any
            // other content returns early after the state reset and leaves the current adapter in
            // place.
            if (fragmentIdx == MAIN_COMMUNITY) {
                switch(contentIdx) {
                    case OPEN_GROUP_LIST:
                    case YOUR_GROUP_LIST:
                        listView.setEmptyView(null);
                        listView.setAdapter(groupAdapter);
                        break;
                    case GROUP_MESSAGE_LIST:
                        groupMessageAdapter.setContentIdx(contentIdx);
                        listView.setEmptyView(null);
                        listView.setAdapter(groupMessageAdapter);
                        break;
                    default:
                        return;
                }
            } else {
                // In any other fragment, content that is neither a user message history nor people
                // is forced to NOTIFICATION_LIST. For example, OPEN_GROUP_LIST becomes the inbox
                // and uses the user message adapter.
                if (contentIdx == USER_MESSAGE_LIST) {
                    groupMessageAdapter.setContentIdx(contentIdx);
                    listView.setEmptyView(null);
                    listView.setAdapter(groupMessageAdapter);
                } else if (contentIdx == PEOPLE_LIST) {
                    listView.setEmptyView(null);
                    listView.setAdapter(peopleAdapter);
                } else {
                    this.contentIdx = NOTIFICATION_LIST;
                    listView.setEmptyView(null);
                    listView.setAdapter(userMessageAdapter);
                }
            }
        } catch(Exception e) {
        }
    }

    public int getCurContentIdx() {
        return contentIdx;
    }

    public String getCurGroupIdx() {
        return groupIdx;
    }

    public String getCurSenderId() {
        return senderId;
    }

    public void setCurGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    /**
     * The search starts at page 1 and keeps the current content, group, people and sender. These
     * values are copied into the filter before the fields are cleared, and loadCommunityListData
     * then writes them back.
     */
    public void searchKeyword(String keyword) {
        try{
            SearchFilter filter = new SearchFilter();

            filter.mFragmentIdx = fragmentIdx;
            filter.mContentIdx = contentIdx;
            // Encoded once here; paging and reloads send the stored value as it is.
            filter.mKeyword = URLEncoder.encode(keyword);
            filter.mGroupIdx = groupIdx;
            filter.mPeopleIdx = peopleIdx;
            filter.mPeopleType = peopleType;
            filter.mSenderId = senderId;
            filter.mLastMsgUpdateTime = "";

            filter.mPageIdx = "1";

            this.userId = filter.mUserId;
            this.keyword = "";
            this.senderId = "";
            this.groupIdx = "";
            this.peopleIdx = "";
            this.peopleType = filter.mPeopleType;
            this.pageIdx = 1;
            this.lastMsgUpdateTime = "";

            loadCommunityListData(filter);
        } catch(Exception e) {
        }
    }

    /**
     * The query string format depends on contentIdx. The task reads the fragment's contentIdx and
     * peopleType fields, not the filter, when it chooses which API to call. The filter's values
     * are stored into the fields only after the task has been started.
     */
    public void loadCommunityListData(SearchFilter filter) {
        try{
            String params = null;

            contentIdx = filter.mContentIdx;

            switch(contentIdx) {
                case OPEN_GROUP_LIST:
                    // With page "2" and keyword "abc", this produces
                    // action=opengroups&order=messages&page=2&limit=20&keyword=abc.
                    filter.mLimit = Integer.toString(PAGE_DATA_COUNT);
                    params = String.format("action=opengroups&order=messages&page=%s&limit=%s&keyword=%s",
                            filter.mPageIdx, filter.mLimit, filter.mKeyword);
                    break;

                case YOUR_GROUP_LIST:
                    filter.mLimit = Integer.toString(PAGE_DATA_COUNT);
                    params = String.format("action=yourgroups&order=messages&page=%s&limit=%s&keyword=%s",
                            filter.mPageIdx, filter.mLimit, filter.mKeyword);
                    break;

                case NOTIFICATION_LIST:
                    // The inbox request carries no page or limit. Later pages of this list ask the
                    // server for the same rows again.
                    params = String.format("action=inbox&isfriend=1&keyword=%s",
                            filter.mKeyword);
                    break;

                case GROUP_MESSAGE_LIST:
                    // The group and user message forms take mLimit from the filter exactly as the
                    // caller set it. Only the group and people branches overwrite it with
                    // PAGE_DATA_COUNT.
                    params = String.format("idx=%s&keyword=%s&page=%s&limit=%s",
                            filter.mGroupIdx, filter.mKeyword, filter.mPageIdx, filter.mLimit);
                    break;

                case USER_MESSAGE_LIST:
                    params = String.format("action=history&frd_id=%s&page=%s&limit=%s&isfriend=1&keyword=%s",
                            filter.mSenderId, filter.mPageIdx, filter.mLimit, filter.mKeyword);
                    break;

                case PEOPLE_LIST:
                    // A members list is addressed by the group index. Follow and follower lists
                    // are addressed by the people index under the key targetIdx.
                    filter.mLimit = Integer.toString(PAGE_DATA_COUNT);
                    if (peopleType == GROUP_MEMBER_LIST) {
                        params = String.format("action=members&idx=%s&page=%s&limit=%s&keyword=%s",
                                filter.mGroupIdx, filter.mPageIdx, filter.mLimit, filter.mKeyword);
                    } else {
                        params = String.format("targetIdx=%s&page=%s&limit=%s&keyword=%s",
                                filter.mPeopleIdx, filter.mPageIdx, filter.mLimit, filter.mKeyword);
                    }
                    break;

                // An unknown content index leaves params null. The task still runs, but
                // doInBackground makes no call for it.
                default:
                    break;
            }

            // The page index is passed as a string so that the task can hand it back to
            // onPostExecute, which stores it into pageIdx once the rows are shown.
            new LoadCommunityListTask().execute(filter.mPageIdx, params);

            // keep the loaded parameters for paging and reloading
            this.userId = filter.mUserId;
            this.keyword = filter.mKeyword;
            this.senderId = filter.mSenderId;
            this.peopleIdx = filter.mPeopleIdx;
            this.peopleType = filter.mPeopleType;
            this.groupIdx = filter.mGroupIdx;
            this.lastMsgUpdateTime = filter.mLastMsgUpdateTime;
        } catch(Exception e) {
        }
    }

    public class LoadCommunityListTask extends AsyncTask<String, String, String> {
        private final String TAG = "LoadCommunityListTask";

        private ArrayList<Group> groupList;
        private ArrayList<NotificationItem> messageList;
        private ArrayList<UserProfile> peopleList;

        /**
         * This is true when the requested page is 1 or lower. In that case the adapter's rows are
         * replaced; otherwise the new rows are appended, so "1" gives a replace and "3" gives an
         * append.
         */
        private boolean firstPage;

        @Override
        protected void onPreExecute() {
            try{
                loading = true;
                noDataView.setVisibility(View.INVISIBLE);

                if (!refreshing) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String pageIdx = params[0];
            String urlParams = params[1];

            try {
                // A page string that is not a number throws here. The exception is swallowed,
                // every result list stays null, and the page string is still returned.
                firstPage = Integer.parseInt(pageIdx) <= 1;

                switch(contentIdx) {
                    case OPEN_GROUP_LIST:
                    case YOUR_GROUP_LIST:
                        groupList = groupService.getGroupList(urlParams);
                        break;
                    case NOTIFICATION_LIST:
                        messageList = messageService.getUserMessageList(urlParams);
                        break;
                    case USER_MESSAGE_LIST:
                        messageList = messageService.getUserMessageList(urlParams);
                        break;
                    case GROUP_MESSAGE_LIST:
                        messageList = messageService.getGroupMessageList(urlParams);
                        break;
                    case PEOPLE_LIST:
                        if (peopleType == GROUP_MEMBER_LIST) {
                            peopleList = peopleService.getGroupMemberList(urlParams);
                        } else {
                            peopleList = peopleService.getPeopleList(peopleType, urlParams);
                        }
                        break;
                    default:
                        break;
                }
            } catch(Exception e) {
            }

            // The background step always returns the requested page. Whether the fetch succeeded
            // is judged in onPostExecute by whether the result list is null.
            return pageIdx;
        }

        @Override
        protected void onPostExecute(String pageIdx) {
            try{
                // This first switch only picks the empty-state text. Whether that text is shown is
                // decided in the second switch, and only for a first page that came back empty.
                switch(contentIdx) {
                    case OPEN_GROUP_LIST:
                    case YOUR_GROUP_LIST:
                        noDataView.setText(R.string.msg_info_community_no_groups);
                        break;
                    case NOTIFICATION_LIST:
                    case USER_MESSAGE_LIST:
                    case GROUP_MESSAGE_LIST:
                        noDataView.setText(R.string.msg_info_community_no_messages);
                        break;
                    case PEOPLE_LIST:
                        if (peopleType == FOLLOW_LIST) {
                            noDataView.setText(R.string.msg_info_community_no_followings);
                        } else if (peopleType == FOLLOWER_LIST) {
                            noDataView.setText(R.string.msg_info_community_no_followers);
                        } else {
                            noDataView.setText(R.string.msg_info_community_no_friends);
                        }
                        break;
                    default:
                        break;
                }

                switch(contentIdx) {
                    case OPEN_GROUP_LIST:
                    case YOUR_GROUP_LIST:
                        if (groupList != null && !groupList.isEmpty()) {
                            if (firstPage) {
                                groupAdapter.setGroupList(groupList);
                            } else {
                                groupAdapter.addGroupList(groupList);
                            }
                        } else {
                            // An empty page after the first one leaves the rows already shown in
                            // place and does not show the empty text.
                            if (firstPage) {
                                groupAdapter.setGroupList(groupList);

                                if (groupList.isEmpty()) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // A result shorter than the page size (PAGE_DATA_COUNT) is treated as the
                        // last page, and the footer is disabled so scrolling stops requesting
                        // more. For example, 10 or 15 rows disable it, while 20 rows leave it
                        // enabled. An empty page (0 rows) disables it too.
                        if (groupList.size() < PAGE_DATA_COUNT) {
                            footerView.setEnabled(false);
                        } else {
                            footerView.setEnabled(true);
                        }

                        footerView.setVisibility(View.VISIBLE);
                        groupAdapter.notifyDataSetChanged();
                        break;
                    case NOTIFICATION_LIST:
                        if (messageList != null && !messageList.isEmpty()) {
                            int lastMessageIdx = messageList.size() - 1;
                            // The update time of the last returned row is kept in
                            // lastMsgUpdateTime, and later filters carry it.
                            lastMsgUpdateTime = messageList.get(lastMessageIdx).mUpdateTime;

                            // The inbox adapter is replaced on every load, whatever the page
                            // number, because the inbox request is not paged.
                            userMessageAdapter.setMessageList(messageList);
                        } else {
                            userMessageAdapter.setMessageList(messageList);

                            if (messageList.isEmpty()) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The inbox request has no page, so there is never a next page to ask for.
                        footerView.setEnabled(false);

                        footerView.setVisibility(View.VISIBLE);
                        userMessageAdapter.notifyDataSetChanged();
                        break;
                    case GROUP_MESSAGE_LIST:
                    case USER_MESSAGE_LIST:
                        // A first page also resets the adapter's selected row through
                        // initSelectedView, so no selection carries over from the earlier list.
                        if (messageList != null && !messageList.isEmpty()) {
                            if (firstPage) {
                                groupMessageAdapter.setMessageList(messageList);
                                groupMessageAdapter.initSelectedView();
                            } else {
                                groupMessageAdapter.addMessageList(messageList);
                            }
                        } else {
                            if (firstPage) {
                                groupMessageAdapter.setMessageList(messageList);

                                if (messageList.isEmpty()) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // A page of messages counts as full when its size is a nonzero multiple of
                        // 10. For example, 10 or 20 rows leave the footer enabled, while 15 or 0
                        // rows disable it.
                        if (messageList.size() % 10 > 0 || messageList.isEmpty()) {
                            footerView.setEnabled(false);
                        } else {
                            footerView.setEnabled(true);
                        }

                        footerView.setVisibility(View.VISIBLE);
                        groupMessageAdapter.notifyDataSetChanged();
                        break;
                    case PEOPLE_LIST:
                        // A page that could not be loaded is told; the rows shown and the page
                        // stay.
                        if (peopleList == null) {
                            Toast.makeText(context, R.string.msg_info_loading_failed, Toast.LENGTH_SHORT).show();
                            // The returned page string is replaced by the fragment's current page,
                            // so pageIdx does not advance. If page 3 was requested from page 2 and
                            // failed, pageIdx stays at 2 and the next scroll asks for page 3
                            // again.
                            pageIdx = Integer.toString(CommunityListFragment.this.pageIdx);
                            break;
                        }
                        if (peopleList != null && !peopleList.isEmpty()) {
                            if (firstPage) {
                                peopleAdapter.setPeopleList(peopleList);
                            } else {
                                peopleAdapter.addPeopleList(peopleList);
                            }
                        } else {
                            if (firstPage) {
                                peopleAdapter.setPeopleList(peopleList);

                                if (peopleList.isEmpty()) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // People pages hold PAGE_DATA_COUNT rows, as group pages do.
                        if (peopleList.size() < PAGE_DATA_COUNT) {
                            footerView.setEnabled(false);
                        } else {
                            footerView.setEnabled(true);
                        }

                        footerView.setVisibility(View.VISIBLE);
                        peopleAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // For an unknown content index, every adapter that exists is refreshed so
                        // that the list shows its current data.
                        if (groupAdapter != null) {
                            groupAdapter.notifyDataSetChanged();
                        }

                        if (userMessageAdapter != null) {
                            userMessageAdapter.notifyDataSetChanged();
                        }

                        if (groupMessageAdapter != null) {
                            groupMessageAdapter.notifyDataSetChanged();
                        }

                        if (peopleAdapter != null) {
                            peopleAdapter.notifyDataSetChanged();
                        }
                        break;
                }

                // The swipe indicator is stopped and re-enabled after every load, including a
                // failed one, so a pull that disabled it in onRefresh is always released here.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);

                // The page counter is moved to the page just handled, and then both flags are
                // cleared, which allows the next scroll or refresh to start.
                CommunityListFragment.this.pageIdx = Integer.parseInt(pageIdx);
                refreshing = false;
                loading = false;

                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch(Exception e) {
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            try{
                // A pull during a running load only resets the indicator, so at most one load runs
                // at a time.
                if (!loading) {
                    swipeRefreshLayout.setRefreshing(true);
                    // Swipe refresh is disabled until onPostExecute turns it back on, so a second
                    // pull cannot start while the reload runs.
                    swipeRefreshLayout.setEnabled(false);

                    refreshing = true;

                    reload();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                }
            } catch(Exception e) {
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                // Tapping a group opens its messages and passes the current contentIdx along.
                // Tapping an inbox row opens the history with its sender. Tapping a message row
                // does nothing here, because message actions arrive through mHandler instead.
                switch(contentIdx) {
                    case OPEN_GROUP_LIST:
                    case YOUR_GROUP_LIST:
                        Group item = groupAdapter.getItem(position);
                        AppNavigator.goToGroupMessages(getActivity(), item.mIdx, item.mTitle, item.mDescription,
                                item.mThumbnailImgUrl, item.mIsOpen, contentIdx, item.mIsMember);
                        break;
                    case NOTIFICATION_LIST:
                        final NotificationItem messageItem = userMessageAdapter.getItem(position);
                        AppNavigator.goToUserMessageHistory(getActivity(), messageItem.mSenderId);
                        break;
                    case GROUP_MESSAGE_LIST:
                    case USER_MESSAGE_LIST:
                        break;
                    case PEOPLE_LIST:
                        // A person's row opens a web profile page. Its address is the members site
                        // followed by the row's user id, and it is opened through the outer
                        // handler.
                        String url = String.format("%s/%s",
                                "https://members.example",
                                peopleAdapter.getItem(position).mUserId);

                        AppNavigator.goToWebView(handler, WEB_VIEW, url);
                        break;
                    default:
                        break;
                }
            } catch(Exception e) {
            }
        }
    };

    /**
     * This reloads page 1 of the current content with the same group, people and sender. Only
     * these identifying fields are copied, so the keyword and limit come from the SearchFilter
     * defaults.
     */
    private void reload() {
        SearchFilter filter = new SearchFilter();
        filter.mFragmentIdx = fragmentIdx;
        filter.mContentIdx = contentIdx;
        filter.mUserId = userId;
        filter.mGroupIdx = groupIdx;
        filter.mPeopleIdx = peopleIdx;
        filter.mPeopleType = peopleType;
        filter.mSenderId = senderId;
        filter.mPageIdx = "1";
        filter.mLastMsgUpdateTime = "";

        loadCommunityListData(filter);
    }

    private ScrollSpeedListener scrollListener = new ScrollSpeedListener() {
        private int scrollOffset = -1;

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // itemCount is the number of rows above the last visible screenful. For example, with
            // 21 rows in total and 8 visible, itemCount is 13, and the next page is requested once
            // firstVisibleItem reaches 13.
            int itemCount = totalItemCount - visibleItemCount;

            try{
                // totalItemCount != 0 and itemCount > 0 keep an empty list, or a list that fits on
                // one screen, from requesting more pages while it sits still.
                if (firstVisibleItem >= itemCount && totalItemCount != 0 && itemCount > 0) {
                    if (!loading && footerView.isEnabled()) {
                        // refreshing is set here so that onPreExecute does not show the spinner
                        // again, because this code has already made it visible.
                        refreshing = true;
                        loadingSpinner.setVisibility(View.VISIBLE);

                        SearchFilter filter = new SearchFilter();
                        filter.mFragmentIdx = fragmentIdx;
                        filter.mContentIdx = contentIdx;
                        filter.mUserId = userId;
                        filter.mKeyword = keyword;
                        filter.mGroupIdx = groupIdx;
                        filter.mPeopleIdx = peopleIdx;
                        filter.mPeopleType = peopleType;
                        filter.mSenderId = senderId;
                        filter.mLastMsgUpdateTime = lastMsgUpdateTime;

                        // A page counter of 0 or below is treated as 1, so the first scroll
                        // request asks for at least page 2.
                        if (pageIdx <=0) {
                            pageIdx = 1;
                        }

                        filter.mPageIdx = Integer.toString(pageIdx+1);

                        loadCommunityListData(filter);
                    }
                }

                // update the scroll speed while the list moves down
                if (lastScrollPosition < firstVisibleItem) {
                    lastEventTime = System.currentTimeMillis();
                    scrollElapsedTime = lastEventTime - scrollStartTime;
                    scrollSpeed = (1.0 / scrollElapsedTime) * 1000;

                    lastScrollPosition = firstVisibleItem;
                    scrollStartTime = scrollElapsedTime;
                }
            } catch(Exception e) {
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }
    };

    /**
     * Only user message histories and group message lists can delete a message. On any other list
     * this method returns without sending a request.
     */
    private void deleteMessage(final NotificationItem messageItem) {
        try{
            String method = "";
            if (contentIdx == USER_MESSAGE_LIST) {
                method = "DELETE_USER_MESSAGE";
            } else if (contentIdx == GROUP_MESSAGE_LIST) {
                method = "DELETE_GROUP_MESSAGE";
            } else {
                return;
            }

            // The message's own index and its user id are passed on. The background step uses the
            // user id to decide which mailbox the message is removed from.
            new SendOrDeleteMessageTask().execute(method, messageItem.mIdx, messageItem.mUserId);
        } catch(Exception e) {
        }
    }

    public class SendOrDeleteMessageTask extends AsyncTask<String, String, String> {
        private final String TAG = "SendOrDeleteMessageTask";

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                String method = params[0];
                // The first parameter selects the action, and the method name is compared without
                // regard to case. A send takes the recipient id and the text as the second and
                // third parameters.
                if (method.equalsIgnoreCase("SEND_NEW_MESSAGE")) {
                    String id = params[1];
                    String message = params[2];

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("description", message));

                    messageService.addNewUserMessage(nameValuePairs);
                } else if (method.equalsIgnoreCase("DELETE_USER_MESSAGE")) {
                    String messageIdx = params[1];
                    String senderId = params[2];
                    // A message whose sender is the signed-in user is deleted from the sendbox,
                    // and any other message is deleted from the inbox. For example, when the
                    // sender equals AppConfig.mUserId, the request is
                    // action=delete&idx=<idx>&type=sendbox.
                    String type = (senderId.equalsIgnoreCase(AppConfig.mUserId)) ?
                            "sendbox" : "inbox";

                    String apiMsg = String.format("action=delete&idx=%s&type=%s", messageIdx, type);
                    messageService.deleteUserMessage(apiMsg);
                } else if (method.equalsIgnoreCase("DELETE_GROUP_MESSAGE")) {
                    String messageIdx = params[1];
                    String apiMsg = String.format("action=delete&idx=%s", messageIdx);

                    messageService.deleteGroupMessage(apiMsg);
                }
            } catch(Exception e) {
            }

            // The method name is returned whether or not the call succeeded, so onPostExecute
            // reloads the list in either case.
            return params[0];
        }

        @Override
        protected void onPostExecute(String method) {
            try {
                loadingSpinner.setVisibility(View.INVISIBLE);

                SearchFilter filter = new SearchFilter();

                // After a send or delete, the list that was showing is reloaded. Notification and
                // user message lists use the user messages fragment index, and anything else
                // reloads the group message list of the current group.
                if (contentIdx == NOTIFICATION_LIST) {
                    filter.mFragmentIdx = AppConfig.FRAGMENT_USER_MESSAGES_IDX;
                    filter.mContentIdx = NOTIFICATION_LIST;
                    filter.mUserId = AppConfig.mUserId;
                    filter.mKeyword = keyword;
                } else if (contentIdx == USER_MESSAGE_LIST) {
                    filter.mFragmentIdx = AppConfig.FRAGMENT_USER_MESSAGES_IDX;
                    filter.mContentIdx = USER_MESSAGE_LIST;
                    filter.mUserId = AppConfig.mUserId;
                    filter.mSenderId = senderId;

                    filter.mPageIdx = "1";
                } else {
                    filter.mFragmentIdx = MAIN_COMMUNITY;
                    filter.mContentIdx = GROUP_MESSAGE_LIST;
                    filter.mUserId = AppConfig.mUserId;
                    filter.mGroupIdx = groupIdx;

                    filter.mPageIdx = "1";
                }

                // initLoadParam runs first to reset paging and attach the right adapter.
                // loadCommunityListData then fetches the reloaded list with that filter.
                initLoadParam(filter);
                loadCommunityListData(filter);
            } catch (Exception e) {
            }
        }
    }
}
