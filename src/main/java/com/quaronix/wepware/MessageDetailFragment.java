/*
 * Shows one message with its reply list, and lets the user like it, reply to it, delete replies
 * and open its linked content. onCreateView binds the views and reads the message index and type
 * from the host activity and the cached message item, then starts MessageDetailTask to load the
 * message and replies. Both AsyncTask subclasses call the network APIs in doInBackground and write
 * into the shared currentMessage, then update the views in onPostExecute on the main thread. The
 * click listener and the handler start these tasks or open pages through the activity and
 * AppNavigator. Most methods catch and ignore exceptions, so a failure leaves the screen as it
 * was.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.adapter.ReplyListAdapter;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.api.ReplyApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomListView;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Comment;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be hosted by a MessageDetailActivity, since onCreateView casts getActivity() to it and
 * reads the message index and content type from it.
 */
public class MessageDetailFragment extends Fragment {
    private MessageDetailActivity activity;
    private Context context;
    private GlideImageLoader imageLoader;
    /**
     * Both come from the host activity. LOAD_MESSAGE_DETAIL sends them to fetch the message when
     * the cached item has no user id, and messageIdx also keys the reply list load and reply
     * deletes.
     */
    private String messageIdx;
    private String contentType;
    private MessageApi groupMessageApi;
    private ReplyApi replyApi;
    /**
     * The last view clicked. The click listener clears its selected state before selecting the new
     * view, so each click moves the selection from the previous view to the clicked one.
     */
    private View selectedView;
    private ReplyListAdapter replyAdapter;
    /**
     * Shared between the main thread and both tasks. It starts as AppNavigator's cached item and
     * may be replaced by LOAD_MESSAGE_DETAIL. Its reply and like counts are rewritten in
     * doInBackground before onPostExecute shows them.
     */
    private NotificationItem currentMessage;
    /**
     * Set by LOAD_MESSAGE_DETAIL to the player URL derived from mOrgImgUrl, or to mSiteUrl when
     * that is the video. The play button opens it.
     */
    private String videoUrl;
    private int videoFlag;      // 0 - not video, 1 - video
    private ProgressBar loadingSpinner;
    private ViewGroup rootLayout;
    private ViewGroup itemLayout;
    private ViewGroup replyPostLayout;
    private ViewGroup imageBorderLayout;
    private CustomListView replyListView;
    private ImageView profileImageView;
    private ImageView contentImageView;
    private ImageView mashUpIconView;
    private CustomTextView userNameView;
    private CustomTextView gmtTimeView;
    private CustomTextView titleView;
    private CustomTextView descriptionView;
    private CustomTextView commentView;
    private CustomTextView replyCountView;
    private CustomTextView regrabCountView;
    private CustomTextView likeCountView;
    private Button popupButton;
    private Button replyButton;
    private Button regrabButton;
    private Button likeButton;
    private Button sendButton;
    private Button shareButton;
    private MaterialButton replyPostButton;
    private Button playVideoButton;
    private Button zoomImageButton;
    private TextInputEditText replyInput;

    private final String tag = "MessageDetailFragment";

    public MessageDetailFragment() {
    }

    /**
     * Handles every view registered in onCreateView. Content types are compared as strings: "8"
     * and "3" open the linked file or page, "9" opens a preview page built from mEncIdx, and only
     * "8" makes the title open the site URL.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                // Selection moves to the clicked view before its action runs, so the view stays
                // selected even if the action then throws.
                v.setSelected(true);
                selectedView = v;
                if (v == replyButton) replyInput.requestFocus();
                else if (v == regrabButton) AppNavigator.goToMessageRegrab(activity, currentMessage, 0);
                else if (v == likeButton) toggleLike();
                else if (v == shareButton) AppNavigator.shareMessage(context, currentMessage, AppNavigator.SHARE_IMAGE);
                else if (v == titleView) {
                    if (currentMessage.mContentType.equalsIgnoreCase("8")) {
                        activity.goToWebPage(currentMessage.mSiteUrl);
                    }
                } else if (v == descriptionView) {
                    String urlStr = CommonUtil.detectUrlInText(descriptionView.getText().toString());
                    if (urlStr != null && urlStr.isEmpty() == false) activity.goToWebPage(urlStr);
                }
                else if (v == contentImageView) {
                    // The site URL picks the viewer. An extra-file type goes to that viewer and a
                    // PDF goes to the PDF viewer. Anything else opens as a web page, except that a
                    // document file is swapped for its preview URL built from mEncIdx.
                    if (currentMessage.mContentType.equalsIgnoreCase("8") ||
                            currentMessage.mContentType.equalsIgnoreCase("3")) {
                        if (AppNavigator.checkExtraFileViewer(currentMessage.mSiteUrl)) {
                            AppNavigator.goToExtraFileViewer(activity, currentMessage.mSiteUrl);
                        } else if (AppNavigator.checkPdfFile(currentMessage.mSiteUrl)) {
                            AppNavigator.goToPdfViewer(context, Uri.parse(currentMessage.mSiteUrl));
                        } else {
                            String urlStr = currentMessage.mSiteUrl;
                            if (AppNavigator.checkDocFile(urlStr)) {
                                urlStr = AppNavigator.getGrabPreviewUrl(currentMessage.mEncIdx);
                            }
                            activity.goToWebPage(urlStr);
                        }
                    } else if (currentMessage.mContentType.equalsIgnoreCase("9")) {
                        String urlStr = AppNavigator.getGrabPreviewUrl(currentMessage.mEncIdx);
                        activity.goToWebPage(urlStr);
                    }
                } else if (v == replyPostButton) {
                    // The keyboard is hidden and the input cleared whether or not a reply is sent.
                    // If an add is not done, MessageReplyTask puts the text back.
                    CommonUtil.toggleSoftKeyboard(context, replyInput, false);
                    String replyStr = replyInput.getText().toString();
                    if (replyStr.isEmpty() == false) sendReply(replyStr);
                    else {
                        Toast.makeText(context, getString(R.string.msg_info_invalid_reply), Toast.LENGTH_LONG).show();
                    }
                    replyInput.setText("");
                } else if (v == playVideoButton) {
                    activity.goToWebPage(videoUrl);
                } else if (v == zoomImageButton) {
                    // The context is the host activity assigned in onCreateView, so the cast
                    // holds.
                    AppNavigator.goToImageViewer((Activity)context, 12, currentMessage.mOrgImgUrl);
                } else if (v == profileImageView) {
                    // The same profile page that HANDLER_GO_TO_GRAB_BOARD builds: a fixed host,
                    // then "/" and the author's user id.
                    String profileViewUrl = "https://my.app-host.example" + "/" + currentMessage.mUserId;
                    // The handler is passed so the page comes back as HANDLER_SHOW_WEB_VIEW and opens
                    // through activity.goToWebPage.
                    AppNavigator.goToWebView(mHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, profileViewUrl);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The message codes are HANDLER_SHOW_WEB_VIEW, which carries a URL String to open;
     * HANDLER_GO_TO_GRAB_BOARD, which carries a Comment whose user profile page is opened; and
     * HANDLER_DELETE_REPLY, which carries a Comment to delete. The adapter and goToWebView post
     * these codes here, and a wrong obj type throws and the message is dropped.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String page = null;
                // Message codes other than the three below fall through the switch and do nothing.
                switch (msg.what) {
                    case AppConfig.HANDLER_SHOW_WEB_VIEW: {
                        page = (String)msg.obj;
                        activity.goToWebPage(page);
                        break;
                    }
                    case AppConfig.HANDLER_GO_TO_GRAB_BOARD: {
                        page = "https://my.app-host.example" + "/" + ((Comment)msg.obj).mUserId;
                        activity.goToWebPage(page);
                        break;
                    }
                    case AppConfig.HANDLER_DELETE_REPLY: {
                        Comment reply = (Comment)msg.obj;
                        deleteReply(reply);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The array order is fixed by MessageReplyTask: action, message index, memo index, reply text,
     * sender id, content type.
     */
    private void sendReply(String replyStr) {
        String[] params = new String[6];
        params[0] = "ADD_MESSAGE_REPLY";
        params[1] = currentMessage.mIdx;
        params[2] = currentMessage.mOpenMemoIdx;
        params[3] = replyStr;
        params[4] = currentMessage.mSenderId;
        params[5] = currentMessage.mContentType;
        new MessageReplyTask().execute(params);
    }

    /**
     * Each AppConfig flag that is set selects its button once and is then cleared, so a later
     * reload does not select the button again. It runs after bindMessageDetail, so the like flag
     * is not overwritten by the like state bound there.
     */
    private void restoreGcmSelections() {
        if (AppConfig.mGCMGroupReply == true) {
            replyButton.setSelected(true);
            AppConfig.mGCMGroupReply = false;
        }
        if (AppConfig.mGCMGroupRegrab == true) {
            regrabButton.setSelected(true);
            AppConfig.mGCMGroupRegrab = false;
        }
        if (AppConfig.mGCMGroupLike == true) {
            likeButton.setSelected(true);
            AppConfig.mGCMGroupLike = false;
        }
    }

    /**
     * params[3] is the index of the reply to delete. The list is then reloaded by messageIdx from
     * the activity, while an added reply reloads by currentMessage.mIdx.
     */
    private void deleteReply(Comment reply) {
        String[] params = new String[4];
        params[0] = "DELETE_MESSAGE_REPLY";
        params[1] = messageIdx;
        params[2] = currentMessage.mOpenMemoIdx;
        params[3] = reply.mIdx;
        new MessageReplyTask().execute(params);
    }

    /**
     * Copies currentMessage into the views, and a null or empty text field hides its view. It
     * touches views, so it is only called from onPostExecute on the main thread.
     */
    private void bindMessageDetail() {
        try {
            userNameView.setText(currentMessage.mUserName);
            gmtTimeView.setText(currentMessage.mGmtTimezone);
            titleView.setText(currentMessage.mSiteUrlTitle);
            replyCountView.setText(currentMessage.mReplyCnt);
            likeCountView.setText(currentMessage.mLikeCnt);
            likeButton.setSelected(currentMessage.mIsLike);

            if (currentMessage.mSiteUrlTitle == null || currentMessage.mSiteUrlTitle.isEmpty()) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(currentMessage.mSiteUrlTitle);
            }

            if (currentMessage.mDescription == null || currentMessage.mDescription.isEmpty()) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(currentMessage.mDescription);
            }

            if (currentMessage.mComment == null || currentMessage.mComment.isEmpty()) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(currentMessage.mComment);
            }

            if (currentMessage.mUserProfileImgUrl != null && currentMessage.mUserProfileImgUrl.isEmpty() == false) {
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile,
                        profileImageView, Uri.parse(currentMessage.mUserProfileImgUrl));
            }

            // A video in mOrgImgUrl replaces mSiteUrl with its player URL, so later clicks and the
            // thumbnail load use that URL. A video already in mSiteUrl is left as is. INVISIBLE
            // keeps the button's space in the layout, unlike GONE.
            if (MediaUtils.isVideoUrl(currentMessage.mOrgImgUrl)) {
                currentMessage.mSiteUrl = MediaUtils.getVideoPlayerUrl(currentMessage.mOrgImgUrl);
                playVideoButton.setVisibility(View.VISIBLE);
            } else if (MediaUtils.isVideoUrl(currentMessage.mSiteUrl)) {
                playVideoButton.setVisibility(View.VISIBLE);
            } else {
                playVideoButton.setVisibility(View.INVISIBLE);
            }

            if (currentMessage.mContentType.equalsIgnoreCase("9")) {
                mashUpIconView.setVisibility(View.VISIBLE);
            } else {
                mashUpIconView.setVisibility(View.INVISIBLE);
            }

            // Regrab shows when the memo index is exactly "0". Otherwise it is hidden for a
            // message with no user id or one posted by AppConfig.mUserId, and shown for anyone
            // else's.
            if (currentMessage.mOpenMemoIdx != null && currentMessage.mOpenMemoIdx.equalsIgnoreCase("0")) {
                regrabButton.setVisibility(View.VISIBLE);
            } else {
                if (currentMessage.mUserId == null ||
                        currentMessage.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
                    regrabButton.setVisibility(View.GONE);
                } else {
                    regrabButton.setVisibility(View.VISIBLE);
                }
            }

            // Content type "1" hides the image frame even when an image URL exists. Other types
            // show the frame with a zoom button and load a thumbnail from the image and site URLs.
            if (currentMessage.mOrgImgUrl != null && currentMessage.mOrgImgUrl.isEmpty() == false) {
                if (currentMessage.mContentType.equalsIgnoreCase("1")) {
                    zoomImageButton.setVisibility(View.INVISIBLE);
                    imageBorderLayout.setVisibility(View.GONE);
                } else {
                    zoomImageButton.setVisibility(View.VISIBLE);
                    imageBorderLayout.setVisibility(View.VISIBLE);
                    MediaUtils.loadThumbImage(context, imageLoader, currentMessage.mOrgImgUrl,
                            currentMessage.mSiteUrl, contentImageView);
                }
            } else {
                imageBorderLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The server decides whether this adds or removes the like. MessageDetailTask infers the new
     * state from the returned count.
     */
    private void toggleLike() {
        String[] params = new String[2];
        params[0] = "MODIFY_GROUP_MESSAGE_LIKE_CNT";
        params[1] = currentMessage.mIdx;
        new MessageDetailTask().execute(params);
    }

    /**
     * Reuses the cached message when it already has a user id, and reloads the replies on each
     * call.
     */
    public void loadMessageDetailData() {
        String[] params = new String[1];
        params[0] = "LOAD_MESSAGE_DETAIL";
        new MessageDetailTask().execute(params);
    }

    /**
     * Adds or deletes a reply, then reloads the reply list and count. Any other action string
     * skips straight to the reload and is reported as not done.
     */
    public class MessageReplyTask extends AsyncTask<String, Integer, String> {
        /**
         * replyItems stays null when the work throws, and onPostExecute then leaves the list and
         * count untouched.
         */
        private ArrayList<Comment> replyItems;
        private final String tag = "MessageReplyTask";
        // The server's result of the add or delete (0: not done), and the reply text to give back
        // to the input when an add was not done.
        private int replyResult;
        private String replyStr;

        @Override
        protected String doInBackground(String... params) {
            try {
                String action = params[0];
                String groupMessageIdx = params[1];
                String openMemoIdx = params[2];

                // An add sends the action "write", the message index and the text as name-value
                // pairs.
                if (action.equalsIgnoreCase("ADD_MESSAGE_REPLY")) {
                    replyStr = params[3];
                    String receiverId = params[4];
                    String contentType = params[5];
                    ArrayList<NameValuePair> replyParams = new ArrayList<>();
                    replyParams.add(new BasicNameValuePair("action", "write"));
                    replyParams.add(new BasicNameValuePair("idx", groupMessageIdx));
                    replyParams.add(new BasicNameValuePair("description", replyStr));
                    replyResult = replyApi.addGroupMessageReply(replyParams);
                } else if (action.equalsIgnoreCase("DELETE_MESSAGE_REPLY")) {
                    String replyIdx = params[3];
                    // A delete is sent as a query string rather than as name-value pairs.
                    String param = String.format("action=delete&idx=%s", replyIdx);
                    replyResult = replyApi.deleteGroupMessageReply(param);
                }

                // Runs in the same try after the add or delete, so if either call throws, the
                // reload is skipped and replyItems stays null.
                String param = String.format("idx=%s", groupMessageIdx);
                replyItems = replyApi.getGroupMessageReplyList(param);
                // The count comes from a separate ReplyApi call after the list load. It is stored
                // as text formatted with the device locale, so 12 becomes "12".
                currentMessage.mReplyCnt = String.format(Locale.getDefault(), "%d", replyApi.getGroupMessageReplyCnt());
            } catch (Exception e) {
            }
            // Returns the action string whether or not the work succeeded. onPostExecute judges
            // the outcome from replyResult and replyItems instead.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (replyItems != null) {
                    replyAdapter.setReplyItemList(replyItems);
                    replyAdapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnItems(replyListView);
                    replyCountView.setText(currentMessage.mReplyCnt);
                }
                // A reply the server did not take is said so and put back in the input, not lost.
                if (replyResult == 0) {
                    Toast.makeText(context, getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();
                    // replyStr is only set by an add, so a delete that is not done shows the
                    // message but leaves the input alone.
                    if (replyStr != null) replyInput.setText(replyStr);
                }
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner shows for the whole
            // request. onPostExecute hides it unless something before that line throws.
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the message and its replies, or toggles the like, then rebinds the whole message view.
     * Only the two action strings below do any work.
     */
    public class MessageDetailTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Comment> replyItems;
        private final String tag = "MessageDetailTask";

        @Override
        protected String doInBackground(String... params) {
            try {
                String action = params[0];

                if (action.equalsIgnoreCase("LOAD_MESSAGE_DETAIL")) {
                    // A cached item without a user id is treated as incomplete. The full message
                    // is fetched by index and type and stored back as AppNavigator's current item.
                    if (currentMessage.mUserId == null) {
                        String param = String.format("idx=%s&type=%s", messageIdx, contentType);
                        currentMessage = groupMessageApi.getGroupMessage(param);
                        AppNavigator.setCurMessageItem(currentMessage);
                    }
                    // Same priority as bindMessageDetail: a video in mOrgImgUrl wins over one in
                    // mSiteUrl.
                    if (MediaUtils.isVideoUrl(currentMessage.mOrgImgUrl)) {
                        videoUrl = MediaUtils.getVideoPlayerUrl(currentMessage.mOrgImgUrl);
                        videoFlag = 1;
                    } else if (MediaUtils.isVideoUrl(currentMessage.mSiteUrl)) {
                        videoUrl = currentMessage.mSiteUrl;
                        videoFlag = 1;
                    } else videoFlag = 0;
                    String param = String.format("idx=%s", messageIdx);
                    replyItems = replyApi.getGroupMessageReplyList(param);
                } else if (action.equalsIgnoreCase("MODIFY_GROUP_MESSAGE_LIKE_CNT")) {
                    String messageIdx = params[1];
                    String param = String.format("groupMessageIdx=%s", messageIdx);
                    // For example, a stored count of "4" and a returned 5 mean the like was added,
                    // so mIsLike becomes true; a returned 3 makes it false. A count that does not
                    // parse as an int throws and is caught, leaving the like and the AppConfig
                    // refresh flag unchanged.
                    int likeCnt = Integer.parseInt(currentMessage.mLikeCnt);
                    int newLikeCnt = groupMessageApi.modifyGroupMessageLikeCnt(param, likeCnt);
                    currentMessage.mLikeCnt = Integer.toString(newLikeCnt);
                    currentMessage.mIsLike = newLikeCnt > likeCnt;
                    AppConfig.mRefreshGroupMessagesIfNeed = true;
                }
            } catch (Exception e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // bindMessageDetail below sets the same button and count again from
                // currentMessage, so the like result shows either way.
                if (result.equalsIgnoreCase("MODIFY_GROUP_MESSAGE_LIKE_CNT")) {
                    if (currentMessage.mIsLike) likeButton.setSelected(true);
                    else likeButton.setSelected(false);
                    likeCountView.setText(currentMessage.mLikeCnt);
                }
                // Rebinds after both actions. restoreGcmSelections runs after the bind so a
                // flagged selection is not reset by it.
                bindMessageDetail();
                restoreGcmSelections();
                // replyItems is only filled by LOAD_MESSAGE_DETAIL, so a like toggle leaves the
                // reply list as it is.
                if (replyItems != null) {
                    replyAdapter.setReplyItemList(replyItems);
                    replyAdapter.notifyDataSetChanged();
                    CommonUtil.setListViewHeightBasedOnItems(replyListView);
                }
                loadingSpinner.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The inflated root is returned even when a later step throws, so the screen can show without
     * data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_message_detail, container, false);
            itemLayout = rootLayout.findViewById(R.id.layout_memo_item_detail);
            replyPostLayout = rootLayout.findViewById(R.id.layout_memo_reply_post);
            replyListView = rootLayout.findViewById(R.id.reply_list);

            profileImageView = itemLayout.findViewById(R.id.memo_item_profile_image);
            userNameView = itemLayout.findViewById(R.id.memo_item_user_name);
            gmtTimeView = itemLayout.findViewById(R.id.memo_item_gmt_time);
            imageBorderLayout = itemLayout.findViewById(R.id.layout_memo_item_image_border);
            contentImageView = itemLayout.findViewById(R.id.memo_item_image);
            mashUpIconView = itemLayout.findViewById(R.id.memo_item_mash_up_icon);
            titleView = itemLayout.findViewById(R.id.memo_item_title);
            descriptionView = itemLayout.findViewById(R.id.memo_item_description);
            commentView = itemLayout.findViewById(R.id.memo_item_comment);
            replyCountView = itemLayout.findViewById(R.id.memo_item_reply_cnt);
            regrabCountView = itemLayout.findViewById(R.id.memo_item_regrab_cnt);
            likeCountView = itemLayout.findViewById(R.id.memo_item_like_cnt);
            popupButton = itemLayout.findViewById(R.id.btn_memo_item_popup);
            replyButton = itemLayout.findViewById(R.id.memo_item_reply);
            regrabButton = itemLayout.findViewById(R.id.memo_item_regrab);
            likeButton = itemLayout.findViewById(R.id.memo_item_like);
            sendButton = itemLayout.findViewById(R.id.memo_item_send);
            shareButton = itemLayout.findViewById(R.id.memo_item_share);
            playVideoButton = itemLayout.findViewById(R.id.btn_play_video);
            zoomImageButton = itemLayout.findViewById(R.id.btn_zoom_image);
            // The reply input and post button sit in their own layout, apart from the message
            // item.
            replyInput = replyPostLayout.findViewById(R.id.edit_memo_reply);
            replyPostButton = replyPostLayout.findViewById(R.id.btn_memo_reply_post);
            loadingSpinner = rootLayout.findViewById(R.id.loading_spinner);

            // The regrab count and the send and popup buttons are kept out of view on this screen.
            regrabCountView.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.GONE);
            popupButton.setVisibility(View.INVISIBLE);

            profileImageView.setOnClickListener(clickListener);
            titleView.setOnClickListener(clickListener);
            descriptionView.setOnClickListener(clickListener);
            contentImageView.setOnClickListener(clickListener);
            playVideoButton.setOnClickListener(clickListener);
            zoomImageButton.setOnClickListener(clickListener);
            popupButton.setOnClickListener(clickListener);
            replyButton.setOnClickListener(clickListener);
            regrabButton.setOnClickListener(clickListener);
            likeButton.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);
            replyPostButton.setOnClickListener(clickListener);

            // The activity, APIs, cached message and adapter are set before loadMessageDetailData,
            // whose task reads them. The listeners registered above fire only on later clicks, so
            // they see these fields already set.
            activity = (MessageDetailActivity) getActivity();
            context = getActivity();
            imageLoader = new GlideImageLoader();
            messageIdx = activity.getMessageIdx();
            contentType = activity.getContentType();
            groupMessageApi = new MessageApi();
            replyApi = new ReplyApi();
            currentMessage = AppNavigator.getCurMessageItem();
            // The adapter is given mHandler as the route for its row actions back to this
            // fragment.
            replyAdapter = new ReplyListAdapter(context, mHandler);
            replyListView.setAdapter(replyAdapter);
            loadMessageDetailData();
        } catch (Exception e) {
        }
        return rootLayout;
    }
}
