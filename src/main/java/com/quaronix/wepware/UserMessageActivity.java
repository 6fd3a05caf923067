/*
 * Shows a user's messages, either every message or the history with one sender, and slides a web
 * page panel over the list when a link is opened. onCreate builds both fragments, then loads the
 * one-sender history when the intent carries a non-empty "SENDER_ID" extra and the full list
 * otherwise. mHandler is given to the list fragment in init and is also used by openProfile. Its
 * messages open a profile, a web link or a file; files go to an external or PDF viewer when those
 * checks match, and to the web panel otherwise. The animating flag, set during each slide, makes
 * back presses wait, and back closes the web panel before leaving the screen.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.util.CommonUtil;

public class UserMessageActivity extends AppCompatActivity {
    private final String TAG = "UserMessageActivity";
    private MaterialButton backButton, sendButton;
    private ViewGroup messageContainer, webContainer;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private CommunityListFragment messageFragment;
    private WebPageFragment webFragment;
    private String senderId;
    private boolean animating;
    private AppCompatActivity activity;
    private Context context;

    /**
     * Routes both toolbar buttons. Any exception, for example from a fragment not yet set up, is
     * caught, and the tap then does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (view == sendButton) {
                    // Only the one-sender list from loadSenderMessages has the shown sender
                    // prefilled as the recipient.
                    if (messageFragment.getCurContentIdx() != AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_HISTORY_LIST_IDX) {
                        AppNavigator.goToMessageSend(activity, AppConfig.MESSAGE_SEND_TO_FRIEND, null, null);
                    } else {
                        String id = messageFragment.getCurSenderId();
                        AppNavigator.goToMessageSend(activity, AppConfig.MESSAGE_SEND_TO_FRIEND, id, null);
                    }
                } else if (view == backButton) {
                    // The back button shares onBackPressed, so it closes an open web panel first
                    // instead of leaving the screen.
                    onBackPressed();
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
                switch (msg.what) {
                    case AppConfig.HANDLER_GO_TO_GRAB_BOARD:
                        openProfile((SearchFilter) msg.obj);
                        break;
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

    private void goToWebPage(String url) {
        try {
            if (url != null && url.length() > 0) {
                //Get decoded url.
                url = CommonUtil.getDecodedUrl(url);

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    //Load web page.
                    if (!webFragment.loadWebPage(url))
                        return;

                    if (webContainer.getVisibility() == View.INVISIBLE)
                        showWebView();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * At the end of the slide-in, the list container is made invisible and its fragment hidden, so
     * only the web panel remains. animating is cleared, so back presses work again.
     */
    private Animation.AnimationListener showWebAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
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
     * At the end of the slide-out, the web fragment is hidden and reset and its container made
     * INVISIBLE. The visibility checks in goToWebPage and openUrl rely on that state to slide the
     * panel in again.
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

                //Reset.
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
     * The list is shown before the animation starts, so it is already visible under the panel as
     * the panel moves down by one full parent height.
     */
    private void hideWebView() {
        try {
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

    /**
     * The checks run in a fixed order: external viewer, then PDF viewer, then the web panel.
     * Unlike goToWebPage, this path neither decodes the URL nor requires an http scheme.
     */
    private void openUrl(String url) {
        try {
            if (AppNavigator.checkExtraFileViewer(url)) {
                AppNavigator.goToExtraFileViewer(activity, url);
            } else if (AppNavigator.checkPdfFile(url)) {
                AppNavigator.goToPdfViewer(context, Uri.parse(url));
            } else {
                //Load web page.
                if (!webFragment.loadWebPage(url))
                    return;

                if (webContainer.getVisibility() == View.INVISIBLE)
                    showWebView();
            }
        } catch (Exception e) {
        }
    }

    private void openProfile(SearchFilter filter) {
        // With a user id of "abc", the URL becomes the portal address followed by "/abc".
        String url = String.format("%s/%s", "https://my.portal.example", filter.mUserId);

        // Sent back through the handler as HANDLER_SHOW_WEB_VIEW, so it follows the same load path
        // as a web link.
        AppNavigator.goToWebView(mHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, url);
    }

    /**
     * Needs fragmentManager to be set first, as onCreate does. Both fragments are placed in one
     * transaction, with the web fragment hidden until a link is opened.
     */
    private void setupFragments() {
        try {
            webFragment = new WebPageFragment();

            messageFragment = new CommunityListFragment();
            // The load filters below use the same fragment index.
            messageFragment.init(AppConfig.FRAGMENT_USER_MESSAGES_IDX, mHandler);

            fragmentTransaction = fragmentManager.beginTransaction();
            // replace, not add: a screen recreated from its saved state drops the restored fragment
            fragmentTransaction.replace(R.id.layout_user_message_fragment, messageFragment, AppConfig.FRAGMENT_USER_MESSAGES_TAG);
            // The web container holds this fragment; its container view's visibility is switched
            // separately by the slide methods.
            fragmentTransaction.replace(R.id.layout_web_fragment, webFragment, AppConfig.FRAGMENT_WEB_TAG);
            fragmentTransaction.show(messageFragment);
            fragmentTransaction.hide(webFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    private void loadSenderMessages() {
        // commit() runs asynchronously, so the 100 ms delay lets the transaction from
        // setupFragments run before the fragment is asked to load. Page "1" starts the history
        // between the current user and the sender from the intent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchFilter filter = new SearchFilter();
                filter.mFragmentIdx = AppConfig.FRAGMENT_USER_MESSAGES_IDX;
                filter.mContentIdx = AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_HISTORY_LIST_IDX;
                filter.mUserId = AppConfig.mUserId;
                filter.mSenderId = UserMessageActivity.this.senderId;
                filter.mPageIdx = "1";

                messageFragment.initLoadParam(filter);
                messageFragment.loadCommunityListData(filter);
            }
        }, 100);
    }

    /**
     * The fragment and container are made visible before the animation, which moves the panel up
     * from one parent height below into its place.
     */
    private void showWebView() {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(webFragment);
            fragmentTransaction.commit();

            TranslateAnimation tranAnim;
            tranAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            tranAnim.setDuration(AppConfig.ANIM_DURATION);
            tranAnim.setInterpolator(new AccelerateInterpolator());
            tranAnim.setRepeatCount(0);
            tranAnim.setAnimationListener(showWebAnimListener);

            webContainer.setVisibility(View.VISIBLE);
            webContainer.startAnimation(tranAnim);
        } catch (Exception e) {
        }
    }

    private void loadAllMessages() {
        // Same delay as loadSenderMessages. The filter carries only the fragment and content
        // indexes, with no user, sender or page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchFilter filter = new SearchFilter();
                filter.mFragmentIdx = AppConfig.FRAGMENT_USER_MESSAGES_IDX;
                filter.mContentIdx = AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_LIST_IDX;

                messageFragment.initLoadParam(filter);
                messageFragment.loadCommunityListData(filter);
            }
        }, 100);
    }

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

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup shares one try, so an exception leaves the screen partly built, with no list
        // loaded.
        try {
            setContentView(R.layout.activity_user_message);

            messageContainer = findViewById(R.id.layout_user_message_fragment);
            webContainer = findViewById(R.id.layout_web_fragment);
            backButton = findViewById(R.id.btn_go_back);
            sendButton = findViewById(R.id.btn_message_send);
            backButton.setOnClickListener(buttonClickListener);
            sendButton.setOnClickListener(buttonClickListener);
            // These fields point to this activity; the click listener and openUrl use them as the
            // navigation context.
            activity = this;
            context = this;
            animating = false;
            fragmentManager = getSupportFragmentManager();
            setupFragments();

            Intent intent = getIntent();

            // Only a non-empty sender id chooses the one-sender history; null or empty loads all
            // messages.
            senderId = intent.getStringExtra("SENDER_ID");

            if (senderId != null && !senderId.isEmpty())
                loadSenderMessages();
            else
                loadAllMessages();
        } catch (Exception e) {
        }
    }
}
