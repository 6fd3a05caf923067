/*
 * Shows a scrolling, paged list of grabs fetched through MemoApi, and lets three drawers, a
 * keyword search, swipe-to-refresh and scrolling choose what is loaded. Every load goes through
 * loadGrabListData, which turns a SearchFilter into a query string and runs LoadGrabListTask;
 * drawer choices and searches first call initLoadParam to reset the paging state. The task's
 * onPostExecute replaces the rows for page 0 or appends them for later pages, and it stores the
 * page number and a footer flag that the scroll listener reads to ask for the next page with the
 * saved userId, keyword, folderIdx and countryCode. Row actions come back from GrabListAdapter as
 * messages to mHandler, which navigates or, after a confirmation, runs DeleteGrabTask and then
 * reloads. onCreateView must run before any load, because loads use the adapter and views it
 * creates, and init supplies the handler used for web navigation; most methods catch and drop
 * every exception, so a failing step just ends that method.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaronix.wepware.adapter.GrabListAdapter;
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.drawer.DrawerSubscriptionView;
import com.quaronix.wepware.drawer.FolderDrawer;
import com.quaronix.wepware.drawer.FriendDrawer;
import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.model.SharedFolder;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class GrabListFragment extends Fragment {

    private Activity activity;
    private ViewGroup rootView;
    private Context context;

    /**
     * Set by init and copied into the filters built for refresh, scroll paging and the reload
     * after a delete.
     */
    private int fragmentIdx;

    private SwipeRefreshLayout refreshLayout;
    private ListView grabListView;
    /**
     * Its enabled flag doubles as the "more pages may follow" marker: onPostExecute sets it from
     * the size of the page just loaded, and onScroll only asks for another page while it is
     * enabled.
     */
    private ViewGroup footerView;
    private ProgressBar loadingSpinner;
    private CustomTextView noDataView;

    private MemoApi memoApi;

    private GrabListAdapter listAdapter;

    /**
     * The parameters of the last list request. loadGrabListData writes userId, keyword, folderIdx
     * and countryCode after starting a task, and scroll paging and the reload after a delete read
     * them back, so they always describe the list on screen.
     */
    private int contentIdx;
    /**
     * Number of the last page loaded, 0 for the first. initLoadParam resets it to 0, onPostExecute
     * sets it from the page string the task returns, and onScroll asks for pageIdx + 1.
     */
    private int pageIdx;
    private String userId;
    private String keyword;
    private String folderIdx;
    private String countryCode;

    /**
     * True while a list task is running, and from onCreateView until the first load ends. Both
     * scroll paging and swipe-to-refresh do nothing while it is set.
     */
    private boolean isLoading;
    /**
     * When true, onPreExecute does not show the center spinner: swipe-to-refresh shows its own
     * indicator, and scroll paging shows the spinner itself before loading.
     */
    private boolean isRefreshing;

    /**
     * Receives the web view and file viewer navigations from mHandler; it stays null until init is
     * called.
     */
    private Handler parentHandler;

    private final String tag = "GrabListFragment";

    /**
     * The delete is sent with the item's type, because DeleteGrabTask treats content type "8" as a
     * page grab.
     */
    private void deleteGrabItem(Post memoItem) {
        // The three values go in the order DeleteGrabTask.doInBackground reads them: action at 0,
        // index at 1, content type at 2.
        String action = "DELETE_GRAB";
        String idx = memoItem.mIdx;
        String contentType = memoItem.mContentType;

        String[] params = {action, idx, contentType};
        new DeleteGrabTask().execute(params);
    }

    /**
     * Builds the folder drawer, wires its listeners, adds its view to viewGroup and loads the
     * folder list once with the drawer's current keyword.
     */
    public void createDrawerFolder(final DrawerLayout drawerLayout, ViewGroup viewGroup) {
        try {
            final FolderDrawer folderDrawer = new FolderDrawer(context);
            ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    try {
                        // The adapter's child at the clicked position is the folder whose grabs
                        // are loaded; the filter keeps the current contentIdx and userId and only
                        // adds the folder.
                        Folder folderItem = folderDrawer.getAdapter()
                                .getChild(groupPosition, childPosition);

                        int parentIdx = AppConfig.FRAGMENT_MY_GRABS_IDX;
                        SearchFilter searchFilter = new SearchFilter();
                        searchFilter.mFragmentIdx = parentIdx;
                        searchFilter.mContentIdx = contentIdx;
                        searchFilter.mFolderIdx = folderItem.mIdx;
                        searchFilter.mUserId = userId;
                        // initLoadParam runs first so the page goes back to 0 and the stored
                        // keyword and folder are cleared; loadGrabListData then stores the folder
                        // from this filter.
                        initLoadParam(searchFilter);
                        loadGrabListData(searchFilter);

                        folderDrawer.setKeyword("");
                        drawerLayout.closeDrawers();
                    } catch (Exception e) {
                    }
                    // Returning false leaves the click unconsumed, so the ExpandableListView still
                    // handles it in its default way.
                    return false;
                }
            };
            folderDrawer.setOnChildClickListener(onChildClickListener);

            ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning false keeps the default expand and collapse of a group.
                    return false;
                }
            };
            folderDrawer.setOnGroupClickListener(onGroupClickListener);

            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            CommonUtil.toggleSoftKeyboard(context, v, false);

                            String keyword = folderDrawer.getKeyword();
                            // A null keyword becomes "", and surrounding spaces are dropped before
                            // the folder search.
                            keyword = (keyword != null) ? keyword.trim() : "";

                            folderDrawer.loadMyFolders(keyword);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            };
            folderDrawer.setOnEditorActionListener(onEditorActionListener);

            // A click on the drawer's own view loads the list with no folder set on the filter,
            // keeping the current contentIdx and userId.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int parentIdx = AppConfig.FRAGMENT_MY_GRABS_IDX;
                        SearchFilter searchFilter = new SearchFilter();
                        searchFilter.mFragmentIdx = parentIdx;
                        searchFilter.mContentIdx = contentIdx;
                        searchFilter.mUserId = userId;
                        initLoadParam(searchFilter);
                        loadGrabListData(searchFilter);

                        folderDrawer.setKeyword("");
                        drawerLayout.closeDrawers();
                    } catch (Exception e) {
                    }
                }
            };
            folderDrawer.setOnClickListener(onClickListener);

            // The drawer's view is attached before its first folder load.
            viewGroup.addView(folderDrawer.getContentView());

            String keyword = folderDrawer.getKeyword();
            keyword = (keyword != null) ? keyword.trim() : "";
            folderDrawer.loadMyFolders(keyword);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the friend drawer; choosing a friend loads that friend's grabs, and the search box
     * reloads the friend list.
     */
    public void createDrawerFriend(final DrawerLayout drawerLayout, ViewGroup viewGroup) {
        try {
            final FriendDrawer friendDrawer = new FriendDrawer(context);

            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    try {
                        int parentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                        // This local contentIdx shadows the field; the field is only changed later
                        // by initLoadParam and loadGrabListData.
                        int contentIdx = AppConfig.CONTENT_FRIEND_GRABS_IDX;
                        SearchFilter searchFilter = new SearchFilter();
                        searchFilter.mFragmentIdx = parentIdx;
                        searchFilter.mContentIdx = contentIdx;
                        // The chosen friend's user id becomes the request's someone parameter in
                        // the query.
                        searchFilter.mUserId = friendDrawer.getAdapter().getItem(position).mUserId;
                        initLoadParam(searchFilter);
                        loadGrabListData(searchFilter);

                        friendDrawer.setKeyword("");
                        drawerLayout.closeDrawers();
                    } catch (Exception e) {
                    }
                }
            };
            friendDrawer.setOnItemClickListener(onItemClickListener);

            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            CommonUtil.toggleSoftKeyboard(context, v, false);

                            String keyword = friendDrawer.getKeyword();
                            keyword = (keyword != null) ? keyword.trim() : "";

                            // The drawer's own list is loaded from page 1 here, while this
                            // fragment counts its own pages from 0.
                            int firstPage = 1;
                            friendDrawer.loadFriends(firstPage, keyword);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            };
            friendDrawer.setOnEditorActionListener(onEditorActionListener);

            viewGroup.addView(friendDrawer.getContentView());

            String keyword = friendDrawer.getKeyword();
            keyword = (keyword != null) ? keyword.trim() : "";
            int firstPage = 1;
            friendDrawer.loadFriends(firstPage, keyword);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the subscription drawer; choosing a shared folder loads that folder's subscription
     * feed, and the search box reloads the folder list.
     */
    public void createDrawerSubscriptionFolder(final DrawerLayout drawerLayout, ViewGroup viewGroup) {
        try {
            final DrawerSubscriptionView subscriptionView = new DrawerSubscriptionView(context);
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    try {
                        SharedFolder folderItem = subscriptionView
                                .getAdapter().getItem(position);

                        int parentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                        int contentIdx = AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX;
                        SearchFilter searchFilter = new SearchFilter();
                        searchFilter.mFragmentIdx = parentIdx;
                        searchFilter.mContentIdx = contentIdx;
                        // Both the folder owner and the folder index go into the filter, so the
                        // request names whose folder and which folder.
                        searchFilter.mUserId = folderItem.mOwnerId;
                        searchFilter.mFolderIdx = folderItem.mFolderIdx;
                        initLoadParam(searchFilter);
                        loadGrabListData(searchFilter);

                        subscriptionView.setKeyword("");
                        drawerLayout.closeDrawers();
                    } catch (Exception e) {
                    }
                }
            };
            subscriptionView.setOnItemClickListener(onItemClickListener);

            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            CommonUtil.toggleSoftKeyboard(context, v, false);

                            String keyword = subscriptionView.getKeyword();
                            keyword = (keyword != null) ? keyword.trim() : "";

                            int firstPage = 1;
                            subscriptionView.loadSubscriptionFolders(firstPage, keyword);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            };
            subscriptionView.setOnEditorActionListener(onEditorActionListener);

            viewGroup.addView(subscriptionView.getContentView());

            String keyword = subscriptionView.getKeyword();
            keyword = (keyword != null) ? keyword.trim() : "";
            int firstPage = 1;
            subscriptionView.loadSubscriptionFolders(firstPage, keyword);
        } catch (Exception e) {
        }
    }

    public int getCurContentIdx() {
        // Any value below CONTENT_MY_GRABS_IDX is raised to it and written back to the field, so
        // callers never get a smaller index than that.
        if (contentIdx < AppConfig.CONTENT_MY_GRABS_IDX) {
            contentIdx = AppConfig.CONTENT_MY_GRABS_IDX;
        }

        return contentIdx;
    }

    /**
     * Only stores the two values; nothing is loaded. mHandler needs parentHandler for web
     * navigation, and the refresh, paging and post-delete filters take fragmentIdx from here.
     */
    public void init(int fragmentIdx, Handler parentHandler) {
        this.fragmentIdx = fragmentIdx;
        this.parentHandler = parentHandler;
    }

    /**
     * Resets the paging state for a new list: page 0, no keyword or folder, and the current
     * country code. It must come before loadGrabListData when the list changes, but the page
     * actually fetched is the one set on the filter.
     */
    public void initLoadParam(SearchFilter searchFilter) {
        try {
            contentIdx = searchFilter.mContentIdx;
            userId     = searchFilter.mUserId;
            pageIdx = 0;
            keyword = "";
            folderIdx = "";
            countryCode = MainActivity.getCurCountryCode();

            // Throws if onCreateView has not created the adapter yet; the fields above are set by
            // then, and the exception is dropped.
            listAdapter.setContentIdx(contentIdx);
        } catch (Exception e) {
        }
    }

    public void loadGrabListData(SearchFilter searchFilter) {
        try {
            // The field is set before the task starts because LoadGrabListTask.doInBackground
            // reads contentIdx from the fragment, not from the query.
            contentIdx = searchFilter.mContentIdx;
            String searchAction;
            switch (contentIdx) {
                case AppConfig.CONTENT_MY_GRABS_IDX:
                    searchAction = "mine";
                    searchFilter.mSearchAction = searchAction;
                    break;
                case AppConfig.CONTENT_FRIEND_GRABS_IDX:
                    searchAction = "feed";
                    searchFilter.mSearchAction = searchAction;
                    break;
                case AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX:
                    searchAction = "subscription";
                    searchFilter.mSearchAction = searchAction;
                    break;
                case AppConfig.CONTENT_EXPLORE_IDX:
                    searchAction = "popular";
                    searchFilter.mSearchAction = searchAction;
                    break;
                // The grab board and the collaboration board both send the action "grabboard".
                case AppConfig.CONTENT_GRAB_BOARD_IDX:
                    searchAction = "grabboard";
                    searchFilter.mSearchAction = searchAction;
                    break;
                case AppConfig.CONTENT_COLLABO_BOARD_IDX:
                    searchAction = "grabboard";
                    searchFilter.mSearchAction = searchAction;
                    break;
                // An unknown index falls back to my grabs and overwrites the field too, so the
                // task and later paging use that content.
                default:
                    contentIdx = AppConfig.CONTENT_MY_GRABS_IDX;
                    searchAction = "mine";
                    searchFilter.mSearchAction = searchAction;
                    break;
            }
            // Both a real null and the literal text "null" count as missing and are replaced by
            // the current country code.
            if (searchFilter.mCountryCode == null
                    || searchFilter.mCountryCode.equalsIgnoreCase("null")) {
                searchFilter.mCountryCode = MainActivity.getCurCountryCode();
            }

            // String.format writes a null field as the text "null". The keyword is sent as stored;
            // searchKeyword URL-encodes it before it gets here.
            String query = String.format("action=%s&category=%s&start=%s&limit=%s" +
                            "&keyword=%s&typeby=%s&someone=%s&sortby=%s&ccode=%s",
                    searchFilter.mSearchAction, searchFilter.mFolderIdx, searchFilter.getStartIdx(),
                    searchFilter.mLimit, searchFilter.mKeyword,
                    searchFilter.mTypeBy, searchFilter.mUserId, searchFilter.mSortBy,
                    searchFilter.mCountryCode);

            // LoadGrabListTask parses this page string as an integer: 0 makes the result replace
            // the rows, any other number appends them.
            String pageIdx = searchFilter.mPageIdx;
            String[] params = {pageIdx, query};
            new LoadGrabListTask().execute(params);

            // These are stored after the task starts, and they are what the next scroll page and
            // the reload after a delete reuse.
            this.userId = searchFilter.mUserId;
            keyword     = searchFilter.mKeyword;
            folderIdx   = searchFilter.mFolderIdx;
            countryCode = searchFilter.mCountryCode;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        try {
            activity = getActivity();
            context  = getActivity();

            // Starting with isLoading true makes scroll paging and swipe-to-refresh do nothing
            // until the first load has finished.
            isLoading = true;
            isRefreshing = false;

            memoApi = new MemoApi();

            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_grab_list,
                    container, false);
            // Inflated with no parent, since the ListView takes it as a footer below.
            footerView = (ViewGroup) inflater.inflate(R.layout.spinner_footer, null);
            loadingSpinner = rootView.findViewById(R.id.loading_spinner);
            noDataView = rootView.findViewById(R.id.no_data_view);
            refreshLayout = rootView.findViewById(R.id.grab_list_container);
            grabListView = rootView.findViewById(R.id.grab_list);

            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // The footer is added before setAdapter, which ListView required on older platform
            // versions.
            grabListView.addFooterView(footerView);
            grabListView.setDividerHeight(0);
            grabListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            grabListView.setOnScrollListener(scrollListener);

            // The adapter gets mHandler so that row actions come back to this fragment as
            // messages, and it also gets the scroll listener.
            listAdapter = new GrabListAdapter(context, mHandler, scrollListener);
            grabListView.setAdapter(listAdapter);
        } catch (Exception e) {
        }

        // If a step above threw, the partly built view, or null if inflation failed, is returned.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the first page of the current list. It keeps the stored user id and folder, such as
     * the friend, folder or subscription chosen in a drawer, but not the keyword.
     */
    public void refreshGrabListData() {
        try {
            SearchFilter searchFilter = new SearchFilter();
            searchFilter.mFragmentIdx = fragmentIdx;
            searchFilter.mContentIdx = contentIdx;
            searchFilter.mUserId = userId;
            searchFilter.mFolderIdx = folderIdx;

            loadGrabListData(searchFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a new search for the keyword within the current kind of list. Only my grabs, and any
     * unlisted content index, keep the stored userId; the friend, subscription and explore cases
     * leave the user unset, and no case keeps the folder.
     */
    public void searchKeyword(String keyword) {
        try {
            SearchFilter searchFilter = new SearchFilter();

            switch (contentIdx) {
                case AppConfig.CONTENT_MY_GRABS_IDX:
                    searchFilter.mFragmentIdx = AppConfig.FRAGMENT_MY_GRABS_IDX;
                    searchFilter.mContentIdx  = contentIdx;
                    searchFilter.mUserId      = userId;
                    break;
                case AppConfig.CONTENT_FRIEND_GRABS_IDX:
                    searchFilter.mFragmentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                    searchFilter.mContentIdx  = AppConfig.CONTENT_FRIEND_GRABS_IDX;
                    break;
                case AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX:
                    searchFilter.mFragmentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                    searchFilter.mContentIdx  = AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX;
                    break;
                case AppConfig.CONTENT_EXPLORE_IDX:
                    searchFilter.mFragmentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                    searchFilter.mContentIdx  = AppConfig.CONTENT_EXPLORE_IDX;
                    break;
                default:
                    searchFilter.mFragmentIdx = AppConfig.FRAGMENT_MY_GRABS_IDX;
                    searchFilter.mContentIdx  = contentIdx;
                    searchFilter.mUserId      = userId;
                    break;
            }
            // The single-argument URLEncoder.encode uses the platform default charset; a null
            // keyword throws here and nothing is loaded.
            searchFilter.mKeyword = URLEncoder.encode(keyword);
            // initLoadParam clears the stored keyword, then loadGrabListData stores this encoded
            // keyword, so later pages send the same encoded text.
            initLoadParam(searchFilter);
            loadGrabListData(searchFilter);
        } catch (Exception e) {
        }
    }

    private ScrollSpeedListener scrollListener = new ScrollSpeedListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {

            // The index the first visible row has once the list is scrolled to the bottom. For
            // example, with 25 rows including the footer and 8 visible it is 17, so the next page
            // is asked for once firstVisibleItem reaches 17.
            int bottomFirstVisibleItem = totalItemCount - visibleItemCount;

            try {
                // Loads the next page only when the end is reached, the list is taller than the
                // screen (bottomFirstVisibleItem > 0), no load is running, and the last page was
                // full (footer enabled).
                if ((firstVisibleItem >= bottomFirstVisibleItem)
                        && (totalItemCount != 0)
                        && (bottomFirstVisibleItem > 0)
                        && !isLoading
                        && footerView.isEnabled()) {

                    // Setting isRefreshing keeps onPreExecute from touching the spinner, since it
                    // is shown here directly.
                    isRefreshing = true;
                    loadingSpinner.setVisibility(View.VISIBLE);

                    SearchFilter searchFilter = new SearchFilter();
                    searchFilter.mFragmentIdx = fragmentIdx;
                    searchFilter.mContentIdx  = contentIdx;

                    searchFilter.mUserId    = userId;
                    searchFilter.mKeyword   = keyword;
                    searchFilter.mFolderIdx = folderIdx;
                    searchFilter.mCountryCode = countryCode;

                    // The page after the last one loaded, for example "1" after page 0. pageIdx
                    // changes only when that page arrives, and isLoading blocks a second request
                    // meanwhile.
                    String nextPageIdx = Integer.toString(pageIdx + 1);
                    searchFilter.mPageIdx = nextPageIdx;

                    loadGrabListData(searchFilter);
                }

                // The speed block runs only when the first visible row has moved past the one
                // stored in scrollState. It takes the milliseconds since the last such event and
                // stores 1000 divided by them, for example 250 ms gives 4.0.
                if (scrollState < firstVisibleItem) {
                    lastEventTime = System.currentTimeMillis();
                    scrollStartTime = lastEventTime - lastScrollPosition;
                    scrollSpeed = (double) 1 / scrollStartTime * 1000;

                    scrollState  = firstVisibleItem;
                    // Storing the event time here makes the next difference the time between two
                    // such events.
                    lastScrollPosition = lastEventTime;
                }
            } catch (Exception e) {
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            try {
                // A refresh during a load is dropped: the indicator is stopped and swiping stays
                // on. Otherwise swiping is turned off until onPostExecute turns it on again.
                if (!isLoading) {
                    refreshLayout.setRefreshing(true);
                    refreshLayout.setEnabled(false);
                    // isRefreshing stops onPreExecute from showing the center spinner on top of
                    // the refresh indicator.
                    isRefreshing = true;
                    refreshGrabListData();
                } else {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
            } catch (Exception e) {
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Every message must carry a Post in obj; anything else, or null, throws here, and
                // the exception is dropped, so the message is ignored.
                Post post = (Post) msg.obj;
                boolean isVideoUrl = MediaUtils.isVideoUrl(post.mOrgImgUrl);
                // The 1 or 0 is passed only to the edit and regrab screens.
                int videoFlag = isVideoUrl ? 1 : 0;
                String webUrl;
                switch (msg.what) {
                    case AppConfig.HANDLER_SHOW_WEB_VIEW:
                        webUrl = post.mSiteUrl;
                        // For a document file, the preview URL built from the encrypted index is
                        // opened in place of the site URL.
                        if (AppNavigator.checkDocFile(webUrl)) {
                            webUrl = AppNavigator.getGrabPreviewUrl(post.mEncIdx);
                        }
                        // Navigation is sent through parentHandler so the host shows the web view;
                        // it needs init to have been called.
                        AppNavigator.goToWebView(parentHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, webUrl);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_DETAIL:
                        AppNavigator.goToGrabDetail(getActivity(),
                            post, MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST, false);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_MASH_UP:
                        webUrl = AppNavigator.getGrabPreviewUrl(post.mEncIdx);
                        AppNavigator.goToWebView(parentHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, webUrl);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_EDIT:
                        AppNavigator.goToGrabEdit(getActivity(),
                                AppConfig.REQUEST_CODE_GRAB_EDIT, post, MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST, false,
                                                    videoFlag, null);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_SHARE:
                        AppNavigator.goToGrabShare(getActivity(),
                            AppConfig.GRAB_SHARE_WITH_FRIEND,
                                post.mIdx, post.mContentType);
                        break;
                    case AppConfig.HANDLER_GO_TO_REGRAB:
                        AppNavigator.goToGrabEdit(getActivity(),
                                AppConfig.REQUEST_CODE_GRAB_REGRAB, post, MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST, false,
                                                    videoFlag, null);
                        break;
                    case AppConfig.HANDLER_GO_TO_FILE_VIEWER:
                        webUrl = post.mSiteUrl;
                        if (AppNavigator.checkDocFile(webUrl)) {
                            webUrl = AppNavigator.getGrabPreviewUrl(post.mEncIdx);
                        }
                        // The same as HANDLER_SHOW_WEB_VIEW, except the URL is passed on as
                        // HANDLER_GO_TO_FILE_VIEWER.
                        AppNavigator.goToWebView(parentHandler, AppConfig.HANDLER_GO_TO_FILE_VIEWER, webUrl);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_BOARD:
                        webUrl = AppNavigator.getGrabBoardUrl(post.mUserId);
                        AppNavigator.goToWebView(parentHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, webUrl);
                        break;
                    case AppConfig.HANDLER_GO_TO_GRAB_REPORT:
                        // The report takes the message's arg1 as well as the grab index.
                        AppNavigator.goToReport(context, post.mIdx, msg.arg1);
                        break;
                    case AppConfig.HANDLER_DELETE_GRAB:
                        // Nothing is deleted until OK is pressed; cancel, or going back since the
                        // dialog is cancelable, only dismisses it.
                        new AlertDialog.Builder(context).setMessage(context.getString(
                                R.string.msg_info_confirm_file_deletion))
                                .setCancelable(true).setPositiveButton(
                                    context.getString(R.string.label_dialog_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                dialog.dismiss();
                                                // Runs DeleteGrabTask for the Post from this
                                                // message, and the list is reloaded when the task
                                                // ends.
                                                deleteGrabItem(post);
                                            }
                                        }
                                )
                                .setNegativeButton(
                                    context.getString(R.string.label_dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .create()
                                .show();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Fetches one page off the main thread and then updates the list. Each load creates a new
     * instance, so memoItems and isFirstPage belong to one request.
     */
    public class LoadGrabListTask extends AsyncTask<String, Integer, String> {

        private final String tag = "LoadGrabListTask";
        private ArrayList<Post> memoItems;
        private boolean isFirstPage;

        @Override
        protected String doInBackground(String... params) {
            String pageIdx = params[0];
            String query   = params[1];

            try {
                // Reads the fragment's contentIdx at run time, which loadGrabListData set before
                // starting the task.
                memoItems = memoApi.getMemoList(contentIdx, query);
                // Page "0" is the first page. If the fetch or the parse throws, isFirstPage stays
                // false and memoItems may stay null.
                isFirstPage = Integer.parseInt(pageIdx) == 0;
            } catch (Exception e) {
            }
            // The page string goes on to onPostExecute, which stores it as the fragment's pageIdx.
            return pageIdx;
        }

        @Override
        protected void onPostExecute(String pageIdx) {
            try {
                int itemCount = 0;
                // An empty later page leaves the current rows alone. Only an empty first page
                // clears the list and shows the no-data view; a failed fetch (null) clears nothing.
                if ((memoItems == null) || memoItems.isEmpty()) {    // 데이터가 없다면..
                    if (isFirstPage && memoItems != null) {
                        if (listAdapter != null) {
                            listAdapter.setMemoItemList(memoItems);
                        }
                        if ((listAdapter == null) || memoItems.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A first page replaces the rows and resets the adapter's selected view; a
                    // later page is appended to the rows already shown.
                    if (isFirstPage) {
                        listAdapter.setMemoItemList(memoItems);
                        listAdapter.initSelectedView();

                    } else {
                        listAdapter.addMemoItemList(memoItems);
                    }
                }
                itemCount = memoItems == null ? 0 : memoItems.size();

                // The server pages in tens. A count that is not a multiple of 10, or an empty page,
                // means the last page arrived, so the footer is disabled and scroll paging stops
                // (a failed fetch too, until the list is refreshed).
                // For example, 7 or 0 items stop it and 10 keep it going.
                if (itemCount % 10 > 0 || itemCount == 0) {
                    footerView.setEnabled(false);
                } else {
                    footerView.setEnabled(true);
                }
                // The footer stays visible either way; only its enabled flag decides whether
                // scrolling asks for more.
                footerView.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();

                if (isFirstPage) {
                    // After a first page the list jumps back to the top.
                    grabListView.setSelectionAfterHeaderView();
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);

                // Stores the page that was just shown, so the next scroll asks for the one after
                // it.
                GrabListFragment.this.pageIdx = Integer.parseInt(pageIdx);
                isRefreshing = false;
                // Clearing isLoading last lets scrolling and swipe-to-refresh start new loads
                // again.
                isLoading = false;
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch: it marks the load as running and hides the
            // no-data view, and it shows the spinner only when no refresh indicator is active.
            try {
                isLoading = true;
                noDataView.setVisibility(View.INVISIBLE);
                if (!isRefreshing) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends a delete request for one grab, then reloads the current list from the stored request
     * fields.
     */
    public class DeleteGrabTask extends AsyncTask<String, String, String> {
        private final String tag = "DeleteGrabTask";

        @Override
        protected String doInBackground(String... params) {
            try {
                String action = params[0];
                String idx = params[1];
                String contentType = params[2];

                // Only the "DELETE_GRAB" action sends anything; any other action just goes on to
                // the reload.
                if (action.equalsIgnoreCase("DELETE_GRAB")) {
                    String query = String.format("action=delete&idx=%s", idx);
                    // Content type "8" marks a page grab, which deleteMemo handles differently.
                    boolean isPageGrab = AppConfig.PAGE_GRAB_TYPE.equalsIgnoreCase(contentType);
                    memoApi.deleteMemo(query, isPageGrab);
                }
            } catch (Exception e) {
            }
            // The action comes back whether the delete worked or not, so the reload in
            // onPostExecute always runs.
            return params[0];
        }

        @Override
        protected void onPostExecute(String action) {
            try {
                // The spinner is hidden before the reload; LoadGrabListTask.onPreExecute shows it
                // again while the list loads.
                loadingSpinner.setVisibility(View.INVISIBLE);

                // Rebuilt from the stored fields like a scroll page, but without setting a page
                // index on the filter.
                SearchFilter searchFilter = new SearchFilter();
                searchFilter.mFragmentIdx = fragmentIdx;
                searchFilter.mContentIdx = contentIdx;

                searchFilter.mUserId = userId;
                searchFilter.mKeyword = keyword;
                searchFilter.mFolderIdx = folderIdx;
                searchFilter.mCountryCode = countryCode;
                loadGrabListData(searchFilter);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the delete request and shows the spinner while it
            // runs.
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }
}
