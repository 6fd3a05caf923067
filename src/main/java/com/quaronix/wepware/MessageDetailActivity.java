/*
 * Hosts a message detail fragment and a web page fragment in two stacked containers, and slides
 * the web container up over the message when a link is opened. goToWebPage decodes and checks the
 * address, asks the web fragment to load it, and starts the slide only if the page is not already
 * showing. The back button and the system back key share onBackPressed, which unwinds the layers
 * one at a time. Each slide sets the shared animating flag, and the two animation listeners finish
 * the hide or show work once the slide ends. All the methods reuse one transaction field.
 */
package com.quaronix.wepware;

import android.content.Intent;
import android.os.Bundle;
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
import com.quaronix.wepware.util.CommonUtil;

/**
 * Shows one message with its replies, and slides a web view over it for links. The fragment reads
 * the message index and content type back through getMessageIdx() and getContentType().
 */
public class MessageDetailActivity extends AppCompatActivity {

    private final String TAG = MessageDetailActivity.class.getSimpleName();

    private ViewGroup messageDetailContainer;
    private ViewGroup webContainer;
    /**
     * Each method begins a fresh transaction before using this field, so it only ever holds the
     * most recent one.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private MessageDetailFragment messageDetailFragment;
    private WebPageFragment webFragment;
    private MaterialButton backButton;

    private String messageIdx;
    private String contentType;
    /**
     * Set true by either listener when a slide starts and false when it ends, so back presses
     * during a slide are dropped rather than queued.
     */
    private boolean animating;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes the on-screen button through onBackPressed so it unwinds the same layers as
            // the system back key.
            if (v == backButton) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception here is swallowed, so the screen stays open with whatever views were found
        // before the failure.
        try {
            setContentView(R.layout.activity_message_detail);

            messageDetailContainer = findViewById(R.id.layout_message_detail_fragment);
            webContainer = findViewById(R.id.layout_web_fragment);

            backButton = findViewById(R.id.btn_go_back);
            backButton.setOnClickListener(backClickListener);

            // The message item itself was stored by AppNavigator.goToMessageDetail; MEDIA_PATH is
            // always 15 and the regrab screen is given it by AppNavigator, so it is not kept here.
            Intent intent = getIntent();
            // getStringExtra returns null when the extra is absent, and the getters below then
            // hand that null to the fragment.
            messageIdx = intent.getStringExtra("MESSAGE_IDX");
            contentType = intent.getStringExtra("CONTENT_TYPE");

            fragmentManager = getSupportFragmentManager();

            // Runs after fragmentManager is assigned, because it begins a transaction on it.
            setupFragments();

        } catch (Exception ignore) {
        }
    }

    /**
     * Both fragments are added once, with the web fragment hidden, as in GrabDetailActivity.
     */
    private void setupFragments() {
        try {
            messageDetailFragment = new MessageDetailFragment();
            webFragment = new WebPageFragment();

            transaction = fragmentManager.beginTransaction();
            // replace, not add: a screen recreated from its saved state drops the restored fragment
            transaction.replace(R.id.layout_message_detail_fragment, messageDetailFragment, AppConfig.FRAGMENT_MESSAGE_DETAIL_TAG);
            transaction.replace(R.id.layout_web_fragment, webFragment, AppConfig.FRAGMENT_WEB_TAG);
            // The show and hide go in the same transaction as the replaces, so the web fragment is
            // attached but hidden from the start and goToWebPage's isVisible check first sees
            // false.
            transaction.show(messageDetailFragment);
            transaction.hide(webFragment);
            transaction.commit();

        } catch (Exception ignore) {
        }
    }

    /**
     * Ignored during a slide; a custom view closes first, then the web page, then the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (animating) {
                return;
            }

            // When hideCustomView returns true, this press is consumed and nothing else closes.
            if (webFragment.hideCustomView()) {
                return;
            }

            if (webFragment.isVisible()) {
                hideWebView();
                return;
            }

            // Reached only when the web page is already hidden, so the web fragment is reset
            // before the default handling leaves the screen.
            webFragment.reset();

        } catch (Exception ignore) {
        }

        // Outside the try, so back still leaves the screen if one of the web fragment calls
        // throws.
        super.onBackPressed();
    }

    private void showWebView() {

        try {
            transaction = fragmentManager.beginTransaction();
            transaction.show(webFragment);
            transaction.commit();

            // The Y offset goes from 1.0 to 0.0 of the parent height; with a parent 800 px tall,
            // the container starts 800 px down and slides up into place.
            Animation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

            translateAnimation.setDuration(AppConfig.ANIM_DURATION);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(showWebListener);

            // Made visible before animating, because hideWebListener leaves it INVISIBLE after the
            // previous close.
            webContainer.setVisibility(View.VISIBLE);
            webContainer.startAnimation(translateAnimation);

        } catch (Exception ignore) {
        }
    }

    public String getContentType() {
        return contentType;
    }

    public String getMessageIdx() {
        return messageIdx;
    }

    /**
     * A null or empty URL does nothing. After decoding, only http and https addresses are opened.
     */
    public void goToWebPage(String siteUrl) {
        try {
            if (siteUrl != null && !siteUrl.isEmpty()) {
                // The scheme test below runs on the decoded form, so it checks the same string
                // that gets loaded.
                siteUrl = CommonUtil.getDecodedUrl(siteUrl);
                if (!siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                    return;
                }

                // When loading fails, the screen stays as it was and no slide starts.
                if (!webFragment.loadWebPage(siteUrl)) {
                    return;
                }

                // If the page is already showing, the new address loads in place without a second
                // slide.
                if (!webFragment.isVisible()) {
                    showWebView();
                }
            }

        } catch (Exception ignore) {
        }
    }

    public void hideWebView() {
        try {
            // Made visible before the slide, so the message is already showing underneath as the
            // web container moves down; showWebListener had made it INVISIBLE.
            messageDetailContainer.setVisibility(View.VISIBLE);

            transaction = fragmentManager.beginTransaction();
            transaction.show(messageDetailFragment);
            transaction.commit();

            // Slides the web container down and off the screen.
            Animation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);

            translateAnimation.setDuration(AppConfig.ANIM_DURATION);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(hideWebListener);

            // The container stays VISIBLE during the slide, and hideWebListener hides it only at
            // the end.
            webContainer.startAnimation(translateAnimation);

        } catch (Exception ignore) {
        }
    }

    private final Animation.AnimationListener showWebListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // The slide ends at offset 0, which is the layout position, so clearing the
                // animation causes no jump.
                webContainer.clearAnimation();
                animating = false;

                // The message is hidden only after the slide completes, so it stays visible
                // beneath the web page while that page moves.
                messageDetailContainer.setVisibility(View.INVISIBLE);

                transaction = fragmentManager.beginTransaction();
                transaction.hide(messageDetailFragment);
                transaction.commit();

            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private final Animation.AnimationListener hideWebListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                transaction = fragmentManager.beginTransaction();
                transaction.hide(webFragment);
                transaction.commit();

                // The page is reset after its fragment is hidden, so the next goToWebPage starts
                // from a fresh state.
                webFragment.reset();

                webContainer.setVisibility(View.INVISIBLE);
                // INVISIBLE is set first, so the snap back to the layout position when the
                // animation is cleared is not seen.
                webContainer.clearAnimation();

                animating = false;

            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
