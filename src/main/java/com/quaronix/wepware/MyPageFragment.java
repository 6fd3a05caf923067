/*
 * Shows the current user's "my page" with profile name, about text and picture, and embeds a child
 * CommunityListFragment that lists the user's messages. Each onResume starts two independent
 * asynchronous loads. ProfileLoadTask fetches the profile through PeopleApi on a background thread
 * and fills the views back on the main thread. A delayed runnable asks the child list to load with
 * a user-message filter. The profile field is shared state: the task replaces it, and the
 * search-friend click reads its counts. The three buttons and the picture hand off to
 * AppNavigator.
 */
package com.quaronix.wepware;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomButton;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.SearchFilter;
import com.quaronix.wepware.model.UserProfile;

public class MyPageFragment extends Fragment {

    private final String TAG = "MyPageFragment";

    private ViewGroup rootView;
    private MainActivity activity;
    private Handler handler;
    private GlideImageLoader imageLoader;
    private ImageView profileImageView;
    private CustomTextView userNameView;
    private CustomTextView aboutMeView;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private CommunityListFragment userMessagesFragment;
    private Handler messageHandler;

    private CustomButton profileEditButton;
    private CustomButton searchFriendButton;
    private CustomButton inviteFriendButton;

    /**
     * Starts as the empty UserProfile made in onCreateView. It is replaced by whatever the latest
     * finished ProfileLoadTask fetched.
     */
    private UserProfile profile;

    public MyPageFragment() {

    }

    public void init(int idx, Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            activity = (MainActivity)getActivity();
            imageLoader = new GlideImageLoader();
            // Gives the search-friend click something to read if it fires before the first profile
            // load finishes.
            profile = new UserProfile();
            // Created on the main thread, so it is bound to the main looper. It is handed to the
            // child list in the init call below.
            messageHandler = new Handler();
            rootView = (ViewGroup)inflater.inflate(R.layout.fragment_my_page, container, false);
            profileImageView = rootView.findViewById(R.id.user_profile_image);
            userNameView = rootView.findViewById(R.id.title_user_name);
            aboutMeView = rootView.findViewById(R.id.title_user_about_me);

            profileEditButton = rootView.findViewById(R.id.btn_profile_edit);
            searchFriendButton = rootView.findViewById(R.id.btn_search_friend);
            inviteFriendButton = rootView.findViewById(R.id.btn_invite_friend);

            profileImageView.setOnClickListener(clickListener);
            profileEditButton.setOnClickListener(clickListener);
            searchFriendButton.setOnClickListener(clickListener);
            inviteFriendButton.setOnClickListener(clickListener);

            // The child list belongs to this fragment's child fragment manager, which keeps it
            // (and restores it with this fragment), so a new view takes it back instead of adding
            // another.
            fragmentManager = getChildFragmentManager();
            userMessagesFragment = (CommunityListFragment) fragmentManager.findFragmentByTag(AppConfig.FRAGMENT_USER_MESSAGES_TAG);
            if (userMessagesFragment == null) {
                userMessagesFragment = new CommunityListFragment();

                transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.layout_user_message_fragment, userMessagesFragment, AppConfig.FRAGMENT_USER_MESSAGES_TAG);
                transaction.show(userMessagesFragment);
                // commit only schedules the transaction, so the child is not yet attached when
                // onCreateView returns.
                transaction.commit();
            }
            // The same fragment index as the filter in loadCommunityList, so the child list and
            // its filter agree. A restored child gets it too, since init is not saved with it.
            userMessagesFragment.init(AppConfig.FRAGMENT_USER_MESSAGES_IDX, messageHandler);
        } catch (Exception ex) {
        }

        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           try {
               if (view == profileEditButton || view == profileImageView) {
                   AppNavigator.goToProfileEdit(activity);
               } else if (view == searchFriendButton) {
                   // The three counts come from the profile field. They reflect the last completed
                   // load, or whatever the empty placeholder holds if no load has finished.
                   AppNavigator.goToPeople(
                           activity, AppConfig.mUserIdx, 50, getString(R.string.label_people_title_search_friend),
                           profile.mFriendCnt, profile.mFollowingCnt, profile.mFollowerCnt);
               } else if (view == inviteFriendButton) {
                   AppNavigator.inviteFriends(activity);
               }
           } catch (Exception ex) {
           }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Neither call waits for the other. The profile task and the delayed list load can finish
        // in either order.
        loadMyProfile();
        loadCommunityList();
    }

    private void loadMyProfile() {
        // The string is only a tag. doInBackground returns it unchanged to onPostExecute, which
        // ignores it.
        new ProfileLoadTask().execute("LOAD_MY_PROFILE_INFO");
    }

    private void loadCommunityList () {
        try {
            Handler handler = new Handler();
            // A Handler built without a looper on the main thread posts to the main looper. The
            // runnable therefore touches the child fragment on the UI thread, 200 ms after
            // onResume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SearchFilter communityListSearchFilter = new SearchFilter();
                    communityListSearchFilter.mFragmentIdx = AppConfig.FRAGMENT_USER_MESSAGES_IDX;
                    communityListSearchFilter.mContentIdx = AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_LIST_IDX;

                    // The same filter object goes first to initLoadParam and then to
                    // loadCommunityListData, in that order.
                    userMessagesFragment.initLoadParam(communityListSearchFilter);
                    userMessagesFragment.loadCommunityListData(communityListSearchFilter);
                }
            }, 200L);
        } catch (Exception ex) {
        }
    }

    /**
     * A non-static inner class, so it reaches the fragment's views and profile field directly.
     */
    public class ProfileLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                PeopleApi api = new PeopleApi();
                // Runs off the main thread and overwrites the shared profile field. For a user id
                // "abc", the query is "id=abc". If the call throws, the exception is swallowed and
                // the previous profile stays in place.
                profile = api.getProfileInfo(String.format("id=%s", AppConfig.mUserId));
            } catch (Exception ex) {
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String param) {
            try {
                // Runs on the main thread after doInBackground returns. If the views are not bound
                // or the profile is null, the exception is swallowed and the screen keeps its old
                // text.
                userNameView.setText(profile.mUserName);
                aboutMeView.setText(profile.mUserAboutMe);
                // The drawable resource is passed along with the parsed image URL, and the image
                // is drawn into profileImageView in circular form.
                imageLoader.loadCircleImage(activity, R.drawable.ic_stub_gallery_grabs_profile, profileImageView, Uri.parse(profile.mUserImageUrl));
            } catch (Exception ex) {
            }
        }
    }
}
