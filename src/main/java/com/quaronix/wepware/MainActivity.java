/*
 * A launch while signed out is stored in pendingIntent and sent to sign-in. A signed-in launch
 * builds five content fragments and a web fragment, the tabs and the country drawer, registers the
 * upload receiver, and selects the startup tab 100 ms later. Each tab maps through CONTENTS to a
 * content index; showContent maps that to one of the five fragments and stores both in
 * curContentIdx and curFragmentIdx, and loadContent builds the SearchFilter from them. The static
 * country code is exposed through getCurCountryCode and changed by setCountry, which reloads the
 * shown content.
 */
package com.quaronix.wepware;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.drawer.CountryDrawer;
import com.quaronix.wepware.model.CodeItem;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.service.IntentReceiver;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;
import com.zhihu.matisse.Matisse;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: tabs over the grab lists, groups, my page and more; a left drawer that filters the
 * grab list shown and a right drawer that picks the country; a web page over it all for links.
 * Its handler takes the fragments' link taps and the upload broadcasts, and its intents bring
 * sign-in, push, upload-stop and shared content.
 */
public class MainActivity extends AppCompatActivity {

    // Content index of each tab, in tab order, and the tab's label.
    private static final int[] CONTENTS = {AppConfig.CONTENT_MY_GRABS_IDX, AppConfig.CONTENT_FRIEND_GRABS_IDX,
            AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX, AppConfig.CONTENT_EXPLORE_IDX, AppConfig.CONTENT_GRAB_BOARD_IDX,
            AppConfig.CONTENT_COMMUNITY_OPEN_GROUP_LIST_IDX, AppConfig.CONTENT_COMMUNITY_USER_GROUP_LIST_IDX,
            AppConfig.CONTENT_MY_PAGE_IDX, AppConfig.CONTENT_MORE_IDX};
    /**
     * Must keep the same length and order as CONTENTS, because a tab's position indexes both
     * arrays.
     */
    private static final int[] CONTENT_NAMES = {R.string.title_my_grabs, R.string.title_friends_grabs,
            R.string.title_subscription_feed, R.string.title_explore, R.string.main_tab_grab_board,
            R.string.main_tab_open_groups, R.string.main_tab_your_groups, R.string.title_my_page,
            R.string.main_tab_more};

    /**
     * Country code the lists are filtered by; empty means worldwide.
     */
    private static String curCountryCode = "";

    /**
     * What an intent brought while signed out (push extras, shared content), handled after sign-in.
     */
    private static Intent pendingIntent;

    private AppCompatActivity activity;
    private Context context;

    private DrawerLayout drawerLayout;
    private ViewGroup drawerLeft, drawerRight, webContainer;
    private MaterialButton drawerButton, countryButton, uploadButton;
    private EditText searchEdit;
    private TabLayout tabLayout;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Indexed by fragment index. Positions 0 and 1 hold GrabListFragments, which the casts in
     * search, refresh and load depend on.
     */
    private Fragment[] fragments;
    private GrabListFragment myGrabsFragment, friendGrabsFragment;
    private CommunityListFragment communityFragment;
    private MyPageFragment myPageFragment;
    private MoreFragment moreFragment;
    private WebPageFragment webFragment;

    private CountryDrawer countryDrawer;
    private IntentReceiver intentReceiver;

    /**
     * Set together by showContent. loadContent reuses them, so a country change reloads whatever
     * is shown.
     */
    private int curContentIdx;
    private int curFragmentIdx;

    // The photo the camera was asked to take (AppNavigator.pickImageFromCamera).
    private Uri cameraUri;

    /**
     * Static, so the country can be read without a reference to this screen.
     */
    public static String getCurCountryCode() {
        return curCountryCode;
    }

    public static void setCurCountryCode(String countryCode) {
        curCountryCode = countryCode;
    }

    /**
     * Receives link taps from the fragments and upload start and finish from IntentReceiver. An
     * upload finish reloads only a grab list tab.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AppConfig.HANDLER_SHOW_WEB_VIEW:
                        goToWebPage((String) msg.obj);
                        break;
                    case AppConfig.HANDLER_GO_TO_FILE_VIEWER:
                        openUrl((String) msg.obj);
                        break;
                    case AppConfig.HANDLER_UPLOAD_START:
                        Toast.makeText(context, getString(R.string.msg_info_upload_in_progress), Toast.LENGTH_SHORT).show();
                        break;
                    case AppConfig.HANDLER_UPLOAD_FINISH:
                        refreshGrabList();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == drawerButton) {
                drawerLayout.openDrawer(drawerLeft);
            } else if (v == countryButton) {
                drawerLayout.openDrawer(drawerRight);
            } else if (v == uploadButton) {
                showUploadMenu();
            } else {
                // The only other view with this listener is the country drawer's worldwide button.
                setCountry("");
            }
        }
    };

    /**
     * The tapped row of the drawer's adapter gives the code. setCountry then closes both drawers
     * and reloads.
     */
    private AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                CodeItem item = (CodeItem) countryDrawer.getAdapter().getItem(position);
                setCountry(item.mCode);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Filters the countries on every editor action, not only search, and consumes it by returning
     * true.
     */
    private TextView.OnEditorActionListener countrySearchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            countryDrawer.getAdapter().filterCountries(v.getText().toString());
            countryDrawer.getAdapter().notifyDataSetChanged();
            return true;
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab position indexes CONTENTS. This listener is attached only after the startup
            // tab has been chosen.
            showContent(CONTENTS[tab.getPosition()]);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    CommonUtil.toggleSoftKeyboard(context, v, false);
                    String keyword = searchEdit.getText().toString().trim();

                    // Indexes 0 and 1 are the grab lists and 2 is the group fragment. My page and
                    // more have no search, and the field is hidden for them.
                    if (curFragmentIdx <= 1) {
                        ((GrabListFragment) fragments[curFragmentIdx]).searchKeyword(keyword);
                    } else if (curFragmentIdx == AppConfig.FRAGMENT_GROUP_MESSAGES_IDX) {
                        communityFragment.searchKeyword(keyword);
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    /**
     * Shows a help or legal page of the More tab in the web page.
     */
    public void goToManual(String url) {
        goToWebPage(url);
    }

    /**
     * Decodes the URL, keeps only http and https, and shows the page only while the fragment is
     * hidden; a page already visible just loads the new URL.
     */
    private void goToWebPage(String url) {
        try {
            if (url != null && !url.isEmpty()) {
                url = CommonUtil.getDecodedUrl(url);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return;
                }

                if (!webFragment.loadWebPage(url)) {
                    return;
                }

                if (!webFragment.isVisible()) {
                    showWebView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Archives open in another app, PDFs in the PDF viewer, anything else in the web page.
     */
    private void openUrl(String url) {
        // Here the URL is neither decoded nor scheme-checked before the web fragment gets it.
        try {
            if (AppNavigator.checkExtraFileViewer(url)) {
                AppNavigator.goToExtraFileViewer(activity, url);
            } else if (AppNavigator.checkPdfFile(url)) {
                AppNavigator.goToPdfViewer(context, Uri.parse(url));
            } else {
                if (!webFragment.loadWebPage(url)) {
                    return;
                }

                if (!webFragment.isVisible()) {
                    showWebView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * There is no slide here: the fragment is shown and the container made visible at once.
     */
    private void showWebView() {
        try {
            transaction = fragmentManager.beginTransaction();
            transaction.show(webFragment);
            transaction.commit();

            // The fragment's own back button hides its toolbar, so it is shown again here.
            webFragment.showToolbar();
            webContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Public, so other classes can close the page. Resetting and then hiding restores the state
     * that showWebView starts from.
     */
    public void hideWebView() {
        try {
            transaction = fragmentManager.beginTransaction();
            transaction.hide(webFragment);
            transaction.commit();

            webFragment.reset();
            webContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * A new grab from a photo taken or from the album; its result comes to onActivityResult.
     */
    private void showUploadMenu() {
        // Index 0 is the camera and 1 the album, matching the which values below.
        final String[] items = new String[] {getString(R.string.label_gnb_upload_popup_title_camera), getString(R.string.label_gnb_upload_popup_title_album)};
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            // The Uri is kept because onActivityResult rebuilds the saved photo's
                            // path from its last segment.
                            cameraUri = AppNavigator.pickImageFromCamera(activity);
                        } else {
                            AppNavigator.goToMatisseForGallery(activity);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * One photo or video becomes a new grab on the edit screen; several chosen in the album are
     * uploaded at once with the one-click folder, title and privacy.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // For example, a camera photo gives one path, the image output directory plus the
            // Uri's last segment, and opens the edit screen. Three album picks give three paths
            // and start the multi upload. A cancelled result or any other request leaves the list
            // empty, and nothing happens.
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == RESULT_OK && requestCode == AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA) {
                paths.add(MediaUtils.getOutputMediaDir(activity, MediaUtils.MEDIA_TYPE_IMAGE) + File.separator + cameraUri.getLastPathSegment());
            } else if (resultCode == RESULT_OK && requestCode == AppConfig.REQUEST_CODE_MATISSE_FOR_GALLERY) {
                paths.addAll(Matisse.obtainPathResult(data));
            }

            if (paths.size() == 1) {
                AppNavigator.goToGrabEdit(activity, AppConfig.REQUEST_CODE_GRAB_NEW, null, MediaUtils.MEDIA_PATH_CACHE, false, MediaUtils.getMediaType(paths.get(0)), paths.get(0));
            } else if (paths.size() > 1) {
                // The six one-click settings go in this fixed order: folder, title, description,
                // URL, URL title, open flag.
                String[] params = {AppConfig.mOneClickUploadFolderIdx, AppConfig.mOneClickUploadTitle,
                        AppConfig.mOneClickUploadDescription, AppConfig.mOneClickUploadUrl,
                        AppConfig.mOneClickUploadUrlTitle, AppConfig.mOneClickUploadIsOpen};
                AppNavigator.startMultiUploadService(context, AppConfig.mUploadTarget, paths, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any code, including "" for worldwide, is stored statically, and then the shown content
     * reloads with the current indexes.
     */
    private void setCountry(String countryCode) {
        setCurCountryCode(countryCode);
        drawerLayout.closeDrawers();
        loadContent();
    }

    /**
     * Only grab list tabs refresh. On groups, my page or more, an upload finish changes nothing.
     */
    private void refreshGrabList() {
        if (curFragmentIdx <= 1) {
            ((GrabListFragment) fragments[curFragmentIdx]).refreshGrabListData();
        }
    }

    /**
     * Shows the fragment of a content index, puts the drawer that filters it on the left and loads
     * it. My grabs has its own fragment; friends' grabs, the subscription feed, explore and the grab
     * board share the friend grabs fragment; both group lists share the group fragment; my page and
     * more have their own.
     */
    private void showContent(int contentIdx) {
        try {
            int fragmentIdx;
            switch (contentIdx) {
                case AppConfig.CONTENT_MY_GRABS_IDX:
                    fragmentIdx = AppConfig.FRAGMENT_MY_GRABS_IDX;
                    break;
                case AppConfig.CONTENT_COMMUNITY_OPEN_GROUP_LIST_IDX:
                case AppConfig.CONTENT_COMMUNITY_USER_GROUP_LIST_IDX:
                    fragmentIdx = AppConfig.FRAGMENT_GROUP_MESSAGES_IDX;
                    break;
                case AppConfig.CONTENT_MY_PAGE_IDX:
                    fragmentIdx = AppConfig.FRAGMENT_MY_PAGE_IDX;
                    break;
                case AppConfig.CONTENT_MORE_IDX:
                    fragmentIdx = AppConfig.FRAGMENT_MORE_IDX;
                    break;
                default:
                    fragmentIdx = AppConfig.FRAGMENT_FRIEND_GRABS_IDX;
                    break;
            }
            // Both indexes are stored before the transaction, so loadContent, search and refresh
            // all see the new tab.
            curContentIdx = contentIdx;
            curFragmentIdx = fragmentIdx;

            transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                // Every fragment is hidden and then the chosen one shown, all in one transaction,
                // so exactly one of the five is visible.
                transaction.hide(fragment);
            }
            transaction.show(fragments[fragmentIdx]);
            transaction.commit();

            // Folders filter my grabs, friends the feed, subscribed folders the subscriptions.
            drawerLeft.removeAllViews();
            if (contentIdx == AppConfig.CONTENT_MY_GRABS_IDX) {
                myGrabsFragment.createDrawerFolder(drawerLayout, drawerLeft);
            } else if (contentIdx == AppConfig.CONTENT_FRIEND_GRABS_IDX) {
                friendGrabsFragment.createDrawerFriend(drawerLayout, drawerLeft);
            } else if (contentIdx == AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX) {
                friendGrabsFragment.createDrawerSubscriptionFolder(drawerLayout, drawerLeft);
            }
            // Whether a drawer exists is judged by whether a create call added views. Tabs without
            // one leave it empty, so the drawer is locked closed and its button removed.
            boolean hasDrawer = drawerLeft.getChildCount() > 0;
            drawerLayout.setDrawerLockMode(hasDrawer ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLeft);
            drawerButton.setVisibility(hasDrawer ? View.VISIBLE : View.GONE);

            searchEdit.setText("");
            // The search field shows for fragments 0 to 2 and is cleared on every tab change.
            searchEdit.setVisibility(fragmentIdx <= 2 ? View.VISIBLE : View.GONE);

            loadContent();
        } catch (Exception e) {
        }
    }

    private void loadContent() {
        try {
            SearchFilter filter = new SearchFilter();
            filter.mFragmentIdx = curFragmentIdx;
            filter.mContentIdx = curContentIdx;

            // The grab list filter carries only the fragment and content indexes. The group list
            // below also starts at page 1, and my page has no branch, so nothing loads for it
            // here.
            if (curFragmentIdx <= 1) {
                GrabListFragment fragment = (GrabListFragment) fragments[curFragmentIdx];
                fragment.initLoadParam(filter);
                fragment.loadGrabListData(filter);
            } else if (curFragmentIdx == AppConfig.FRAGMENT_GROUP_MESSAGES_IDX) {
                filter.mPageIdx = "1";
                communityFragment.initLoadParam(filter);
                communityFragment.loadCommunityListData(filter);
            } else if (curFragmentIdx == AppConfig.FRAGMENT_MORE_IDX) {
                // The Facebook or Twitter account a social sign-in came through shows as connected.
                boolean facebook = false, twitter = false;
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (AppConfig.mUserSnsStatus && user != null) {
                    // The |= keeps a flag true once any provider entry matches.
                    for (UserInfo info : user.getProviderData()) {
                        facebook |= "facebook.com".equals(info.getProviderId());
                        twitter |= "twitter.com".equals(info.getProviderId());
                    }
                }
                // For example, a user linked to both gives "0", only twitter.com gives "1", and
                // only facebook.com gives "2". Neither, or mUserSnsStatus false, gives an empty
                // string.
                moreFragment.setBtnSnsStatus(facebook && twitter ? "0" : twitter ? "1" : facebook ? "2" : "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every fragment is added once, hidden; showContent shows one of them.
     */
    private void setupFragments() {
        try {
            // Each list fragment gets its fragment index and mHandler, so its link taps come back
            // to this screen. The more fragment gets no init.
            myGrabsFragment = new GrabListFragment();
            myGrabsFragment.init(AppConfig.FRAGMENT_MY_GRABS_IDX, mHandler);
            friendGrabsFragment = new GrabListFragment();
            friendGrabsFragment.init(AppConfig.FRAGMENT_FRIEND_GRABS_IDX, mHandler);
            communityFragment = new CommunityListFragment();
            communityFragment.init(AppConfig.FRAGMENT_GROUP_MESSAGES_IDX, mHandler);
            myPageFragment = new MyPageFragment();
            myPageFragment.init(AppConfig.FRAGMENT_MY_PAGE_IDX, mHandler);
            moreFragment = new MoreFragment();
            webFragment = new WebPageFragment();

            // Indexed by AppConfig's fragment indexes 0 to 4.
            fragments = new Fragment[]{myGrabsFragment, friendGrabsFragment, communityFragment, myPageFragment, moreFragment};
            // The tags line up with the fragments array; the more fragment uses a literal tag.
            String[] tags = {AppConfig.FRAGMENT_MY_GRABS_TAG, AppConfig.FRAGMENT_FRIEND_GRABS_TAG,
                    AppConfig.FRAGMENT_GROUP_MESSAGES_TAG, AppConfig.FRAGMENT_MY_PAGE_TAG, "FRAGMENT_MORE_TAG"};

            transaction = fragmentManager.beginTransaction();
            // A screen recreated from its saved state (e.g. on rotation) drops the fragments
            // restored with it, so each one below is there once.
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored.getId() == R.id.layout_main_fragment || restored.getId() == R.id.layout_web_fragment) transaction.remove(restored);
            }
            for (int i = 0; i < fragments.length; i++) {
                // All five share one container and stay added. Switching tabs only hides and shows
                // them.
                transaction.add(R.id.layout_main_fragment, fragments[i], tags[i]);
                transaction.hide(fragments[i]);
            }
            transaction.add(R.id.layout_web_fragment, webFragment, AppConfig.FRAGMENT_WEB_TAG);
            transaction.hide(webFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads what an intent brings: a new sign-in, a stop request from StopUploadActivity, content
     * shared from another app, and the push extras GCMActivity forwards.
     */
    private void handleIntent(Intent intent) {
        try {
            // A new sign-in drops the stored push token, so checkFCMToken registers it again for
            // the user now signed in.
            if (intent.getBooleanExtra("FROM_SIGN_IN", false)) {
                AppConfig.mPrefs.edit().remove("pref_key_google_c2dm_reg_id").apply();
            }
            // The token check runs for every intent, whether or not it came from sign-in.
            FCMIntentService.checkFCMToken(activity);

            // Only the value VIDEO stops the upload service.
            if ("VIDEO".equals(intent.getStringExtra("STOP_UPLOADING"))) {
                AppNavigator.stopUploadService(context);
            }

            // Shared text becomes a new open memo; shared files are uploaded at once.
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // The shared URIs are cleared first, so items from an earlier share are not
                // uploaded again.
                AppNavigator.mIntentUris.clear();
                AppNavigator.setIntentUris(context, intent);
                if (AppNavigator.mIntentType.startsWith("text/")) {
                    AppNavigator.goToGrabShareText(activity, AppConfig.REQUEST_CODE_GRAB_NEW_OPENMEMO,
                            intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    new ShareUploadTask().execute();
                }
            }

            // Push codes are AppConfig.GCM_CODE_*.
            String code = intent.getStringExtra("code");
            if (code != null) {
                String type = intent.getStringExtra("type");
                // For example, a reply, like or regrab push opens the grab by memoidx with the
                // push's type.
                switch (Integer.parseInt(code)) {
                    case AppConfig.GCM_CODE_USER_MESSAGE:
                        AppNavigator.goToUserMessageHistory(activity, intent.getStringExtra("id"));
                        break;
                    case AppConfig.GCM_CODE_GRAB_REPLY:
                    case AppConfig.GCM_CODE_GRAB_LIKE:
                    case AppConfig.GCM_CODE_GRAB_REGRAB:
                        AppNavigator.goToGrabDetail(activity, intent.getStringExtra("memoidx"), type);
                        break;
                    case AppConfig.GCM_CODE_GROUP_MESSAGE:
                    case AppConfig.GCM_CODE_GROUP_REPLY:
                    case AppConfig.GCM_CODE_GROUP_LIKE:
                    case AppConfig.GCM_CODE_GROUP_REGRAB:
                        // MessageDetailFragment loads the message itself when mUserId is not set.
                        NotificationItem item = new NotificationItem();
                        item.mIdx = intent.getStringExtra("messageidx");
                        item.mContentType = type;
                        AppNavigator.goToMessageDetail(activity, item);
                        break;
                    case AppConfig.GCM_CODE_FRIEND:
                        // The person whose friend status changed, searched by id among people.
                        AppNavigator.goToPeople(activity, AppConfig.mUserIdx, 50,
                                getString(R.string.label_people_title_search_friend),
                                intent.getStringExtra("id"), 0, 0, 0);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the shared files into the cache, since the upload services read files by path, then
     * uploads them with the one-click folder, title and privacy.
     */
    public class ShareUploadTask extends AsyncTask<String, Integer, ArrayList<String>> {
        /**
         * Holds the type of the last copied file. onPostExecute uses it only when exactly one file
         * was copied.
         */
        private int mediaType;

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> paths = new ArrayList<>();
            try {
                for (Uri uri : AppNavigator.mIntentUris) {
                    String type = getContentResolver().getType(uri);
                    // A Uri's own type wins, and the intent's type is used when it has none.
                    // Anything not starting with video/ is treated as an image.
                    mediaType = (type != null ? type : AppNavigator.mIntentType).startsWith("video/") ? MediaUtils.MEDIA_TYPE_VIDEO : MediaUtils.MEDIA_TYPE_IMAGE;
                    File file = MediaUtils.getOutputMediaFile(context, mediaType, MediaUtils.MEDIA_PATH_CACHE);
                    // If copying any Uri throws, the loop ends, so only the files copied before it
                    // are uploaded.
                    FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(uri), file);
                    paths.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            try {
                String[] params = {AppConfig.mOneClickUploadFolderIdx, AppConfig.mOneClickUploadTitle,
                        AppConfig.mOneClickUploadDescription, AppConfig.mOneClickUploadUrl,
                        AppConfig.mOneClickUploadUrlTitle, AppConfig.mOneClickUploadIsOpen};
                if (paths.size() == 1) {
                    AppNavigator.startUploadService(context, AppConfig.mUploadTarget, mediaType, paths.get(0), params);
                } else if (paths.size() > 1) {
                    AppNavigator.startMultiUploadService(context, AppConfig.mUploadTarget, paths, params);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activity = this;
            context = this;

            // When signed out, the intent is kept statically because this instance finishes. It is
            // merged into the next signed-in launch below.
            if (!AuthApi.checkLogin()) {
                pendingIntent = getIntent();
                AppNavigator.goToSignIn(activity);
                finish();
                return;
            }

            setContentView(R.layout.activity_main);

            // Push and upload notifications show on Android 13 and later only with this granted.
            if (Build.VERSION.SDK_INT >= 33) {
                CommonUtil.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            }

            drawerLayout = findViewById(R.id.drawer_layout);
            drawerLeft = findViewById(R.id.layout_drawer_left);
            drawerRight = findViewById(R.id.layout_drawer_right);
            webContainer = findViewById(R.id.layout_web_fragment);
            drawerButton = findViewById(R.id.btn_drawer);
            countryButton = findViewById(R.id.btn_country);
            uploadButton = findViewById(R.id.btn_upload);
            searchEdit = findViewById(R.id.edit_main_search_keyword);
            tabLayout = findViewById(R.id.tab_main);

            drawerButton.setOnClickListener(clickListener);
            countryButton.setOnClickListener(clickListener);
            uploadButton.setOnClickListener(clickListener);
            searchEdit.setOnEditorActionListener(editorActionListener);

            fragmentManager = getSupportFragmentManager();
            setupFragments();

            countryDrawer = new CountryDrawer(context);
            countryDrawer.setOnItemClickListener(countryClickListener);
            countryDrawer.setOnClickListener(clickListener);
            countryDrawer.setOnEditorActionListener(countrySearchListener);
            drawerRight.addView(countryDrawer.getContentView());
            countryDrawer.loadCountryCnts(1);

            // The tabs are added before tabSelectedListener is attached, so the automatic
            // selection of the first added tab starts no load.
            for (int name : CONTENT_NAMES) {
                tabLayout.addTab(tabLayout.newTab().setText(name));
            }

            // The handler is set before registering, as the upload broadcasts need it.
            intentReceiver = new IntentReceiver();
            intentReceiver.setHandler(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(AppConfig.BROADCAST_UPLOAD_START);
            filter.addAction(AppConfig.BROADCAST_UPLOAD_FINISH);
            if (Build.VERSION.SDK_INT >= 33) {
                // RECEIVER_NOT_EXPORTED on API 33 and later limits the receiver to broadcasts from
                // this app.
                registerReceiver(intentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(intentReceiver, filter);
            }

            // Delayed 100 ms so the fragments committed above have their views before the first
            // load. The startup screen is the stored one when a tab shows it, else the first tab.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, if mStartupContentIdx equals CONTENT_EXPLORE_IDX, position
                    // becomes 3. An index that no tab holds leaves 0, my grabs.
                    int position = 0;
                    for (int i = 0; i < CONTENTS.length; i++) {
                        if (CONTENTS[i] == AppConfig.mStartupContentIdx) {
                            position = i;
                        }
                    }
                    tabLayout.getTabAt(position).select();
                    // showContent is called directly, and the listener is attached only
                    // afterwards, so the startup tab loads once.
                    showContent(CONTENTS[position]);
                    tabLayout.addOnTabSelectedListener(tabSelectedListener);
                }
            }, 100);

            Intent intent = getIntent();
            if (pendingIntent != null) {
                // putExtras copies the current intent's extras onto the saved intent, which keeps
                // its own action and data. Clearing it afterwards means it is handled only once.
                intent = pendingIntent.putExtras(intent);
                pendingIntent = null;
            }
            handleIntent(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch that reaches the running screen goes through the same handling, without the
        // sign-in check or the pending merge.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Set where a grab is edited, deleted, replied to or liked; the list shows it once.
            if (AppConfig.mRefreshGrabsIfNeed) {
                // The flag is cleared before refreshing, so each change causes one reload.
                AppConfig.mRefreshGrabsIfNeed = false;
                refreshGrabList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Back closes a full-screen video, then the web page, then an open drawer, and only then the
     * screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webFragment.hideCustomView()) {
                return;
            }

            if (webFragment.isVisible()) {
                hideWebView();
                return;
            }

            if (drawerLayout.isDrawerOpen(drawerLeft) || drawerLayout.isDrawerOpen(drawerRight)) {
                drawerLayout.closeDrawers();
                return;
            }
        } catch (Exception e) {
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // A signed-out launch returns before registering. Any exception from this call is
            // caught.
            unregisterReceiver(intentReceiver);
        } catch (Exception e) {
        }
    }
}
