/*
 * Shows one grab in detail, with its owner, folder, title, description, image or video, counters
 * and replies, and lets the user like, reply, share, regrab, subscribe to its folder, edit, delete
 * or report it. onCreateView binds the views, takes the current item from AppNavigator and starts
 * a DetailTask. Every server call runs in one of three AsyncTask subclasses. Each task writes
 * shared fields such as memoItem, subscriptionStatus and mediaType in doInBackground, then
 * re-binds the views in onPostExecute through bindMemoItem. Clicks arrive through one shared
 * listener. Messages from the reply list and from AppNavigator arrive through mHandler, and both
 * routes call the same task-starting methods.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.api.ReplyApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomListView;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Comment;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.popup.MemoPopup;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GrabDetailFragment extends Fragment {
    private final String TAG = "GrabDetailFragment";

    /**
     * Both activity and context are set from getActivity() in onCreateView. The click listener,
     * the handler and every task use them, so none of these may run before onCreateView.
     */
    GrabDetailActivity activity;
    Context context;

    private ViewGroup rootView;              // fragment의 최상위 layout 이다.
    private ViewGroup detailLayout;          // grab item 영역이다.
    private ViewGroup replyPostLayout;       // 리플 입력 영역이다.
    private CustomListView replyListView;    // 리플 리스트 영역이다.

    private ImageView profileImage;          // 프로파일 아이콘이다.
    private ImageView memoImage;             // 메모 이미지이다.
    private ImageView mashUpIcon;            // 인라인 미디어 표시용 아이콘이다.
    private CustomTextView bindText;         // 결합된 텍스트이다.
    private CustomTextView userNameText;     // 소유자의 이름이다.
    private CustomTextView gmtTimeText;      // 생성 시간값이다.
    public ViewGroup mMemoItemFolderLayout;  // 폴더 이름의 경계 레이아웃이다.
    public ImageView mMemoItemFolderIcon;    // 폴더 아이콘이다.
    public CustomTextView mMemoItemFolderName; // 폴더 이름이다.

    private ViewGroup imageBorderLayout;     // 이미지의 경계 레이아웃이다.
    private CustomTextView titleText;        // 타이틀 텍스트이다.
    private CustomTextView descriptionText;  // 상세 설명 텍스트이다.
    private Button subscribeButton;          // 구독 버튼이다.
    private Button popupButton;              // 팝업 메뉴표시 버튼이다.

    private CustomTextView replyCountText;   // 댓글수 텍스트이다.
    private CustomTextView regrabCountText;  // 재공유 횟수 텍스트이다.
    private CustomTextView likeCountText;    // 좋아요 횟수 텍스트이다.

    private Button replyButton;              // 리플 표시 버튼이다.
    private Button regrabButton;             // 재공유 버튼이다.
    private Button likeButton;               // 좋아요 버튼이다.
    private Button sendButton;               // 공유 하기 버튼이다.
    private Button shareButton;              // 임의 공유 버튼이다.
    private Button playVideoButton;          // 비디오 재생용 버튼이다.
    private Button zoomImageButton;          // 이미지 확대용 버튼이다.
    private TextInputEditText replyEditText; // 리플 입력 텍스트이다.
    private MaterialButton replyPostButton;  // 리플 신규등록 버튼이다.
    private ProgressBar loadingSpinner;      // 로딩 스피너.

    /**
     * The item on screen. It starts as AppNavigator's current item. A DetailTask load may replace
     * it for relevant memos, and the tasks update its counts and like state in place from
     * background threads.
     */
    Post memoItem;                           // 메모 데이터.
    private ReplyListAdapter replyAdapter;   // 답글 Adapter.

    private String memoIdx;                  // 메모 아이디.
    private String contentType;              // 컨텐츠 형식.
    /**
     * Copied from the activity, but DetailTask asks activity.isRelevantMemoItem() again instead of
     * reading this field.
     */
    private boolean relevantMemoItem;        // 메모 데이터 소유 여부.
    private String videoUrl;                 // 비디오 파일 Url.
    /**
     * Set only by the LOAD_GRAB_DETAIL_DATA action. DetailTask.onPostExecute reads it to show the
     * play button, and getMediaType hands it out. It stays 0 until the first load finishes.
     */
    private int mediaType;                   // 미디어 파일 여부.
    private String mediaFilePath;            // 미디어 파일 경로.
    /**
     * Subscription state of the item's folder: 1 subscribed, 0 not, judging by the toasts in
     * SubscribeTask. It starts at 0. It only changes when the server returns a status other than
     * -1.
     */
    private int subscriptionStatus;          // 구독 여부.

    private MemoApi memoService;             // 메모 서비스 객체.
    private ReplyApi replyApi;               // 답글 서비스 객체.
    private GlideImageLoader imageLoader;    // 이미지 컨트롤러.

    /**
     * The one view shown as selected. Each click clears the previous one, so at most one view in
     * this listener's set stays selected at a time.
     */
    private View selectedView;               // 선택된 버튼의 뷰.
    /**
     * Grab 상세 이벤트 리스너 객체이다.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the clicked view by identity, so each view registered in onCreateView
        // needs its own branch. A view with no branch is only marked selected.
        @Override
        public void onClick(View v) {
            // The catch swallows every exception. A click that reaches a null memoItem, for
            // example before the first load binds it, simply does nothing.
            try {
                String url;
                // 선택된 버튼의 Activated 상태를 해제하고 다시 선택 처리 한다.
                if (null != selectedView) {
                    selectedView.setSelected(false);
                }
                // Selection moves before the branch runs. Tapping like and then reply leaves only
                // replyButton selected, whatever the like request returns.
                v.setSelected(true);
                selectedView = v;

                // Only moves focus to the reply box. Sending is done by replyPostButton.
                if (v == replyButton) {
                    replyEditText.requestFocus();

                } else if (v == popupButton) {
                    showPopupMenu(popupButton, memoItem);

                } else if (v == regrabButton) {
                    // Regrab is handed to the activity. bindMemoItem disables this button for the
                    // owner's own grab.
                    activity.goToRegrab(memoItem);

                } else if (v == likeButton) {
                    likeMemo();  // Like

                } else if (v == replyPostButton) {
                    // The keyboard is hidden and the edit box is cleared whether or not the text
                    // was sent; ReplyTask puts back a reply the server did not take. An
                    // all-whitespace reply is trimmed to empty and only shows the toast.
                    CommonUtil.toggleSoftKeyboard(context, replyEditText, false);
                    String replyText = replyEditText.getText().toString().trim();

                    if (!replyText.isEmpty()) {
                        postReply(replyText);   // 댓글 저장
                    } else {
                        Toast.makeText(context, getString(R.string.msg_info_invalid_reply), Toast.LENGTH_LONG).show();
                    }

                    replyEditText.setText("");  // Clear

                } else if (v == sendButton) {
                    // Shares with a friend by the item's index and content type. The cast requires
                    // the context to be an Activity, which holds because context is set from
                    // getActivity().
                    AppNavigator.goToGrabShare((Activity) context,
                            AppConfig.GRAB_SHARE_WITH_FRIEND,
                            memoItem.mIdx, memoItem.mContentType);

                } else if (v == shareButton) {
                    AppNavigator.shareMemo(context, memoItem, AppNavigator.SHARE_LINK);

                } else if (v == playVideoButton) {
                    activity.goToWebPage(videoUrl);

                } else if (v == zoomImageButton) {
                    // Opens the full image from the original image URL. It reads from the general
                    // cache path, which is also where DetailTask builds mediaFilePath.
                    AppNavigator.goToImageViewer((Activity) context, MediaUtils.MEDIA_PATH_CACHE,
                            memoItem.mOrgImgUrl);

                } else if (v == descriptionText) {
                    // A description with no URL found yields null or empty, and then the tap does
                    // nothing.
                    url = CommonUtil.detectUrlInText(memoItem.mDescription);
                    if (url != null && !url.isEmpty()) {
                        activity.goToWebPage(url);
                    }

                } else if (v == titleText || v == memoImage || v == bindText) {
                    // Page and file grabs try these in order: an extra file viewer, a PDF viewer,
                    // and then a web page. Mash-up grabs open their preview page. Any other
                    // content type ignores the tap.
                    if (memoItem.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE)
                            || memoItem.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {

                        if (AppNavigator.checkExtraFileViewer(memoItem.mSiteUrl)) {
                            AppNavigator.goToExtraFileViewer(activity, memoItem.mSiteUrl);

                        } else if (AppNavigator.checkPdfFile(memoItem.mSiteUrl)) {
                            AppNavigator.goToPdfViewer(context, Uri.parse(memoItem.mSiteUrl));

                        } else {
                            url = memoItem.mSiteUrl;
                            // Document files open the server preview page built from the encoded
                            // index, not the raw site URL.
                            if (AppNavigator.checkDocFile(url)) {
                                url = AppNavigator.getGrabPreviewUrl(memoItem.mEncIdx);
                            }
                            activity.goToWebPage(url);
                        }

                    } else if (memoItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                        url = AppNavigator.getGrabPreviewUrl(memoItem.mEncIdx);
                        activity.goToWebPage(url);
                    }

                } else if (v == profileImage) {
                    // Profile taps open the owner's board by the item's user id.
                    url = AppNavigator.getGrabBoardUrl(memoItem.mUserId);
                    // The URL is passed through mHandler with HANDLER_SHOW_WEB_VIEW rather than
                    // opened here. handleMessage's case for it is what calls goToWebPage.
                    AppNavigator.goToWebView(mHandler, AppConfig.HANDLER_SHOW_WEB_VIEW, url);

                } else if (v == subscribeButton) {
                    // Only 0 and 1 act, and any other value ignores the tap. The status is not
                    // flipped here. SubscribeTask re-queries it from the server after the request.
                    switch (subscriptionStatus) {
                        case 1:
                            unsubscribeFolder(memoItem);
                            break;
                        case 0:
                            subscribeFolder(memoItem);
                            break;
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Grab Detail Thread Handler이다.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Messages come from AppNavigator.goToWebView and from ReplyListAdapter, which receives
        // this handler in onCreateView. Any other msg.what is ignored, and a wrong obj type ends
        // in the swallowed catch.
        @Override
        public void handleMessage(Message msg) {
            try {
                Comment item;
                String url;

                switch (msg.what) {
                    case AppConfig.HANDLER_SHOW_WEB_VIEW:   // 웹페이지 이동
                        url = (String) msg.obj;
                        activity.goToWebPage(url);
                        break;
                    // Carries a Comment and opens that commenter's board page. Profile taps on the
                    // grab itself build their URL with AppNavigator.getGrabBoardUrl instead.
                    case AppConfig.HANDLER_GO_TO_GRAB_BOARD: // 웹페이지 이동
                        item = (Comment) msg.obj;
                        url = String.format("%s/%s", "https://my.app.example", item.mUserId);
                        activity.goToWebPage(url);
                        break;
                    case AppConfig.HANDLER_DELETE_REPLY:
                        item = (Comment) msg.obj;
                        // The reply is deleted as soon as the message arrives. No confirmation is
                        // asked here.
                        deleteReply(item);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 메모 답글을 저장한다.
     *
     * @param description 답글 텍스트.
     */
    private void postReply(String description) {
        // The argument order must match ReplyTask.doInBackground. Index 0 is the action, 1 the
        // memo index, 2 its type, 3 the text and 4 the owner id.
        new ReplyTask().execute("ADD_MEMO_REPLY", memoItem.mIdx,
                memoItem.mContentType, description, memoItem.mUserId);
    }

    /**
     * Grab과 관련된 Flag들을 반영한다.
     */
    private void applyGcmFlags() {
        // Each push flag is used once and then cleared. A later re-bind after a like or subscribe
        // therefore does not select the button again. DetailTask calls this after bindMemoItem, so
        // a set flag overrides the like state that bindMemoItem just applied.
        if (AppConfig.mGCMGrabReply) {
            replyButton.setSelected(true);
            AppConfig.mGCMGrabReply = false;
        }

        if (AppConfig.mGCMGrabRegrab) {
            regrabButton.setSelected(true);
            AppConfig.mGCMGrabRegrab = false;
        }

        if (AppConfig.mGCMGrabLike) {
            likeButton.setSelected(true);
            AppConfig.mGCMGrabLike = false;
        }
    }

    /**
     * 메모를 삭제한다.
     *
     * @param item 메모 정보.
     */
    final void deleteGrab(Post item) {
        // Grab 삭제 처리
        new DetailTask().execute("DELETE_GRAB",
                item.mIdx, item.mContentType);
    }

    /**
     * 답글을 삭제한다.
     *
     * @param item 답글 정보.
     */
    private void deleteReply(Comment item) {
        // Index 3 carries the reply's own index, not text. After a successful delete, ReplyTask
        // reloads the whole list.
        new ReplyTask().execute("DELETE_MEMO_REPLY", memoItem.mIdx,
                memoItem.mContentType, item.mIdx);
    }

    /**
     * 메모 상세 정보를 표시한다.
     */
    private void bindMemoItem() {
        // Called after every task, so it must be safe to repeat. Each branch sets visibility both
        // ways. An exception partway leaves the remaining views as they were.
        try {
            // 기본 아이템 정보 출력.
            userNameText.setText(memoItem.mUserName);
            gmtTimeText.setText(memoItem.mGmtTimezone);

            // Folder icon by access level. Values 1, 2 and 3 pick the friend, private and shared
            // icons. Any other value, 0 included, gets the plain folder icon.
            if (memoItem.mIsOpenAuth == 1) {   // Open Auth
                mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_friend_folder);

            } else if (memoItem.mIsOpenAuth == 2) {
                mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_private_folder);

            } else if (memoItem.mIsOpenAuth == 3) {
                mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_shared_folder);

            } else {
                mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_folder);
            }

            // 그래브 폴더 이름이다.
            mMemoItemFolderName.setText(memoItem.mFolderName);

            // 구독 / 구독해지 버튼 표시
            switch (subscriptionStatus) {
                // Status 1 shows ic_subscribe and status 0 shows ic_unsubscribe. Any other value
                // keeps the previous background.
                case 1:
                    subscribeButton.setBackgroundResource(R.drawable.ic_subscribe);
                    break;
                case 0:
                    subscribeButton.setBackgroundResource(R.drawable.ic_unsubscribe);
                    break;
            }

            titleText.setText(memoItem.mSiteUrlTitle);

            // Counts are formatted with the default locale, so the digits follow the device
            // language.
            String countText = String.format(Locale.getDefault(), "%d", memoItem.mReplyCnt);
            String regrabText = String.format(Locale.getDefault(), "%d", memoItem.mRegrabCnt);
            String likeText = String.format(Locale.getDefault(), "%d", memoItem.mLikeCnt);

            // Grab Item Text출력.
            replyCountText.setText(countText);
            regrabCountText.setText(regrabText);
            likeCountText.setText(likeText);
            likeButton.setSelected(memoItem.mIsLike);

            // The owner cannot subscribe to their own folder, so the button is removed from
            // layout.
            if (memoItem.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
                subscribeButton.setVisibility(View.GONE);
            } else {
                subscribeButton.setVisibility(View.VISIBLE);
            }

            // 타이틀이다.
            if (memoItem.mSiteUrlTitle != null && !memoItem.mSiteUrlTitle.isEmpty()) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(memoItem.mSiteUrlTitle);
            } else {
                titleText.setVisibility(View.GONE);
            }

            // 상세 설명 이다.
            if (memoItem.mDescription != null && !memoItem.mDescription.isEmpty()) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(memoItem.mDescription);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            // 프로파일 이미지 설정.
            if (memoItem.mUserProfileImgUrl != null && !memoItem.mUserProfileImgUrl.isEmpty()) {
                // Without a profile URL the image view keeps whatever it showed before. No stub is
                // loaded.
                Uri imageUrl = Uri.parse(memoItem.mUserProfileImgUrl);

                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile,
                        profileImage, imageUrl);
            }

            // 재공유 버튼 비활성화
            if (memoItem.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
                // Disabled for the owner's own grab. Nothing in this class enables it again.
                regrabButton.setEnabled(false);
            }

            // 원본 디스플레이 구성.
            if (MediaUtils.isVideoUrl(memoItem.mOrgImgUrl)) {     // Video url값을 가공한다.
                // This rewrites mSiteUrl on the shared item to the player URL. Title taps and
                // AppNavigator's current item then see that URL, and a repeat call gives the same
                // result. For DetailTask, playVideoButton is set again afterwards from mediaType.
                memoItem.mSiteUrl = MediaUtils.getVideoPlayerUrl(memoItem.mOrgImgUrl);
                playVideoButton.setVisibility(View.VISIBLE);

            } else if (MediaUtils.isVideoUrl(memoItem.mSiteUrl)) {
                playVideoButton.setVisibility(View.VISIBLE);

            } else {
                playVideoButton.setVisibility(View.INVISIBLE);
            }

            // 이미지 또는 텍스트.
            if (memoItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) { // Mash Up 형식이다.
                mashUpIcon.setVisibility(View.VISIBLE);

                // A mash-up whose first bound part is text shows the raw text in place of the
                // image. Otherwise the image shows and the text hides.
                if (memoItem.mBindFirstContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TEXT_TYPE)) { // 바인딩 텍스트값이다.
                    memoImage.setVisibility(View.GONE);
                    bindText.setText(memoItem.mRawText);
                    bindText.setVisibility(View.VISIBLE);

                } else {
                    memoImage.setVisibility(View.VISIBLE);
                    bindText.setVisibility(View.GONE);
                }

            } else {
                mashUpIcon.setVisibility(View.INVISIBLE);
            }

            // 원본 이미지가 유효하지 않다.
            if (memoItem.mOrgImgUrl == null || memoItem.mOrgImgUrl.isEmpty()) {
                // No original image hides the image area for every content type. Plain memo grabs
                // also hide it and the zoom button even when an image URL exists.
                imageBorderLayout.setVisibility(View.GONE);

            } else if (!memoItem.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
                // Image 원본 디스플레이를 구성한다.
                zoomImageButton.setVisibility(View.VISIBLE);
                imageBorderLayout.setVisibility(View.VISIBLE);

                // The thumbnail is loaded from the original image URL, with the site URL also
                // passed in.
                MediaUtils.loadThumbImage(context, imageLoader, memoItem.mOrgImgUrl,
                        memoItem.mSiteUrl, memoImage);
            } else {
                zoomImageButton.setVisibility(View.INVISIBLE);
                imageBorderLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 메모에 좋아요를 설정한다.
     */
    private void likeMemo() {
        // No arguments are passed, because DetailTask reads the index and the current count from
        // memoItem.
        new DetailTask().execute("MODIFY_MEMO_LIKE_CNT");
    }

    private void showPopupMenu(View anchorView, Post item) {
        // 1 when the original image URL is a video, else 0. It is passed to the edit screen.
        final int videoFlag;    // 윗글 영상여부
        boolean relevantMemo;

        // The popup shows owner actions only when the current user id equals the item's owner id.
        if (AppConfig.mUserId.equals(item.mUserId)) {
            relevantMemo = true;
        } else {
            relevantMemo = false;
        }

        if (MediaUtils.isVideoUrl(item.mOrgImgUrl)) {
            videoFlag = 1;
        } else {
            videoFlag = 0;
        }

        // 팝업 메뉴 Window를 생성한다.
        MemoPopup popup = new MemoPopup(context, relevantMemo);
        // One listener serves every popup button. Buttons not matched here only dismiss the popup.
        popup.setOnClickListener(v -> {
            if (v == popup.mBtnMemoShare) {
                AppNavigator.goToGrabShare(activity, AppConfig.GRAB_SHARE_WITH_FRIEND,
                        item.mIdx, item.mContentType);

            } else if (v == popup.mBtnMemoEdit) {
                // The detail activity finishes right after opening the edit screen, so returning
                // from edit does not come back here.
                AppNavigator.goToGrabEdit(activity, AppConfig.REQUEST_CODE_GRAB_EDIT, item,
                        MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST, false,
                        videoFlag, null);
                activity.finish();

            } else if (v == popup.mBtnMemoDelete) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.msg_info_confirm_file_deletion))                // 삭제 여부 확인
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.label_dialog_ok),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    // Deletion happens only after the dialog is confirmed.
                                    // DetailTask finishes the activity once the server has
                                    // deleted the grab.
                                    deleteGrab(item);
                                })
                        .setNegativeButton(context.getString(R.string.label_dialog_cancel),
                                (dialog, which) -> dialog.dismiss()).create().show();

            } else if (v == popup.mBtnMemoReport) {
                // Reports by memoItem's index with 0 as the extra argument. From the click
                // listener, item and memoItem are the same object.
                AppNavigator.goToReport(activity, memoItem.mIdx, 0);
            }

            // Dismissed after any button, including delete, whose confirmation dialog stays open
            // on its own.
            popup.dismiss();
        });

        popup.showAsDropDown(anchorView);
    }

    /**
     * 폴더를 구독한다.
     */
    private void subscribeFolder(Post item) {
        // Folder subscription is requested by the item's folder index. The result toast depends on
        // the status queried afterwards.
        new SubscribeTask().execute("SUBSCRIBE_FOLDER", item.mFolderIdx);
    }

    /**
     * 폴더 구독을 해제한다.
     */
    private void unsubscribeFolder(Post item) {
        new SubscribeTask().execute("UNSUBSCRIBE_FOLDER", item.mFolderIdx);
    }

    /**
     * Media file path를 가져온다.
     *
     * @return : Media file path.
     */
    public String getMediaFilePath() {
        // Null until a load sets it, and set only for non-memo grabs that have an original image
        // URL.
        return mediaFilePath;
    }

    /**
     * Media 종류를 가져온다.
     *
     * @return : Media type.
     */
    public int getMediaType() {
        // 0 until the first LOAD_GRAB_DETAIL_DATA finishes.
        return mediaType;
    }

    /**
     * Grab 상세 데이터를 로드한다.
     */
    public void loadGrabDetailData() {
        // Public, so the activity can reload. Each call runs a new task, which re-reads the item
        // when it is relevant and always re-reads replies and subscription status.
        new DetailTask().execute("LOAD_GRAB_DETAIL_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            // attachToRoot is false because the fragment manager adds the returned view itself.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_grab_detail, container, false);

            // fragment_grab_detail 이하의 layout들에 대한 View 객체를 설정한다.
            detailLayout = rootView.findViewById(R.id.layout_memo_item_detail);
            replyPostLayout = rootView.findViewById(R.id.layout_memo_reply_post);
            replyListView = rootView.findViewById(R.id.reply_list);

            profileImage = detailLayout.findViewById(R.id.memo_item_profile_image);
            userNameText = detailLayout.findViewById(R.id.memo_item_user_name);
            gmtTimeText = detailLayout.findViewById(R.id.memo_item_gmt_time);
            mMemoItemFolderLayout = detailLayout.findViewById(R.id.layout_memo_item_folder);
            mMemoItemFolderIcon = detailLayout.findViewById(R.id.memo_item_folder_icon);
            mMemoItemFolderName = detailLayout.findViewById(R.id.memo_item_folder_name);

            imageBorderLayout = detailLayout.findViewById(R.id.layout_memo_item_image_border);
            memoImage = detailLayout.findViewById(R.id.memo_item_image);
            mashUpIcon = detailLayout.findViewById(R.id.memo_item_mash_up_icon);
            bindText = detailLayout.findViewById(R.id.memo_item_bind_text);

            titleText = detailLayout.findViewById(R.id.memo_item_title);
            descriptionText = detailLayout.findViewById(R.id.memo_item_description);

            replyCountText = detailLayout.findViewById(R.id.memo_item_reply_cnt);
            regrabCountText = detailLayout.findViewById(R.id.memo_item_regrab_cnt);
            likeCountText = detailLayout.findViewById(R.id.memo_item_like_cnt);

            replyButton = detailLayout.findViewById(R.id.memo_item_reply);
            regrabButton = detailLayout.findViewById(R.id.memo_item_regrab);
            likeButton = detailLayout.findViewById(R.id.memo_item_like);
            sendButton = detailLayout.findViewById(R.id.memo_item_send);
            shareButton = detailLayout.findViewById(R.id.memo_item_share);
            playVideoButton = detailLayout.findViewById(R.id.btn_play_video);
            zoomImageButton = detailLayout.findViewById(R.id.btn_zoom_image);

            replyEditText = replyPostLayout.findViewById(R.id.edit_memo_reply);
            replyPostButton = replyPostLayout.findViewById(R.id.btn_memo_reply_post);

            subscribeButton = mMemoItemFolderLayout.findViewById(R.id.btn_memo_item_subscribe);
            popupButton = detailLayout.findViewById(R.id.btn_memo_item_popup);
            loadingSpinner = rootView.findViewById(R.id.loading_spinner);

            // The folder row is always visible. Only the subscribe button inside it is hidden for
            // the owner.
            mMemoItemFolderLayout.setVisibility(View.VISIBLE);

            // 각 버튼을 Listener를 설정한다.
            popupButton.setOnClickListener(clickListener);

            titleText.setOnClickListener(clickListener);
            descriptionText.setOnClickListener(clickListener);
            profileImage.setOnClickListener(clickListener);
            memoImage.setOnClickListener(clickListener);
            bindText.setOnClickListener(clickListener);

            playVideoButton.setOnClickListener(clickListener);
            zoomImageButton.setOnClickListener(clickListener);

            replyButton.setOnClickListener(clickListener);
            regrabButton.setOnClickListener(clickListener);
            likeButton.setOnClickListener(clickListener);
            sendButton.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);

            replyPostButton.setOnClickListener(clickListener);
            subscribeButton.setOnClickListener(clickListener);

            // The cast requires the host to be a GrabDetailActivity. Any other host throws into
            // the catch below, and the view is returned unbound.
            activity = (GrabDetailActivity) getActivity();
            context = getActivity();

            imageLoader = new GlideImageLoader();

            // Get memo item key values.
            memoIdx = activity.getMemoIdx();
            contentType = activity.getContentType();
            relevantMemoItem = activity.isRelevantMemoItem();

            memoService = new MemoApi();
            replyApi = new ReplyApi();

            // For memos that are not relevant, this global item is the only source of data.
            // DetailTask does not fetch it.
            memoItem = AppNavigator.getCurMemoItem();

            // Reply List View 설정.
            replyAdapter = new ReplyListAdapter(context, mHandler);
            replyListView.setAdapter(replyAdapter);

            // Grab 상세정보 데이터를 로드한다.
            loadGrabDetailData();

        } catch (Exception e) {
        }

        // Null if inflation itself threw. Otherwise the layout is returned even when later setup
        // failed.
        return rootView;
    }

    /**
     * 구독, 구독해지를 요청하는 Model 클래스
     */
    public class SubscribeTask extends AsyncTask<String, String, String> {
        private final String TAG = "SubscribeTask";

        /**
         * Expects params[0] as SUBSCRIBE_FOLDER or UNSUBSCRIBE_FOLDER and params[1] as the folder
         * index.
         */
        public SubscribeTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null for an unknown action or an exception. onPostExecute then shows the
            // failure toast.
            String result = null;

            try {
                String action = params[0];
                String folderIdx = params[1];
                ArrayList<NameValuePair> parameters = new ArrayList<>();
                String postParams;

                if (action.equalsIgnoreCase("SUBSCRIBE_FOLDER")) {
                    parameters.add(new BasicNameValuePair("bookID", folderIdx));
                    result = memoService.subscribe(parameters);

                } else if (action.equalsIgnoreCase("UNSUBSCRIBE_FOLDER")) {
                    parameters.add(new BasicNameValuePair("bookID", folderIdx));
                    result = memoService.unsubscribe(parameters);
                }

                // 구독 상태 조회
                postParams = String.format("categoryIdx=%s", memoItem.mFolderIdx);
                // The status is queried again whatever the request returned. A -1 answer keeps the
                // old value, so the toast then reports the previous state.
                int status = memoService.getSubscriptionStatus(postParams);
                if (status != -1) {
                    subscriptionStatus = status;
                }

            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                // 로딩 Progress 출력
                loadingSpinner.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Toast toast;
                // Only a success reply, in any letter case, picks the toast by the new status.
                // Starting at 0, a successful subscribe whose re-query returns 1 shows the
                // subscribed message, and bindMemoItem switches the icon to ic_subscribe.
                if (result != null && result.equalsIgnoreCase("success")) {
                    switch (subscriptionStatus) {
                        case 1:     // 구독 등록 성공.
                            toast = Toast.makeText(context, R.string.msg_info_subscribed,
                                    Toast.LENGTH_SHORT);
                            break;
                        case 0:   // 구독 해지 성공.
                            toast = Toast.makeText(context, R.string.msg_info_unsubscribed,
                                    Toast.LENGTH_SHORT);
                            break;
                        default:
                            toast = Toast.makeText(context, R.string.msg_info_subscription_failed,
                                    Toast.LENGTH_SHORT);
                            break;
                    }
                } else {
                    toast = Toast.makeText(context, R.string.msg_info_subscription_failed,
                            Toast.LENGTH_SHORT);
                }

                toast.show();

                // Re-binds the whole item so the subscribe button icon follows the new status.
                bindMemoItem();

                loadingSpinner.setVisibility(View.INVISIBLE);   // 로딩 Progress 종료

            } catch (Exception e) {
            }
        }
    }

    /**
     * 답글 처리 작업을 진행하는 Model 클래스.
     */
    public class ReplyTask extends AsyncTask<String, String, String> {
        private final String TAG = "GrabReplyTask";

        /**
         * Stays null unless the server took the request and the list was fetched again.
         * onPostExecute then leaves the shown list alone.
         */
        private ArrayList<Comment> replies;
        private boolean failed; // the server did not take the reply or its deletion
        /**
         * Set only for ADD_MEMO_REPLY, so a failed delete never puts text back into the box.
         */
        private String unsentReply; // the reply typed, put back in the edit box when not taken

        public ReplyTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                int replyCnt;
                ArrayList<NameValuePair> parameters;
                String action = params[0];
                // These parameters shadow the fragment's memoIdx. The reload below therefore names
                // the outer field explicitly.
                String memoIdx = params[1];
                String memoType = params[2];
                String url;

                if (action.equalsIgnoreCase("ADD_MEMO_REPLY")) {
                    String description = params[3];
                    String ownerId = params[4];

                    // 서버에 답글을 저장한다.
                    parameters = new ArrayList<>();
                    parameters.add(new BasicNameValuePair("action", "write"));
                    parameters.add(new BasicNameValuePair("description", description));
                    parameters.add(new BasicNameValuePair("idx", memoIdx));   // 메모 아이디.
                    parameters.add(new BasicNameValuePair("id", ownerId));   // 메모 소유자 아이디.
                    parameters.add(new BasicNameValuePair("type", memoType));
                    unsentReply = description;
                    // A return value of 0 from the API counts as not taken.
                    failed = replyApi.addMemoReply(parameters) == 0;

                } else if (action.equalsIgnoreCase("DELETE_MEMO_REPLY")) {
                    // The delete request carries only the reply index. The memo index and type in
                    // params are not sent.
                    url = String.format("action=delete&idx=%s", params[3]);
                    failed = replyApi.deleteMemoReply(url) == 0;
                }

                // A request the server did not take leaves the replies shown as they are.
                if (failed) {
                    return params[0];
                }

                // 서버로부터 답글 데이터를 조회한다.
                url = String.format("idx=%s&type=%s&limit=0", GrabDetailFragment.this.memoIdx, contentType);
                // Reloads all replies (limit=0) for the fragment's memo, not only the one changed.
                replies = replyApi.getMemoReplyList(url);

                // 현재의 답글 개수를 가져온다.
                replyCnt = replyApi.getMemoReplyCnt();
                // The count is stored on the shared item and shown in onPostExecute.
                memoItem.mReplyCnt = replyCnt;

            } catch (Exception e) {
                // An exception after the list was fetched leaves replies set. onPostExecute then
                // both shows the failure toast and updates the list.
                failed = true;
            }

            return params[0];
        }

        @Override
        protected void onPreExecute() {
            // 로딩 Progress 출력
            loadingSpinner.setVisibility(View.VISIBLE);

            // Starts from null so that, if the request fails or throws, the list and count are left
            // unchanged.
            replies = null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The two checks are independent, so a failure can still come with an updated
                // list.
                if (failed) {
                    Toast.makeText(context, R.string.msg_info_request_failed, Toast.LENGTH_SHORT).show();
                    if (unsentReply != null) {
                        replyEditText.setText(unsentReply);
                    }
                }

                // Only a reloaded list replaces the adapter data and the count text.
                if (replies != null) {
                    replyAdapter.setReplyItemList(replies);
                    replyAdapter.notifyDataSetChanged();

                    // ListView 전체 높이를 재설정 한다.
                    CommonUtil.setListViewHeightBasedOnItems(replyListView);

                    // 답글 개수를 출력한다.
                    String countText = String.format(Locale.getDefault(), "%d", memoItem.mReplyCnt);
                    replyCountText.setText(countText);

                    // 기본 포커스 하이라이트를 해제한다.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // setDefaultFocusHighlightEnabled exists only from API 26, hence the
                        // version check.
                        replyCountText.setDefaultFocusHighlightEnabled(false);
                    }
                }

                // Grab 목록 화면에 새로고침 요청한다.
                AppConfig.mRefreshGrabsIfNeed = true;

                // 로딩 Progress 종료
                loadingSpinner.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Detail 처리 작업을 진행하는 Model 클래스.
     */
    public class DetailTask extends AsyncTask<String, Integer, String> {
        private final String TAG = "GrabDetailTask";

        /**
         * Filled only by LOAD_GRAB_DETAIL_DATA. The like and delete actions leave it null, so
         * their onPostExecute keeps the shown replies.
         */
        private ArrayList<Comment> replies;
        /**
         * Set only by DELETE_GRAB. It is true when deleteMemo returns non-zero.
         */
        private boolean deleted; // the server deleted the grab

        public DetailTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Actions are LOAD_GRAB_DETAIL_DATA, MODIFY_MEMO_LIKE_CNT and DELETE_GRAB. An
                // unknown action does nothing and is still returned as the result.
                String action = params[0];
                String postParams;

                if (action.equalsIgnoreCase("LOAD_GRAB_DETAIL_DATA")) {
                    // Only relevant memos (opened by index, or reloaded after a regrab) are fetched
                    // from the server and published as the global current item. Otherwise the item
                    // already in memoItem is used.
                    if (activity.isRelevantMemoItem()) {   // 소유 메모인 경우.
                        postParams = String.format("idx=%s&type=%s", memoIdx, contentType);
                        // getMemo's result replaces memoItem. If it is null, the next access
                        // throws into the catch and onPostExecute closes the screen.
                        memoItem = memoService.getMemo(postParams);

                        AppNavigator.setCurMemoItem(memoItem);  // 전역 메모 아이템.
                    }

                    // A video in the original image URL is turned into a player URL, and a video
                    // site URL is used as it is. Otherwise mediaType is image, but videoUrl keeps
                    // any earlier value.
                    if (MediaUtils.isVideoUrl(memoItem.mOrgImgUrl)) {     // Video url값을 가공한다.
                        videoUrl = MediaUtils.getVideoPlayerUrl(memoItem.mOrgImgUrl);
                        mediaType = MediaUtils.MEDIA_TYPE_VIDEO;

                    } else if (MediaUtils.isVideoUrl(memoItem.mSiteUrl)) {
                        videoUrl = memoItem.mSiteUrl;
                        mediaType = MediaUtils.MEDIA_TYPE_VIDEO;

                    } else {
                        mediaType = MediaUtils.MEDIA_TYPE_IMAGE;
                    }

                    if (!memoItem.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)
                            && memoItem.mOrgImgUrl != null && !memoItem.mOrgImgUrl.isEmpty()) {

                        String fileName = memoItem.mOrgImgUrl.replace("http://", "")
                                .replace("https://", "").replace("/", "_");
                        mediaFilePath = MediaUtils.getOutputMediaDir(context, MediaUtils.MEDIA_PATH_CACHE).getPath()
                                + File.separator + fileName;
                    }

                    // 서버로부터 답글 데이터를 조회한다.
                    postParams = String.format("idx=%s&type=%s&limit=0", memoIdx, contentType);
                    // The replies and the status below are fetched by the activity's key values.
                    replies = replyApi.getMemoReplyList(postParams);

                    // 구독 상태 조회
                    postParams = String.format("categoryIdx=%s", memoItem.mFolderIdx);
                    // -1 means no usable answer and keeps the previous status.
                    int status = memoService.getSubscriptionStatus(postParams);
                    if (status != -1) {
                        subscriptionStatus = status;
                    }

                    // An embedded iframe in the site URL also counts as video, overriding the
                    // checks above. A null site URL throws here, after replies and status are
                    // already fetched.
                    if (memoItem.mSiteUrl.toLowerCase().contains("<iframe ")) {
                        mediaType = MediaUtils.MEDIA_TYPE_VIDEO;
                    }

                } else if (action.equalsIgnoreCase("MODIFY_MEMO_LIKE_CNT")) {
                    // 좋아요 상태 및 개수를 조회한다.
                    int prevLikeCnt = memoItem.mLikeCnt;
                    postParams = String.format("selfServiceIdx=%s", memoItem.mIdx);
                    int likeCnt = memoService.modifyMemoLikeCnt(postParams, memoItem.mLikeCnt);
                    // For example, with 5 likes before: a reply of 6 marks the item liked, 4 marks
                    // it not liked, and 5 keeps the old state.
                    memoItem.mLikeCnt = likeCnt;
                    // The server returns the new count. A rise over the previous count is taken as
                    // now liked, a fall as not liked; a failure returns the previous count and
                    // leaves the like state as it was.
                    memoItem.mIsLike = (likeCnt == prevLikeCnt) ? memoItem.mIsLike : (likeCnt > prevLikeCnt);

                    // Grab 목록 화면에 새로고침 요청한다.
                    AppConfig.mRefreshGrabsIfNeed = true;

                } else if (action.equalsIgnoreCase("DELETE_GRAB")) {
                    // These locals shadow the fragment's memoIdx and contentType, so the grab
                    // passed in is deleted, not the one loaded.
                    String memoIdx = params[1];
                    String contentType = params[2];
                    String url = String.format("action=delete&idx=%s", memoIdx);
                    // The second argument is true only for page grabs.
                    deleted = memoService.deleteMemo(url,
                            (AppConfig.PAGE_GRAB_TYPE.equalsIgnoreCase(contentType))) != 0;

                    // Grab 목록 화면에 새로고침 요청한다.
                    AppConfig.mRefreshGrabsIfNeed = true;
                }

            } catch (Exception e) {
            }

            // The action is returned even after an exception, so onPostExecute always gets a
            // non-null result.
            return params[0];
        }

        @Override
        protected void onPreExecute() {
            // The spinner is hidden at the end of onPostExecute. An exception there before that
            // point leaves it showing.
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A grab that could not be loaded (deleted meanwhile, or no network) leaves nothing
                // to show, so the screen closes as it does for missing arguments.
                if (memoItem == null) {
                    Toast.makeText(context, R.string.msg_info_loading_failed, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }

                // Every action re-binds the whole item. After DELETE_GRAB the views are bound once
                // more, just before the activity finishes when the grab was deleted.
                if (result.equalsIgnoreCase("MODIFY_MEMO_LIKE_CNT")) {
                    // Applied before the full re-bind, which sets the same state again from
                    // memoItem.
                    if (memoItem.mIsLike) {
                        likeButton.setSelected(true);
                    } else {
                        likeButton.setSelected(false);
                    }

                    String likeText = String.format(Locale.getDefault(), "%d", memoItem.mLikeCnt);
                    likeCountText.setText(likeText);
                }

                // 메모 데이터 출력.
                bindMemoItem();

                // Runs after bindMemoItem so that a push flag wins over the bound like state.
                applyGcmFlags();

                // Only a load fills replies, so like and delete keep the shown list.
                if (replies != null) {
                    replyAdapter.setReplyItemList(replies);
                    replyAdapter.notifyDataSetChanged();

                    // ListView 전체 높이를 재설정 한다.
                    CommonUtil.setListViewHeightBasedOnItems(replyListView);
                }

                // This overrides the play button choice made inside bindMemoItem. After a like or
                // delete, mediaType is still the value from the last load.
                if (mediaType == MediaUtils.MEDIA_TYPE_VIDEO) {
                    playVideoButton.setVisibility(View.VISIBLE);
                } else {
                    playVideoButton.setVisibility(View.INVISIBLE);
                }

                loadingSpinner.setVisibility(View.INVISIBLE);

                if (result.equalsIgnoreCase("DELETE_GRAB")) {
                    // A grab the server did not delete stays on the screen, and the failure is
                    // told.
                    if (deleted) {
                        // The activity closes only when the server confirmed the deletion.
                        activity.finish();
                    } else {
                        Toast.makeText(context, R.string.msg_info_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
            }
        }
    }
}
