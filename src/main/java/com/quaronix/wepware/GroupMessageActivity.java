/*
 * Hosts a CommunityListFragment with one group's messages and a hidden WebPageFragment, in two
 * stacked containers. The group index and title come from the intent. setupFragments creates both
 * fragments, then loadGroupMessages posts the first page load 100 ms later. Link taps come back
 * through mHandler; goToWebPage or openUrl load the web fragment and slide its container up, and
 * back slides it down again. Both animation listeners set the animating flag, so back is ignored
 * during a slide, and each slide's end hides the fragment that is then covered.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.util.CommonUtil;

/**
 * Lists one group's messages, searches them, opens the group's write screen, and slides a web view
 * over the list to show links, the way UserMessageActivity does for user messages.
 */
public class GroupMessageActivity extends AppCompatActivity {
    private final String TAG = "GroupMessageActivity";
    private MaterialButton backButton, sendButton;
    private TextInputEditText searchEdit;
    private ViewGroup messageContainer, webContainer;
    /**
     * One field is reused for every transaction. Each begin and commit pair stands alone, so
     * nothing carries over between them.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private CommunityListFragment messageFragment;
    private WebPageFragment webFragment;
    /**
     * The group index from GROUP_IDX, used for the first message load and for the member list. The
     * send button reads the fragment's current group index instead.
     */
    private String groupIdx;
    private String groupTitle;
    /**
     * True from the start to the end of either slide. onBackPressed returns early while it is set.
     */
    private boolean animating;
    private AppCompatActivity activity;
    private Context context;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The title view shares this listener too, so any view other than send and back
                // reaches the last branch.
                if (view == sendButton) {
                    // The list reloads in the fragment's onResume when the user comes back.
                    AppConfig.mRefreshGroupMessagesIfNeed = true;
                    // The user group target and the group's name select the group in the send
                    // screen, as a reply from a group message list does.
                    AppNavigator.goToMessageSend(activity, AppConfig.MESSAGE_SEND_TO_USER_GROUP, messageFragment.getCurGroupIdx(), groupTitle);
                } else if (view == backButton) {
                    onBackPressed();
                } else {
                    // The group's title lists its members (people type 40).
                    AppNavigator.goToPeople(activity, groupIdx, 40, groupTitle);
                }
            } catch (Exception e) {
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    CommonUtil.toggleSoftKeyboard(context, v, false);
                    // The trimmed text, even when empty, goes to the fragment, which runs the
                    // search itself.
                    messageFragment.searchKeyword(searchEdit.getText().toString().trim());
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    /**
     * The list fragment posts HANDLER_SHOW_WEB_VIEW for a web link and HANDLER_GO_TO_FILE_VIEWER for
     * a file or preview URL.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Any other message code is ignored.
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
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Decodes the URL first so its prefix can be checked. Only http and https links are loaded,
     * and other schemes are dropped.
     */
    private void goToWebPage(String url) {
        try {
            if (url != null && url.length() > 0) {
                url = CommonUtil.getDecodedUrl(url);

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // When loadWebPage returns false, the container is not shown.
                    if (!webFragment.loadWebPage(url))
                        return;

                    // The slide runs only while the container is INVISIBLE, so a second link while
                    // the page is up just replaces the page.
                    if (webContainer.getVisibility() == View.INVISIBLE)
                        showWebView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike goToWebPage, the URL is neither decoded nor checked for a scheme. The file-viewer
     * check comes first, then the PDF check, and the web fragment takes the rest.
     */
    private void openUrl(String url) {
        try {
            if (AppNavigator.checkExtraFileViewer(url)) {
                AppNavigator.goToExtraFileViewer(activity, url);
            } else if (AppNavigator.checkPdfFile(url)) {
                AppNavigator.goToPdfViewer(context, Uri.parse(url));
            } else {
                if (!webFragment.loadWebPage(url))
                    return;

                if (webContainer.getVisibility() == View.INVISIBLE)
                    showWebView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the web container finishes sliding in. The list is hidden only after the slide
     * ends, so it stays behind the moving page until then.
     */
    private Animation.AnimationListener showWebAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // Clearing the finished animation leaves the container at its laid-out position.
                webContainer.clearAnimation();
                animating = false;
                messageContainer.setVisibility(View.INVISIBLE);

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(messageFragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Runs at the end of the slide out. The web fragment is hidden and reset, and then the
     * container is made INVISIBLE, which is the state goToWebPage and openUrl check before showing
     * it again.
     */
    private Animation.AnimationListener hideWebAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(webFragment);
                fragmentTransaction.commit();

                webFragment.reset();

                webContainer.setVisibility(View.INVISIBLE);
                webContainer.clearAnimation();
                animating = false;
            } catch (Exception e) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Shows the web fragment, makes its container visible and slides it in over the list.
     */
    private void showWebView() {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(webFragment);
            fragmentTransaction.commit();

            TranslateAnimation tranAnim;
            // Y moves from 1.0 to 0.0 of the parent's height, so the page rises from the bottom
            // edge; hideWebView uses the reverse.
            tranAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            tranAnim.setDuration(AppConfig.ANIM_DURATION);
            tranAnim.setInterpolator(new AccelerateInterpolator());
            tranAnim.setRepeatCount(0);
            tranAnim.setAnimationListener(showWebAnimListener);

            // The container is made visible before the animation starts, so it draws during the
            // slide.
            webContainer.setVisibility(View.VISIBLE);
            webContainer.startAnimation(tranAnim);
        } catch (Exception e) {
        }
    }

    private void hideWebView() {
        try {
            // The list is made visible and its fragment shown before the slide starts, so it is in
            // place under the page as the page leaves.
            messageContainer.setVisibility(View.VISIBLE);

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(messageFragment);
            fragmentTransaction.commit();

            TranslateAnimation tranAnim;
            tranAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
            tranAnim.setDuration(AppConfig.ANIM_DURATION);
            tranAnim.setInterpolator(new AccelerateInterpolator());
            tranAnim.setRepeatCount(0);
            tranAnim.setAnimationListener(hideWebAnimListener);
            webContainer.startAnimation(tranAnim);
        } catch (Exception e) {
        }
    }

    private void setupFragments() {
        try {
            webFragment = new WebPageFragment();

            messageFragment = new CommunityListFragment();
            // Fragment index 2 is the only one for which the fragment attaches its group message
            // adapter (content index 22).
            messageFragment.init(AppConfig.FRAGMENT_GROUP_MESSAGES_IDX, mHandler);
            messageFragment.setCurGroupTitle(groupTitle);

            fragmentTransaction = fragmentManager.beginTransaction();
            // replace, not add: a screen recreated from its saved state drops the restored fragment
            fragmentTransaction.replace(R.id.layout_group_message_fragment, messageFragment, AppConfig.FRAGMENT_GROUP_MESSAGES_TAG);
            fragmentTransaction.replace(R.id.layout_web_fragment, webFragment, AppConfig.FRAGMENT_WEB_TAG);
            // Showing the list and hiding the web fragment in the same transaction starts the
            // screen with only the list visible.
            fragmentTransaction.show(messageFragment);
            fragmentTransaction.hide(webFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    private void loadGroupMessages() {
        // The delay lets the asynchronous commit from setupFragments run before the fragment is
        // asked to load.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first page of this group's messages for the signed-in user. initLoadParam
                // receives the filter before loadCommunityListData uses it.
                SearchFilter filter = new SearchFilter();
                filter.mFragmentIdx = AppConfig.FRAGMENT_GROUP_MESSAGES_IDX;
                filter.mContentIdx = AppConfig.CONTENT_COMMUNITY_GROUP_MESSAGE_LIST_IDX;
                filter.mUserId = AppConfig.mUserId;
                filter.mGroupIdx = groupIdx;
                filter.mPageIdx = "1";

                messageFragment.initLoadParam(filter);
                messageFragment.loadCommunityListData(filter);
            }
        }, 100);
    }

    /**
     * Back steps in this order: it is ignored during a slide, a custom view in the web fragment is
     * closed first, a visible page slides away, and otherwise the page is reset and the screen
     * closes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (animating)
                return;

            if (webFragment.hideCustomView())
                return;

            if (webFragment.isVisible()) {
                hideWebView();
                return;
            }

            webFragment.reset();
        } catch (Exception e) {
        }

        // Also reached when the try block throws, so back can still close the screen.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_group_message);

            messageContainer = findViewById(R.id.layout_group_message_fragment);
            webContainer = findViewById(R.id.layout_web_fragment);
            backButton = findViewById(R.id.btn_go_back);
            sendButton = findViewById(R.id.btn_message_send);
            searchEdit = findViewById(R.id.edit_search_keyword);
            backButton.setOnClickListener(buttonClickListener);
            sendButton.setOnClickListener(buttonClickListener);
            searchEdit.setOnEditorActionListener(editorActionListener);
            activity = this;
            context = this;
            animating = false;

            Intent intent = getIntent();
            groupIdx = intent.getStringExtra("GROUP_IDX");
            groupTitle = intent.getStringExtra("GROUP_TITLE");
            ((CustomTextView) findViewById(R.id.group_title)).setText(groupTitle);
            // The title view is clickable and goes through buttonClickListener to the group's
            // member list.
            findViewById(R.id.group_title).setOnClickListener(buttonClickListener);
            ((CustomTextView) findViewById(R.id.group_description)).setText(intent.getStringExtra("GROUP_DESCRIPTION"));

            // The fragment manager is set before setupFragments and loadGroupMessages, both of
            // which rely on it or on the fragment it commits.
            fragmentManager = getSupportFragmentManager();
            setupFragments();
            loadGroupMessages();
        } catch (Exception e) {
        }
    }
}
