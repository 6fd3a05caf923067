/*
 * Hosts a grab's detail screen and an in-app web page in two stacked containers, sliding the web
 * page up over the detail and back down again. onCreate reads the memo index, content type, media
 * path and relevance flag from the launching intent, closes the screen when either string is
 * missing, then adds both fragments. The public getters, goToWebPage and goToRegrab let other code
 * read those values and start navigation. The animating flag, kept by the two animation listeners,
 * makes back presses do nothing while a slide runs.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

public class GrabDetailActivity extends AppCompatActivity {

    private final String TAG = GrabDetailActivity.class.getSimpleName();

    private ViewGroup grabDetailContainer;
    private ViewGroup webContainer;
    /**
     * Each show or hide step begins a fresh transaction and stores it here, so this field only
     * ever holds the latest one.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private GrabDetailFragment grabDetailFragment;
    private WebPageFragment webFragment;
    private MaterialButton backButton;
    private Context mContext;

    private String memoIdx;
    private String contentType;
    /**
     * Defaults to MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST when the intent carries no "MEDIA_PATH";
     * goToRegrab passes it on to the edit screen unchanged.
     */
    private int mediaPath;
    /**
     * Starts from "IS_RELEVANT_MEMO_ITEM" (false when absent) and becomes true after a successful
     * re-grab.
     */
    private boolean relevant;
    /**
     * True from the start of either slide animation until that animation's onAnimationEnd.
     */
    private boolean animating;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routing the click through onBackPressed means a shown web page closes first instead
            // of the whole screen.
            if (v == backButton) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_grab_detail);

            grabDetailContainer = findViewById(R.id.layout_grab_detail_fragment);
            webContainer = findViewById(R.id.layout_web_fragment);

            backButton = findViewById(R.id.btn_go_back);
            backButton.setOnClickListener(backClickListener);

            mContext = this;

            Intent intent = getIntent();
            memoIdx = intent.getStringExtra("MEMO_IDX");
            contentType = intent.getStringExtra("CONTENT_TYPE");
            mediaPath = intent.getIntExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST);
            relevant = intent.getBooleanExtra("IS_RELEVANT_MEMO_ITEM", false);

            // finish() does not return from onCreate, so setupFragments still runs after a failed
            // check.
            validateArguments();

            fragmentManager = getSupportFragmentManager();

            setupFragments();

        } catch (Exception ignore) {
        }
    }

    /**
     * Both fragments are added once, with the web fragment hidden, so showing and hiding the web
     * page later only toggles visibility instead of re-adding fragments. An activity recreated
     * with its saved state (e.g. on rotation) gets them back from the fragment manager.
     */
    private void setupFragments() {
        try {
            grabDetailFragment = (GrabDetailFragment) fragmentManager.findFragmentByTag(AppConfig.FRAGMENT_GRAB_DETAIL_TAG);
            webFragment = (WebPageFragment) fragmentManager.findFragmentByTag(AppConfig.FRAGMENT_WEB_TAG);
            // If only one of the two tags is found, both fragments are created and added anew.
            if (grabDetailFragment != null && webFragment != null) {
                return;
            }

            grabDetailFragment = new GrabDetailFragment();
            webFragment = new WebPageFragment();

            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.layout_grab_detail_fragment, grabDetailFragment, AppConfig.FRAGMENT_GRAB_DETAIL_TAG);
            transaction.add(R.id.layout_web_fragment, webFragment, AppConfig.FRAGMENT_WEB_TAG);
            transaction.show(grabDetailFragment);
            transaction.hide(webFragment);
            transaction.commit();

        } catch (Exception ignore) {
        }
    }

    private void validateArguments() {
        try {
            // An empty string fails the same way as a missing extra; both checks run, but at most
            // one toast is shown.
            boolean isValidate = true;

            if (memoIdx == null || memoIdx.isEmpty()) {
                isValidate = false;
            }

            if (contentType == null || contentType.isEmpty()) {
                isValidate = false;
            }

            if (!isValidate) {
                Toast.makeText(mContext, getString(R.string.msg_info_loading_failed), Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (Exception ignore) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 matches the one goToRegrab() starts the edit screen with, so only a
        // successful re-grab reloads the detail data, fetched again for the new regrab count.
        if (requestCode == AppConfig.REQUEST_CODE_GRAB_REGRAB && resultCode == RESULT_OK) {
            try {
                relevant = true;
                grabDetailFragment.loadGrabDetailData();

            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is handled in order: a running slide swallows it, then the web fragment may
            // close its custom view, then a visible web page slides away, and only otherwise does
            // the activity close.
            if (animating) {
                return;
            }

            if (webFragment.hideCustomView()) {
                return;
            }

            if (webFragment.isVisible()) {
                hideWebView();
                return;
            }

            // Clears the web fragment before the screen closes; if any step above throws, control
            // also falls through to super.onBackPressed.
            webFragment.reset();

        } catch (Exception ignore) {
        }

        super.onBackPressed();
    }

    private void showWebView() {

        try {
            // The fragment is shown before the slide starts so the page is drawn while it moves
            // into view.
            transaction = fragmentManager.beginTransaction();
            transaction.show(webFragment);
            transaction.commit();

            // X stays at 0; Y moves from 1.0 to 0.0 of the parent's height, so the container
            // starts just below the bottom edge and rises into place over 300 ms.
            Animation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(showWebListener);

            webContainer.setVisibility(View.VISIBLE);
            webContainer.startAnimation(translateAnimation);

        } catch (Exception ignore) {
        }
    }

    public boolean isRelevantMemoItem() {
        return relevant;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMemoIdx() {
        return memoIdx;
    }

    public void goToRegrab(Post memo) {
        Intent intent = new Intent(mContext, GrabEditActivity.class);
        // With these flags an existing GrabEditActivity in the task is reused and any activities
        // above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The same code is also the request code passed to startActivityForResult, which
        // onActivityResult compares against.
        intent.putExtra("REQUEST_CODE", AppConfig.REQUEST_CODE_GRAB_REGRAB);
        intent.putExtra("MEMO_IDX", memo.mIdx);
        intent.putExtra("CONTENT_TYPE", memo.mContentType);
        intent.putExtra("MEDIA_TYPE", grabDetailFragment.getMediaType());
        intent.putExtra("MEDIA_PATH", mediaPath);
        intent.putExtra("MEDIA_FILE_PATH", grabDetailFragment.getMediaFilePath());
        intent.putExtra("IS_RELEVANT_MEMO_ITEM", false);

        startActivityForResult(intent, AppConfig.REQUEST_CODE_GRAB_REGRAB);
    }

    public void goToWebPage(String siteUrl) {
        try {
            // Null or empty URLs are ignored. After decoding, only http and https addresses are
            // loaded, and a failed load stops here.
            if (siteUrl != null && !siteUrl.isEmpty()) {
                siteUrl = CommonUtil.getDecodedUrl(siteUrl);
                if (!siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                    return;
                }

                if (!webFragment.loadWebPage(siteUrl)) {
                    return;
                }

                // An already visible web page simply loads the new address without sliding in
                // again.
                if (!webFragment.isVisible()) {
                    showWebView();
                }
            }

        } catch (Exception ignore) {
        }
    }

    public void hideWebView() {
        try {
            // The detail container is made visible before the slide, so it shows underneath as the
            // web page moves down.
            grabDetailContainer.setVisibility(View.VISIBLE);

            transaction = fragmentManager.beginTransaction();
            transaction.show(grabDetailFragment);
            transaction.commit();

            // Y moves from 0.0 to 1.0 of the parent's height, sliding the web container down and
            // out below the bottom edge.
            Animation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);

            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(hideWebListener);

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
                // Once the web page fully covers the screen, the detail container and its fragment
                // are hidden beneath it.
                webContainer.clearAnimation();
                animating = false;

                grabDetailContainer.setVisibility(View.INVISIBLE);

                transaction = fragmentManager.beginTransaction();
                transaction.hide(grabDetailFragment);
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
                // The web fragment is hidden and reset only after the slide ends, so its page
                // stays visible while it moves away.
                transaction = fragmentManager.beginTransaction();
                transaction.hide(webFragment);
                transaction.commit();

                webFragment.reset();

                webContainer.setVisibility(View.INVISIBLE);
                webContainer.clearAnimation();

                // Cleared last, so back presses stay blocked until every step of the hide has run.
                animating = false;

            } catch (Exception ignore) {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
