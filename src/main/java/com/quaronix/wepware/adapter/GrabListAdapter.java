/*
 * Binds a list of Post records to rows of the memo_item layout and recycles each row through a
 * ViewHolder kept in the view's tag. Every row plays an entry animation once per position, and
 * shows or hides its parts according to the post's content type and the list screen set by
 * setContentIdx. Taps become Message objects, with the Post as obj, sent to the Handler given at
 * construction, so the host screen does the navigation. The like button instead runs
 * ModifyLikeTask in the background. The selectedView, selectedIdx and selectedPart fields are set
 * by click handlers and reapplied in getView, so a highlight follows its post rather than the
 * recycled row.
 */
package com.quaronix.wepware.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.quaronix.wepware.AppNavigator;
import com.quaronix.wepware.R;
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.popup.MemoPopup;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.util.ArrayList;
import java.util.Locale;

public class GrabListAdapter extends BaseAdapter {
    private final String tag = "GrabListAdapter";
    private LayoutInflater inflater;
    private ArrayList<Post> items;
    private Context context;
    private Handler handler;
    private GlideImageLoader imageLoader;
    /**
     * Selects the list screen: getView picks the profile and privacy layout from it, and
     * showPopupMenu picks remove mode. It stays 0 until setContentIdx is called, so set it before
     * rows are drawn.
     */
    private int contentIdx;
    /**
     * Polled in getView when a row first animates, to scale the animation duration to the current
     * scroll speed.
     */
    private ScrollSpeedListener scrollListener;
    private double scrollSpeed;
    private long animDuration;
    /**
     * Positions that have already run the entry animation. Together with lastAnimatedPosition,
     * this keeps each position from animating twice.
     */
    private SparseBooleanArray animatedPositions;
    private Interpolator interpolator;
    /**
     * Height in pixels of the display size, used as the starting downward offset of an animating
     * row, so it slides up from below the screen.
     */
    private int screenHeight;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 qualifies. Rows at or
     * below it never animate, which limits the animation to scrolling down.
     */
    private int lastAnimatedPosition;

    /**
     * The view currently marked selected. It is kept so the next selection can unmark it first.
     */
    private View selectedView;
    /**
     * Index of the post whose part is selected. It is compared case-insensitively against mIdx in
     * highlightSelected, and null means nothing is selected.
     */
    private String selectedIdx;
    /**
     * Which part of the selected post is highlighted, as one of the AppConfig selection codes that
     * highlightSelected maps back to a view.
     */
    private int selectedPart;

    // ViewHolder pattern

    public class ViewHolder {

        // Folder wrapper
        public ViewGroup mMemoItemFolderLayout;

        public ImageView mMemoItemFolderIcon;

        // Folder value
        public CustomTextView mMemoItemFolderName;

        // Image wrapper
        public ViewGroup mMemoItemImageLayout;

        public ImageView mMemoItemImage;

        /**
         * Shown only for mash-up grabs with an image URL; otherwise it is made INVISIBLE, so it
         * keeps its space in the layout.
         */
        public ImageView mMemoItemMashUpIcon;

        /**
         * Shown in place of the image only for a mash-up whose first bound content is text. It is
         * cleared and hidden on every other image row, so a recycled row does not keep old text.
         */
        public CustomTextView mMemoItemBindText;

        public Button mMemoItemPopup;

        /**
         * Exactly one of the play and zoom buttons is visible on an image row: play when either
         * URL is a video URL, zoom otherwise.
         */
        public Button mBtnPlayVideo;

        public Button mBtnZoomImage;

        // Title wrapper
        public ViewGroup mMemoItemTitleLayout;

        public ImageView mMemoItemUrlIcon;

        // Title text
        public CustomTextView mMemoItemTitle;

        // Description text
        public CustomTextView mMemoItemDescription;

        // Profile wrapper
        public ViewGroup mMemoItemProfileLayout;

        public ImageView mMemoItemProfileImage;

        public CustomTextView mMemoItemUserName;

        public CustomTextView mMemoItemGmtTime;

        /**
         * Shown only on screens outside the friend, subscription, explore and grab board indexes,
         * with an opened or closed icon taken from mIsOpen.
         */
        public ImageView mMemoItemPrivacyIcon;

        // Count value
        public CustomTextView mMemoItemReplyCnt;

        public CustomTextView mMemoItemRegrabCnt;

        /**
         * Rewritten by ModifyLikeTask once the server returns the new count, if the row still
         * shows the same post.
         */
        public CustomTextView mMemoItemLikeCnt;

        // Tool
        public Button mMemoItemReply;

        public Button mMemoItemRegrab;

        /**
         * Its tag holds the Post it currently shows, and its selected state mirrors mIsLike.
         */
        public Button mMemoItemLike;

        public Button mMemoItemSend;

        public Button mMemoItemShare;
    }

    public GrabListAdapter(Context context, Handler handler, ScrollSpeedListener scrollListener) {
        try {
            this.context = context;
            this.handler = handler;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Create Arraylist
            items = new ArrayList<Post>();
            // Create image loader
            imageLoader = new GlideImageLoader();
            this.scrollListener = scrollListener;
            // getCount is 0 here because the list was just created, so the array starts empty and
            // grows as positions are recorded.
            animatedPositions = new SparseBooleanArray(getCount());

            interpolator = new DecelerateInterpolator();
            lastAnimatedPosition = -1;
            // Reads the display size into a Point; only the y value, the height in pixels, is
            // kept.
            Display display = CommonUtil.getDisplay(context);
            android.graphics.Point real = new android.graphics.Point();
            display.getSize(real);
            screenHeight = real.y;
        } catch (Exception e) {
        }
    }

    /**
     * Drops the selection highlight and the record of it, so highlightSelected clears every row on
     * the next bind. The like tap calls this, and the host can too.
     */
    public void initSelectedView() {
        try {
            // Unselect previous view;
            if (selectedView != null) selectedView.setSelected(false);
            selectedView = null;
            selectedIdx = null;
            // With selectedIdx null, highlightSelected already clears every row, so this value
            // only resets the part code.
            selectedPart = AppConfig.NONE_SELECTED;
        } catch (Exception e) {
        }
    }

    /**
     * Empties the list by removing from the front until getCount is 0, then notifies so the list
     * redraws with no rows. After setMemoItemList, this list is the caller's own object, so the
     * caller's list is emptied as well.
     */
    public void release() {
        if (items != null) {
            while (getCount() > 0) {
                items.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current list without notifying; the caller must call notifyDataSetChanged to
     * show the new rows.
     */
    public void addMemoItemList(ArrayList<Post> addList) {
        items.addAll(addList);
    }

    public void setMemoItemList(ArrayList<Post> list) {
        // Stores the caller's list by reference rather than copying it, so later changes by either
        // side are shared. No notify is made here.
        items = list;
    }

    public void setContentIdx(int contentIdx) {
        this.contentIdx = contentIdx;
    }

    @Override
    public int getCount() {
        // Reads the live list, so a null list from setMemoItemList makes this throw.
        return items.size();
    }

    @Override
    public Post getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when posts are inserted or removed ahead of
        // a row.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception from here on is swallowed, and whatever convertView holds at that moment
        // is returned, possibly only partly bound.
        try {
            // Create ViewHolder
            final Post postItem = getItem(position);

            // A post without an index gets an empty row, as the list needs a view for every
            // position; an empty row handed back for reuse is not taken as a post row.
            if (postItem.mIdx == null || postItem.mIdx.isEmpty()) return new View(context);

            final ViewHolder holder;
            // A tagless convertView is the blank View returned for a post without an index, so it
            // is inflated over rather than cast to a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.memo_item, parent, false);

                holder = new ViewHolder();

                // Setting Folder
                holder.mMemoItemFolderLayout = convertView.findViewById(R.id.layout_memo_item_folder);
                holder.mMemoItemFolderIcon = convertView.findViewById(R.id.memo_item_folder_icon);
                holder.mMemoItemFolderName = convertView.findViewById(R.id.memo_item_folder_name);
                // Setting Image
                holder.mMemoItemImageLayout = convertView.findViewById(R.id.layout_memo_item_image_container);
                holder.mMemoItemImage = convertView.findViewById(R.id.memo_item_image);
                holder.mMemoItemMashUpIcon = convertView.findViewById(R.id.memo_item_mash_up_icon);
                holder.mMemoItemBindText = convertView.findViewById(R.id.memo_item_bind_text);
                holder.mMemoItemPopup = convertView.findViewById(R.id.btn_memo_item_popup);
                holder.mBtnPlayVideo = convertView.findViewById(R.id.btn_play_video);
                holder.mBtnZoomImage = convertView.findViewById(R.id.btn_zoom_image);

                // Setting Title
                holder.mMemoItemTitleLayout = convertView.findViewById(R.id.layout_memo_item_title);
                holder.mMemoItemUrlIcon = convertView.findViewById(R.id.memo_item_url_icon);
                holder.mMemoItemTitle = convertView.findViewById(R.id.memo_item_title);
                // Setting Description
                holder.mMemoItemDescription = convertView.findViewById(R.id.memo_item_description);
                // Setting Profile
                holder.mMemoItemProfileLayout = convertView.findViewById(R.id.layout_memo_item_profile);
                holder.mMemoItemProfileImage = convertView.findViewById(R.id.memo_item_profile_image);
                holder.mMemoItemUserName = convertView.findViewById(R.id.memo_item_user_name);
                holder.mMemoItemGmtTime = convertView.findViewById(R.id.memo_item_gmt_time);
                holder.mMemoItemPrivacyIcon = convertView.findViewById(R.id.memo_item_privacy_icon);
                // Setting Tools

                holder.mMemoItemReplyCnt = convertView.findViewById(R.id.memo_item_reply_cnt);
                holder.mMemoItemRegrabCnt = convertView.findViewById(R.id.memo_item_regrab_cnt);
                holder.mMemoItemLikeCnt = convertView.findViewById(R.id.memo_item_like_cnt);

                holder.mMemoItemReply = convertView.findViewById(R.id.memo_item_reply);
                holder.mMemoItemRegrab = convertView.findViewById(R.id.memo_item_regrab);
                holder.mMemoItemLike = convertView.findViewById(R.id.memo_item_like);
                holder.mMemoItemSend = convertView.findViewById(R.id.memo_item_send);
                holder.mMemoItemShare = convertView.findViewById(R.id.memo_item_share);

                // Keep the holder on the view for reuse.
                convertView.setTag(holder);
            } else {
                // reuse the View.
                holder = (ViewHolder) convertView.getTag();
            }

            // Animation
            if (animatedPositions.get(position) == false && position > lastAnimatedPosition) {
                scrollSpeed = scrollListener.getScrollSpeed();
                // Duration is 15000 divided by the reported speed. A speed of 30 gives 500 ms, and
                // 10 gives 1500 ms before the cap. Any speed whose int cast is 0, such as 0.5,
                // takes the fixed 1000 ms.
                animDuration = (int) scrollSpeed == 0 ? 1000 : (long) ((1 / scrollSpeed) * 15000);
                // Caps slow scrolls at one second, so a row is never slower than a fresh list's.
                animDuration = animDuration > 1000 ? 1000 : animDuration;

                lastAnimatedPosition = position;
                // Start pose: pushed down by the screen height, tilted 45 degrees on the x axis
                // and shrunk. The animator below eases every value back to rest with a
                // decelerating curve.
                convertView.setTranslationX(0);
                convertView.setTranslationY(screenHeight);
                convertView.setRotationX(45);
                convertView.setScaleX(0.7f);
                convertView.setScaleY(0.55f);
                convertView.animate()
                        .rotationX(0)
                        .rotationY(0)
                        .translationX(0)
                        .translationY(0)
                        .setDuration(animDuration)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setInterpolator(interpolator)
                        .setStartDelay(0)
                        .start();
                // Recorded as soon as the animation starts, so a rebind of this position during
                // the animation does not restart it.
                animatedPositions.put(position, true);
            }

            // Set Value
            holder.mMemoItemReplyCnt.setText(String.format(Locale.getDefault(), "%d", postItem.mReplyCnt));
            holder.mMemoItemRegrabCnt.setText(String.format(Locale.getDefault(), "%d", postItem.mRegrabCnt));
            holder.mMemoItemLikeCnt.setText(String.format(Locale.getDefault(), "%d", postItem.mLikeCnt));
            // The text is set even when empty, because the whole title layout is hidden below in
            // that case.
            holder.mMemoItemTitle.setText(postItem.mSiteUrlTitle);

            if (postItem.mSiteUrlTitle != null && !postItem.mSiteUrlTitle.isEmpty()) {
                holder.mMemoItemTitleLayout.setVisibility(View.VISIBLE);
                if (postItem.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE) && postItem.mSiteUrl != null && !postItem.mSiteUrl.isEmpty()) {
                    String url = CommonUtil.getDecodedUrl(postItem.mSiteUrl);
                    if (url != null && !url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
                        holder.mMemoItemUrlIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.mMemoItemUrlIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.mMemoItemUrlIcon.setVisibility(View.GONE);
                }
            } else {
                holder.mMemoItemTitleLayout.setVisibility(View.GONE);
            }

            if (postItem.mDescription != null && !postItem.mDescription.isEmpty()) {
                holder.mMemoItemDescription.setVisibility(View.VISIBLE);
                holder.mMemoItemDescription.setText(postItem.mDescription);
            } else {
                holder.mMemoItemDescription.setVisibility(View.GONE);
            }

            // A memo never shows the image area, even when an image URL is present.
            if (postItem.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
                holder.mMemoItemImageLayout.setVisibility(View.GONE);
            } else {
                // For non-memo types, the image area shows only when an original image URL exists;
                // otherwise the whole layout is hidden.
                if (postItem.mOrgImgUrl != null && !postItem.mOrgImgUrl.isEmpty()) {

                    holder.mMemoItemImageLayout.setVisibility(View.VISIBLE);
                    holder.mMemoItemImage.setVisibility(View.VISIBLE);
                    // Resets the text view, because a recycled row may come from a text mash-up
                    // that showed it.
                    holder.mMemoItemBindText.setVisibility(View.GONE);
                    holder.mMemoItemBindText.setText("");

                    loadThumb(postItem, holder.mMemoItemImage);
                    // The video check uses either URL, so a video site URL with a still image
                    // thumbnail still gets the play button.
                    if (MediaUtils.isVideoUrl(postItem.mOrgImgUrl) || MediaUtils.isVideoUrl(postItem.mSiteUrl)) {
                        holder.mBtnPlayVideo.setVisibility(View.VISIBLE);
                        holder.mBtnZoomImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mBtnPlayVideo.setVisibility(View.INVISIBLE);
                        holder.mBtnZoomImage.setVisibility(View.VISIBLE);
                    }

                    if (postItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                        holder.mMemoItemMashUpIcon.setVisibility(View.VISIBLE);
                        // For a mash-up whose first bound item is text, the image is swapped for
                        // the raw text.
                        if (postItem.mBindFirstContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TEXT_TYPE)) {
                            holder.mMemoItemImage.setVisibility(View.GONE);
                            holder.mMemoItemBindText.setVisibility(View.VISIBLE);
                            holder.mMemoItemBindText.setText(postItem.mRawText);
                        }
                    } else {
                        holder.mMemoItemMashUpIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.mMemoItemImageLayout.setVisibility(View.GONE);
                }
            }

            // Folder icon by access code: 0 plain, 1 friend, 2 private, 3 shared. Any other value
            // shows the list_item_selected drawable.
            if (postItem.mIsOpenAuth == 0) {
                holder.mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_folder);
            } else if (postItem.mIsOpenAuth == 1) {
                holder.mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_friend_folder);
            } else if (postItem.mIsOpenAuth == 2) {
                holder.mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_private_folder);
            } else if (postItem.mIsOpenAuth == 3) {
                holder.mMemoItemFolderIcon.setImageResource(R.drawable.ic_popup_shared_folder);
            } else {
                holder.mMemoItemFolderIcon.setImageResource(R.drawable.list_item_selected);
            }

            holder.mMemoItemFolderName.setText(postItem.mFolderName);
            holder.mMemoItemFolderLayout.setVisibility(View.VISIBLE);

            // Friends' grabs, the subscription feed and explore always show the author profile and
            // hide the privacy icon; the grab board hides the profile for the signed-in user's own
            // posts; every other index shows both profile and privacy state.
            switch (this.contentIdx) {
                case AppConfig.CONTENT_FRIEND_GRABS_IDX:
                case AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX:
                case AppConfig.CONTENT_EXPLORE_IDX:
                    holder.mMemoItemPrivacyIcon.setVisibility(View.GONE);
                    holder.mMemoItemProfileLayout.setVisibility(View.VISIBLE);
                    holder.mMemoItemUserName.setText(postItem.mUserName);
                    holder.mMemoItemGmtTime.setText(postItem.mGmtTimezone);

                    // Regrab stays enabled whoever owns the memo
                    holder.mMemoItemRegrab.setEnabled(postItem.mUserId.equalsIgnoreCase(AppConfig.mUserId) ? true : true);

                    loadProfileImage(postItem, holder.mMemoItemProfileImage);

                    break;

                // On the grab board, another user's post shows the author's name, time and
                // picture; the signed-in user's own posts hide that layout.
                case AppConfig.CONTENT_GRAB_BOARD_IDX:
                    holder.mMemoItemPrivacyIcon.setVisibility(View.GONE);
                    if (postItem.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
                        holder.mMemoItemProfileLayout.setVisibility(View.GONE);
                        holder.mMemoItemRegrab.setEnabled(true);
                    } else {
                        holder.mMemoItemProfileLayout.setVisibility(View.VISIBLE);
                        holder.mMemoItemUserName.setText(postItem.mUserName);
                        holder.mMemoItemGmtTime.setText(postItem.mGmtTimezone);
                        loadProfileImage(postItem, holder.mMemoItemProfileImage);

                        holder.mMemoItemRegrab.setEnabled(true);
                    }
                    break;

                default:

                    holder.mMemoItemPrivacyIcon.setVisibility(View.VISIBLE);
                    holder.mMemoItemProfileLayout.setVisibility(View.VISIBLE);
                    holder.mMemoItemUserName.setText(postItem.mUserName);
                    holder.mMemoItemGmtTime.setText(postItem.mGmtTimezone);

                    // Only mIsOpen equal to 1 counts as open; every other value shows the closed
                    // icon.
                    if (postItem.mIsOpen == 1) {
                        holder.mMemoItemPrivacyIcon.setImageResource(R.drawable.ic_privacy_opened);
                    } else {
                        holder.mMemoItemPrivacyIcon.setImageResource(R.drawable.ic_privacy_closed);
                    }

                    holder.mMemoItemRegrab.setEnabled(true);
                    loadProfileImage(postItem, holder.mMemoItemProfileImage);
                    break;
            }

            // Set like bookmark
            if (postItem.mIsLike) {
                holder.mMemoItemLike.setSelected(true);
            } else {
                holder.mMemoItemLike.setSelected(false);
            }
            // The like button keeps the post it shows, for ModifyLikeTask to check.
            holder.mMemoItemLike.setTag(postItem);

            // For a file grab the share button is made visible only when the play button is
            // showing; otherwise its current visibility stays as it was, which on a recycled row can
            // come from another post.
            if (postItem.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
                // Here the play button's visibility has already been set above for this post when
                // it has an image URL, but a file grab without one keeps the play state of the
                // row's previous post.
                if (holder.mBtnPlayVideo.getVisibility() == View.VISIBLE) {
                    holder.mMemoItemShare.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mMemoItemShare.setVisibility(View.VISIBLE);
            }

            // Listeners are rebound on every bind because each one captures this post; a recycled
            // row would otherwise act on the post it showed before.
            bindClickListeners(holder, postItem);
            // Runs after binding, so a recycled row drops any highlight it carried and the post
            // that is actually selected regains its highlight here.
            highlightSelected(holder, postItem.mIdx);

        } catch (Exception e) {
        }
        // On the blank-row path, the method returns before this point, with the new empty View.
        return convertView;
    }

    private void loadThumb(Post item, ImageView target) {

        try {
            if (item.mOrgImgUrl == null || item.mOrgImgUrl.isEmpty()) return;

            // Load image
            MediaUtils.loadThumbImage(context, imageLoader, item.mOrgImgUrl, item.mSiteUrl, target);

        } catch (Exception e) {
        }
    }

    private void loadProfileImage(Post item, ImageView target) {
        try {
            if (item.mUserProfileImgUrl != null && item.mUserProfileImgUrl.isEmpty() == false) {
                // The stub drawable is given as the placeholder shown while the circular image
                // loads.
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, target, Uri.parse(item.mUserProfileImgUrl));
            } else {
                // No address: the row's earlier load is dropped and the stub shown instead.
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, target, null);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Clears this row's highlights, then marks the selected part again if the row now shows the
     * selected post. Calling selectView moves selectedView onto this row's view, so the old row is
     * unmarked. Example: the title of post A is tapped, and its row is reused for B, which fails
     * the index test and is cleared. When A is drawn again in another row, that row's title is
     * selected.
     */
    private void highlightSelected(ViewHolder holder, String idx) {
        try {
            if (selectedIdx == null || selectedIdx.equalsIgnoreCase(idx) == false) {
                clearSelection(holder);
                return;
            }

            // Part codes match those passed to selectView by the click handlers. The like button
            // takes no part code.
            if (selectedPart == AppConfig.IMAGE_SELECTED) {
                clearSelection(holder);
                // The image is passed with isParent true, so its parent view is the one marked, as
                // it was on the tap.
                selectView(idx, AppConfig.IMAGE_SELECTED, holder.mMemoItemImage, true);
            } else if (selectedPart == AppConfig.TITLE_SELECTED) {
                clearSelection(holder);
                selectView(idx, AppConfig.TITLE_SELECTED, holder.mMemoItemTitle, false);
            } else if (selectedPart == AppConfig.DESCRIPTION_SELECTED) {
                clearSelection(holder);
                selectView(idx, AppConfig.DESCRIPTION_SELECTED, holder.mMemoItemDescription, false);
            } else if (selectedPart == AppConfig.REPLY_SELECTED) {
                clearSelection(holder);
                selectView(idx, AppConfig.REPLY_SELECTED, holder.mMemoItemReply, false);
            } else if (selectedPart == AppConfig.REGRAB_SELECTED) {
                clearSelection(holder);
                selectView(idx, AppConfig.REGRAB_SELECTED, holder.mMemoItemRegrab, false);
            } else if (selectedPart == AppConfig.PROFILE_SELECTED) {
                clearSelection(holder);
                // The layout is marked here, while a tap marks only the image inside it;
                // clearSelection unmarks both.
                selectView(idx, AppConfig.PROFILE_SELECTED, holder.mMemoItemProfileLayout, false);
            } else {
                clearSelection(holder);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Routes each tap to a handler message or a direct call. Selection is recorded before the
     * message is sent, so the highlight is in place when the handler acts.
     */
    private void bindClickListeners(final ViewHolder holder, final Post postItem) {

        // Profile
        holder.mMemoItemProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSecret false puts 0 in arg1 of the grab board message.
                selectView(postItem.mIdx, AppConfig.PROFILE_SELECTED, v, false);
                sendProfileMessage(postItem, false);
            }
        });
        // Thumb
        holder.mMemoItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image tap routing: a file grab opens the file viewer, a mash-up opens the
                // mash-up view, and any other type opens the detail screen.
                selectView(postItem.mIdx, AppConfig.IMAGE_SELECTED, v, true);
                if (postItem.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
                    sendOpenMessage(postItem);
                } else if (postItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                    sendViewMessage(postItem);
                } else {
                    sendDetailMessage(postItem);
                }
            }
        });
        // Bind text
        holder.mMemoItemBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the image part like an image tap and marks the text view's parent. A tap
                // on text that is not a mash-up only changes the selection.
                selectView(postItem.mIdx, AppConfig.IMAGE_SELECTED, v, true);
                if (postItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                    sendViewMessage(postItem);
                }
            }
        });
        // Popup
        holder.mMemoItemPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v, postItem);
            }
        });
        // Title
        holder.mMemoItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(postItem.mIdx, AppConfig.TITLE_SELECTED, v, false);
                // Title tap routing: page grabs open the web view, and file and mash-up grabs go
                // the same way as an image tap. Everything else opens the detail screen.
                if (postItem.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE)) {
                    sendUrlMessage(postItem);
                } else if (postItem.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
                    sendOpenMessage(postItem);
                } else if (postItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                    sendViewMessage(postItem);
                } else {
                    sendDetailMessage(postItem);
                }
            }
        });
        // Description
        holder.mMemoItemDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(postItem.mIdx, AppConfig.DESCRIPTION_SELECTED, v, false);
                if (postItem.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                    sendViewMessage(postItem);
                } else {
                    sendDetailMessage(postItem);
                }
            }
        });
        // Returns true to consume the long press, so the description's click listener does not
        // also fire.
        holder.mMemoItemDescription.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectView(postItem.mIdx, AppConfig.DESCRIPTION_SELECTED, v, false);
                showPopupMenu(v, postItem);
                return true;
            }
        });
        // Reply
        holder.mMemoItemReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(postItem.mIdx, AppConfig.REPLY_SELECTED, v, false);
                sendDetailMessage(postItem);
            }
        });
        // Regrab
        holder.mMemoItemRegrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(postItem.mIdx, AppConfig.REGRAB_SELECTED, v, false);
                sendRegrabMessage(postItem);
            }
        });
        // Bookmark
        holder.mMemoItemLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like button's selected state shows the like, so it takes no selection
                // highlight, which a later tap elsewhere would clear.
                initSelectedView();
                modifyLikeCount(holder, postItem);
            }
        });
        // Share
        holder.mMemoItemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes straight through AppNavigator with the link mode instead of through
                // the handler.
                AppNavigator.shareMemo(context, postItem, AppNavigator.SHARE_LINK);
            }
        });
        // Send
        holder.mMemoItemSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForwardMessage(postItem);
            }
        });

        // An original image URL that is a video is converted to a player URL. Otherwise, a video
        // site URL is used as it is, and the image URL is checked first.
        String videoUrl = null;
        if (MediaUtils.isVideoUrl(postItem.mOrgImgUrl)) {
            videoUrl = MediaUtils.getVideoPlayerUrl(postItem.mOrgImgUrl);
        } else if (MediaUtils.isVideoUrl(postItem.mSiteUrl)) {
            videoUrl = postItem.mSiteUrl;
        }

        // Only one of the play and zoom buttons gets a new listener for this post. This matches
        // getView, where play is visible for a video URL and zoom otherwise.
        if (videoUrl != null && videoUrl.isEmpty() == false) {
            final String url = videoUrl;
            holder.mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The chosen URL is written into the post's site URL, the field the file
                        // viewer message carries. This changes the shared Post, so later binds and
                        // taps see the new value.
                        postItem.mSiteUrl = url;
                        sendOpenMessage(postItem);
                    } catch (Exception e) {
                    }

                }
            });
        } else {
            holder.mBtnZoomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The context must be an Activity; otherwise the cast throws, the catch
                        // swallows it and nothing opens.
                        AppNavigator.goToImageViewer((Activity) context, MediaUtils.MEDIA_PATH_CACHE, postItem.mOrgImgUrl);
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    /**
     * Unmarks the previous view before marking the new one, so at most one view is marked at a
     * time. With isParent true, the parent of the tapped view is marked instead.
     */
    private void selectView(String idx, int part, View view, boolean isParent) {
        try {
            // Unselect previous view;
            if (selectedView != null) selectedView.setSelected(false);
            selectedView = isParent ? (View) view.getParent() : view;
            selectedView.setSelected(true);
            selectedPart = part;
            selectedIdx = idx;
        } catch (Exception e) {
        }
    }

    // Popup Menu
    private void showPopupMenu(View anchor, final Post item) {
        // My grabs open the popup in remove mode.
        boolean isRemoveMode = contentIdx == AppConfig.CONTENT_MY_GRABS_IDX;
        // On the my-grabs screen the popup is built in remove mode, and on any other screen it is
        // not.
        final MemoPopup popup = new MemoPopup(context, isRemoveMode);
        // Set click listener
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed view is compared by identity with the popup's own buttons. Any
                // press, even one matching none of them, dismisses the popup.
                if (v == popup.mBtnMemoShare) {
                    sendForwardMessage(item);
                } else if (v == popup.mBtnMemoEdit) {
                    sendEditMessage(item);
                } else if (v == popup.mBtnMemoDelete) {
                    sendDeleteMessage(item);
                } else if (v == popup.mBtnMemoReport) {
                    // Report type 0 goes in arg1.
                    sendReportMessage(item, 0);
                }
                popup.dismiss();
            }
        };
        popup.setOnClickListener(listener);
        popup.showAsDropDown(anchor);
    }

    /**
     * Each send method takes a pooled Message, tags it with a what code and the Post as obj, and
     * queues it on the host's handler. The handling runs after the click returns, on the handler's
     * thread.
     */
    private void sendViewMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_MASH_UP;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendOpenMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_FILE_VIEWER;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendDeleteMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_DELETE_GRAB;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendProfileMessage(Post item, boolean isSecret) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_BOARD;
        msg.obj = item;
        // The grab board receiver reads the secret flag as 1 or 0 in arg1.
        msg.arg1 = isSecret ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void sendReportMessage(Post item, int type) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_REPORT;
        msg.obj = item;
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    private void sendDetailMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_DETAIL;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendEditMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_EDIT;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendForwardMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_GRAB_SHARE;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendRegrabMessage(Post item) {
        Message msg = Message.obtain();
        msg.what = AppConfig.HANDLER_GO_TO_REGRAB;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private void sendUrlMessage(Post item) {
        try {
            Message msg = Message.obtain();
            msg.what = AppConfig.HANDLER_SHOW_WEB_VIEW;
            msg.obj = item;
            // An mp4 site URL, an image URL ending in ehtml.jpg, or a site URL with an iframe tag
            // is replaced by a link built from mEncIdx. The message already holds this same Post,
            // so the receiver sees the new URL. If either URL is null, the check throws, the catch
            // swallows it and no message is sent.
            if (item.mSiteUrl.endsWith(".mp4") || item.mOrgImgUrl.endsWith("ehtml.jpg") || item.mSiteUrl.toLowerCase().contains("<iframe ")) {
                item.mSiteUrl = String.format("%s/%s", "https://links.example/web/l", item.mEncIdx);
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    private void modifyLikeCount(ViewHolder holder, Post item) {
        try {
            String[] params = {"MODIFY_MEMO_LIKE_CNT"};
            // The holder is passed so the result can update this row, and the string parameter
            // names the operation doInBackground runs.
            ModifyLikeTask task = new ModifyLikeTask(holder, item);
            task.execute(params);
        } catch (Exception e) {
        }
    }

    /**
     * Unmarks every part that selectView can mark, whether from a tap or from highlightSelected.
     */
    private void clearSelection(ViewHolder holder) {
        try {
            // A tap selects the profile image, while highlightSelected selects its layout.
            holder.mMemoItemProfileLayout.setSelected(false);
            holder.mMemoItemProfileImage.setSelected(false);
            holder.mMemoItemImageLayout.setSelected(false);
            holder.mMemoItemTitle.setSelected(false);
            holder.mMemoItemDescription.setSelected(false);
            holder.mMemoItemReply.setSelected(false);
            holder.mMemoItemRegrab.setSelected(false);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the holder it was started with; if that row is recycled for another post before the
     * reply arrives, the row is left alone and getView draws the post's new state.
     */
    public class ModifyLikeTask extends AsyncTask<String, String, String> {

        /**
         * The row the like tap came from. It may show a different post by the time the task ends.
         */
        private ViewHolder holder;
        private Post memoItem;

        public ModifyLikeTask(ViewHolder holder, Post item) {
            this.holder = holder;
            this.memoItem = item;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String MODIFY_MEMO_LIKE_CNT = "MODIFY_MEMO_LIKE_CNT";
                // Any other operation name does nothing, and the name is passed back unchanged.
                if (params[0].equalsIgnoreCase(MODIFY_MEMO_LIKE_CNT)) {
                    // The server returns the new count, and the post counts as liked when that
                    // count is higher than before and unliked when lower; a failed request gives
                    // the old count back, which leaves the like state as it was.
                    int orgLike = memoItem.mLikeCnt;
                    // The server request names the post by its index under the selfServiceIdx key.
                    String option = String.format("selfServiceIdx=%s", memoItem.mIdx);
                    MemoApi api = new MemoApi();
                    memoItem.mLikeCnt = api.modifyMemoLikeCnt(option, memoItem.mLikeCnt);
                    // Example: from 5 likes, a reply of 6 sets liked, a reply of 4 sets unliked,
                    // and a reply of 5 keeps the earlier state.
                    memoItem.mIsLike = memoItem.mLikeCnt == orgLike ? memoItem.mIsLike : memoItem.mLikeCnt > orgLike;
                }

            } catch (Exception e) {
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Modify count
                if (holder.mMemoItemLike.getTag() != memoItem) return;
                holder.mMemoItemLike.setSelected(memoItem.mIsLike);
                holder.mMemoItemLikeCnt.setText(String.format(Locale.getDefault(), "%d", memoItem.mLikeCnt));
            } catch (Exception e) {
            }
        }
    }
}
