/*
 * Supplies NotificationItem rows to an AdapterView: getView inflates or reuses a row, keeps its
 * child views in a ViewHolder stored as the row's tag, slides the row in on first appearance,
 * fills texts and visibilities from the item and from contentIdx, then binds click listeners. Taps
 * never navigate here; they post a Message to the Handler given at construction, with a what code
 * naming the target and the item as obj, and the handler's owner acts on it. One selection (view,
 * message idx, action) is shared by all rows and re-applied as rows are recycled, and likes go to
 * the server through LikeTask. setContentIdx should be called before rows are drawn, since
 * contentIdx decides both what a row shows and where its taps lead.
 */
package com.quaronix.wepware.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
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
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.popup.MessagePopup;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.util.ArrayList;

public class CommunityMsgListAdapter extends BaseAdapter {
	private final String tag = "CommunityMsgListAdapter";

	/**
	 * Used for inflation, image loads, the popup and its dialogs; the zoom button casts it to
	 * Activity, so with any other Context that tap does nothing.
	 */
	Context context;
	private LayoutInflater inflater;
	private ArrayList<NotificationItem> messageList;
	private Handler handler;
	private GlideImageLoader imageLoader;
	/**
	 * Set through setContentIdx; 22, 23 and 24 each get their own row layout in getView and their
	 * own tap routing in bindItemListeners, while any other value, including 0 before it is set,
	 * takes the default branches.
	 */
	private int contentIdx;

	/**
	 * The single view in the whole list drawn as selected; markSelected unselects it before
	 * selecting another, and initSelectedView clears it.
	 */
	private View selectedView;
	/**
	 * mIdx of the item that owns the selection, compared case-insensitively by restoreSelection so
	 * the highlight follows the item rather than the recycled row.
	 */
	private String selectedIdx;
	// 1 image, 2 title, 3 description, 4 reply, 7 profile
	private int selectedAction;


	private int lastAnimatedPosition = -1; // Animation for new items (slide and scale)
	private int screenHeight;
	private Interpolator interpolator;
	/**
	 * Slide-in length, computed in getView from scrollSpeed and capped at 1000 ms.
	 */
	private long scrollDuration;
	private double scrollSpeed;
	private ScrollSpeedListener scrollListener;
	/**
	 * Positions that have already slid in; together with lastAnimatedPosition it keeps a row from
	 * animating twice.
	 */
	private SparseBooleanArray animatedPositions;

	/**
	 * The latest like request; each tap replaces it with a new task, and nothing here cancels
	 * earlier ones.
	 */
	private LikeTask likeTask;

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated; getView stores
	 * it in the row's tag and reads it back for reused rows.
	 */
	public class ViewHolder {
		public ViewGroup mMessageItemProfileLayout;
		public CustomTextView mMessageItemGmtTime;
		public CustomTextView mMessageItemUserName;
		public ImageView mMessageItemProfileImage;

		public ViewGroup mMessageItemImageBorder;
		public ImageView mMessageItemImage;
		public ImageView mMessageItemMashUpIcon;
		public CustomTextView mMessageItemDescription;
		public CustomTextView mMessageItemTitle;
		public CustomTextView mMessageItemComment;
		public Button mBtnPlayVideo;
		public Button mBtnZoomImage;
		public Button mBtnMessageItemPopup;

		public ViewGroup mMessageItemCntLayout;
		public CustomTextView mMessageItemReplyCnt;
		public ViewGroup mMessageItemRgrabCntLayout;
		public CustomTextView mMessageItemRegrabCnt;
		public CustomTextView mMessageItemLikeCnt;
		public Button mMessageItemReply;
		public Button mMessageItemRegrab;
		public Button mMessageItemLike;
		public Button mMessageItemSend;
		public Button mMessageItemShare;
	}

	public CommunityMsgListAdapter(Context context, Handler handler, ScrollSpeedListener scrollListener) {
		// Fields are set in order inside one try, so an exception partway through leaves the
		// fields after it at their defaults.
		try {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader = new GlideImageLoader();

			messageList = new ArrayList<NotificationItem>();
			this.context = context;
			this.handler = handler;
			this.scrollListener = scrollListener;
			// The list was just created, so getCount() is 0 here and this gives only the initial
			// capacity.
			animatedPositions = new SparseBooleanArray(getCount());
			interpolator = new DecelerateInterpolator();
			lastAnimatedPosition = -1;
			Display display = CommonUtil.getDisplay(this.context);
			Point size = new Point();
			display.getSize(size);
			// The full screen height is the slide-in start offset, so a new row begins one screen
			// below its place.
			screenHeight = size.y;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Runs on every getView, so each listener captures the item now shown and replaces the
	 * listener a recycled row held for its previous item.
	 */
	private void bindItemListeners(final ViewHolder holder, final NotificationItem item) {
		holder.mBtnMessageItemPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v, item);
			}
		});

		holder.mMessageItemProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markSelected(item.mIdx, AppConfig.PROFILE_SELECTED, v, false);
				sendOpenProfile(item);
			}
		});


		holder.mMessageItemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isParent is true, so the highlight goes on the image's parent container rather
				// than on the image.
				markSelected(item.mIdx, AppConfig.IMAGE_SELECTED, v, true);
				// Inside each case the first matching content type wins and breaks out. For
				// example, with contentIdx 24 a file grab posts HANDLER_GO_TO_FILE_VIEWER and a
				// page grab falls through to the message detail, while with contentIdx 23 every
				// type opens the message history.
				switch (contentIdx) {
					case 22:
						if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
							sendOpenMashUp(item);
							break;
						}

						if (item.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
							sendPlayVideo(item);
							break;
						}

						if (item.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE)) {
							sendOpenMessageDetail(item);
							break;
						}

						sendOpenImageViewer(item);
						break;

					case 23:
						sendOpenMessageHistory(item);
						break;

					case 24:
						if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
							sendOpenMashUp(item);
							break;
						}

						if (item.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
							sendPlayVideo(item);
							break;
						}

						sendOpenMessageDetail(item);
						break;

					default:
						sendOpenImageViewer(item);
						break;
				}
			}
		});

		holder.mMessageItemTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markSelected(item.mIdx, AppConfig.TITLE_SELECTED, v, false);
				// Here a page grab opens a web link, while the same type on the image opens the
				// message detail.
				switch (contentIdx) {
					case 22:
					case 24:
						if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
							sendOpenMashUp(item);
							break;
						}

						if (item.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
							sendPlayVideo(item);
							break;
						}

						if (item.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE)) {
							sendOpenWebLink(item);
							break;
						}

						sendOpenImageViewer(item);
						break;

					case 23:
						break;

					default:
						sendOpenImageViewer(item);
						break;
				}
			}
		});

		holder.mMessageItemDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markSelected(item.mIdx, AppConfig.DESCRIPTION_SELECTED, v, false);
				// Only contentIdx 22 and 24 act on a description tap; with other values the tap
				// just moves the selection.
				switch (contentIdx) {
					case 22:
						if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
							sendOpenMashUp(item);
							break;
						}

						sendOpenMessageDetail(item);
						break;

					case 24:
						// The first URL found in the description overwrites item.mSiteUrl, so the
						// web view is sent that address and the item keeps it afterwards; when no
						// URL is found nothing is posted.
						String url = CommonUtil.detectUrlInText(item.mDescription);
						if (url != null && !url.isEmpty()) {
							item.mSiteUrl = url;
							sendOpenWebLink(item);
						}
						break;
				}
			}
		});

		holder.mMessageItemComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		holder.mMessageItemReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markSelected(item.mIdx, AppConfig.REPLY_SELECTED, v, false);
				sendOpenMessageDetail(item);
			}
		});

		holder.mMessageItemLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like button's selected state shows the like, so it takes no selection
				// highlight, which a later tap elsewhere would clear.
				initSelectedView();
				requestLike(holder, item);
			}
		});

		// A video in mOrgImgUrl is turned into a player URL, otherwise a video mSiteUrl is used as
		// it is; a non-empty result binds the play button, anything else binds the zoom button.
		String playUrl = null;
		if (MediaUtils.isVideoUrl(item.mOrgImgUrl)) {
			playUrl = MediaUtils.getVideoPlayerUrl(item.mOrgImgUrl);
		}
		else if (MediaUtils.isVideoUrl(item.mSiteUrl)) {
			playUrl = item.mSiteUrl;
		}

		if (playUrl != null && !playUrl.isEmpty()) {
			holder.mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendPlayVideo(item);
					} catch (Exception e) {
					}
				}
			});
		}
		else {
			holder.mBtnZoomImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Zoom opens the viewer directly instead of posting to the handler,
						// passing the original image URL and the cache path.
						AppNavigator.goToImageViewer((Activity) context, MediaUtils.MEDIA_PATH_CACHE, item.mOrgImgUrl);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Leaves the ImageView untouched when mOrgImgUrl is null or empty; getView hides the image
	 * block in that case anyway.
	 */
	private void loadThumb(NotificationItem item, ImageView imageView) {
		try {
			if (item.mOrgImgUrl != null && !item.mOrgImgUrl.isEmpty()) {
				MediaUtils.loadThumbImage(context, imageLoader, item.mOrgImgUrl, item.mSiteUrl, imageView);
			}
		} catch (Exception e) {
		}
	}

	private void loadProfileImage(NotificationItem item, ImageView imageView) {
		try {
			if (item.mUserProfileImgUrl != null && !item.mUserProfileImgUrl.isEmpty()) {
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, imageView, Uri.parse(item.mUserProfileImgUrl));
			} else {
				// No address: the row's earlier load is dropped and the stub shown instead.
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, imageView, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the list's single selection: the previous view is unselected first, then the given
	 * view, or its parent when isParent is set, is selected, and the item idx and action are
	 * recorded for restoreSelection.
	 */
	private void markSelected(String messageIdx, int action, View view, boolean isParent) {
		try {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}

			if (isParent) {
				selectedView = (View)view.getParent();
			} else {
				selectedView = view;
			}

			selectedView.setSelected(true);
			selectedAction = action;
			selectedIdx = messageIdx;
		} catch (Exception e) {
		}
	}


	/**
	 * MessagePopup is told whether the item's user id equals AppConfig.mUserId, ignoring case, and
	 * whether contentIdx is 22; its taps go to PopupMenuClickListener, which holds this adapter
	 * and the item.
	 */
	private void showPopupMenu(View v, final NotificationItem item) {
		try {
			boolean isMyNotification = false;
			if (item.mUserId != null && item.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
				isMyNotification = true;
			}

			boolean isContentMessage = contentIdx == 22;
			final MessagePopup popup = new MessagePopup(this.context, isMyNotification, isContentMessage);
			popup.setOnClickListener(new PopupMenuClickListener(this, popup, item));
			popup.showAsDropDown(v);
		} catch (Exception e) {
		}
	}

	/**
	 * This posts HANDLER_DELETE_MESSAGE, and it is the path the delete confirmation takes.
	 */
	final void sendDeleteMessage(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_DELETE_MESSAGE;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Like every send method here, this only posts: the what code picks the action in the
	 * handler's owner, which receives the item as obj, and Message.obtain takes the message from
	 * the shared pool.
	 */
	private void sendPlayVideo(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_FILE_VIEWER;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenProfile(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_GRAB_BOARD;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenMashUp(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_GRAB_MASH_UP;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenImageViewer(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_IMAGE_VIEWER;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenMessageDetail(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_MESSAGE_DETAIL;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Package-private, like sendDeleteMessage, so PopupMenuClickListener can post a regrab from
	 * the popup.
	 */
	final void sendRegrab(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_REGRAB;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenMessageHistory(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_GO_TO_MESSAGE_HISTORY_LIST;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void sendOpenWebLink(NotificationItem message) {
		Message msg = Message.obtain();
		msg.what = AppConfig.HANDLER_SHOW_WEB_VIEW;
		msg.obj = message;
		handler.sendMessage(msg);
	}


	private void requestLike(ViewHolder holder, NotificationItem item) {
		try {
			// A newly built task is always PENDING, so it executes at once; the command string is
			// the only one doInBackground acts on.
			likeTask = new LikeTask(holder, item);
			if (likeTask.getStatus() == AsyncTask.Status.PENDING) {
				likeTask.execute("MODIFY_GROUP_MESSAGE_LIKE_CNT");
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * The profile image is cleared as well as its layout: a tap selects the image, while
	 * restoreSelection selects the layout.
	 */
	private void clearSelection(ViewHolder holder) {
		holder.mMessageItemProfileLayout.setSelected(false);
		holder.mMessageItemProfileImage.setSelected(false);
		holder.mMessageItemImageBorder.setSelected(false);
		holder.mMessageItemTitle.setSelected(false);
		holder.mMessageItemDescription.setSelected(false);
		holder.mMessageItemReply.setSelected(false);
	}

	/**
	 * Called at the end of every getView, because a recycled row can still carry another item's
	 * highlight, so it is always cleared. If this item owns the selection, the view that matches
	 * selectedAction is selected again through markSelected, which also moves selectedView onto
	 * the new row. For example, when an item whose image was tapped scrolls out and back, the row
	 * now showing it gets its image container selected again.
	 */
	private void restoreSelection(ViewHolder holder, String messageIdx) {
		try {
			if (selectedIdx != null && selectedIdx.equalsIgnoreCase(messageIdx)) {
				if (selectedAction == AppConfig.IMAGE_SELECTED) {
					clearSelection(holder);
					markSelected(messageIdx, AppConfig.IMAGE_SELECTED, holder.mMessageItemImage, true);
				}
				else if (selectedAction == AppConfig.TITLE_SELECTED) {
					clearSelection(holder);
					markSelected(messageIdx, AppConfig.TITLE_SELECTED, holder.mMessageItemTitle, false);
				}

				else if (selectedAction == AppConfig.DESCRIPTION_SELECTED) {
					clearSelection(holder);
					markSelected(messageIdx, AppConfig.DESCRIPTION_SELECTED, holder.mMessageItemDescription, false);
				}

				else if (selectedAction == AppConfig.REPLY_SELECTED) {
					clearSelection(holder);
					markSelected(messageIdx, AppConfig.REPLY_SELECTED, holder.mMessageItemReply, false);
				}

				else if (selectedAction == AppConfig.PROFILE_SELECTED) {
					clearSelection(holder);
					markSelected(messageIdx, AppConfig.PROFILE_SELECTED, holder.mMessageItemProfileLayout, false);
				}

				else {
					clearSelection(holder);
				}
			}
			else {
				clearSelection(holder);
			}
		}
		catch (Exception e) {
		}
	}


	/**
	 * Appends to the current list without notifying; the caller has to call notifyDataSetChanged
	 * before the new rows appear.
	 */
	public void addMessageList (ArrayList<NotificationItem> messageList) {
		this.messageList.addAll(messageList);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public NotificationItem  getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so every id shifts when rows are removed from the front.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final NotificationItem item = getItem(position);
			// A fresh holder is kept only for newly inflated rows; a reused row swaps it for the
			// holder stored in its tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.community_message_item, parent, false);
				holder.mMessageItemProfileLayout = convertView.findViewById(R.id.layout_memo_item_profile) ;
				holder.mMessageItemProfileImage = convertView.findViewById(R.id.memo_item_profile_image) ;
				holder.mMessageItemUserName = convertView.findViewById(R.id.memo_item_user_name) ;
				holder.mMessageItemGmtTime = convertView.findViewById(R.id.memo_item_gmt_time) ;


				holder.mMessageItemImageBorder = convertView.findViewById(R.id.layout_community_message_item_image_border) ;
				holder.mMessageItemImage = convertView.findViewById(R.id.community_message_item_image) ;
				holder.mMessageItemMashUpIcon = convertView.findViewById(R.id.community_message_item_mash_up_icon) ;
				holder.mMessageItemDescription = convertView.findViewById(R.id.community_message_item_description) ;
				holder.mMessageItemTitle = convertView.findViewById(R.id.community_message_item_title) ;
				holder.mMessageItemComment = convertView.findViewById(R.id.community_message_item_comment) ;

				holder.mBtnMessageItemPopup = convertView.findViewById(R.id.btn_memo_item_popup) ;
				holder.mBtnPlayVideo = convertView.findViewById(R.id.btn_play_video) ;
				holder.mBtnZoomImage = convertView.findViewById(R.id.btn_zoom_image) ;

				holder.mMessageItemCntLayout = convertView.findViewById(R.id.layout_memo_item_cnt) ;
				holder.mMessageItemReplyCnt = convertView.findViewById(R.id.memo_item_reply_cnt) ;
				holder.mMessageItemRegrabCnt = convertView.findViewById(R.id.memo_item_regrab_cnt) ;
				holder.mMessageItemLikeCnt = convertView.findViewById(R.id.memo_item_like_cnt) ;
				holder.mMessageItemReply = convertView.findViewById(R.id.memo_item_reply) ;
				holder.mMessageItemRegrab = convertView.findViewById(R.id.memo_item_regrab) ;
				holder.mMessageItemLike = convertView.findViewById(R.id.memo_item_like) ;
				holder.mMessageItemSend = convertView.findViewById(R.id.memo_item_send) ;
				holder.mMessageItemShare = convertView.findViewById(R.id.memo_item_share) ;

				// These four controls are hidden once, at inflation, and nothing in this adapter
				// shows them again, so reused rows keep them hidden.
				holder.mMessageItemRegrab.setVisibility(View.GONE);
				holder.mMessageItemRegrabCnt.setVisibility(View.GONE);
				holder.mMessageItemSend.setVisibility(View.GONE);
				holder.mMessageItemShare.setVisibility(View.GONE);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only rows below the furthest one animated so far that have never animated slide in,
			// so rows revealed by scrolling back up appear without animation.
			if (!animatedPositions.get(position) && position > lastAnimatedPosition) {
				scrollSpeed = scrollListener.getScrollSpeed();
				// Faster scrolling shortens the slide: speed 30 gives 15000 / 30 = 500 ms, speed
				// 10 gives 1500, which is capped to 1000, and a speed under 1 truncates to 0 and
				// gets 1000.
				if ((int) scrollSpeed == 0) {
					scrollDuration = 1000;
				} else {
					scrollDuration = (long) ((1 / scrollSpeed) * 15000);
				}

				if (scrollDuration > 1000) {
					scrollDuration = 1000;
				}

				lastAnimatedPosition = position;
				// Start pose is one screen height down, tilted 45 degrees about X and shrunk; the
				// animation brings the row back to its neutral pose with the decelerating
				// interpolator.
				convertView.setTranslationX(0f);
				convertView.setTranslationY(screenHeight);
				convertView.setRotationX(45);
				convertView.setScaleX(0.7f);
				convertView.setScaleY(0.55f);

				convertView.animate()
						.rotationX(0f)
						.rotationY(0f)
						.translationX(0)
						.translationY(0)
						.setDuration(scrollDuration)
						.scaleX(1)
						.scaleY(1)
						.setInterpolator(interpolator)
						.setStartDelay(0)
						.start();

				animatedPositions.put(position, true);
			}

			holder.mMessageItemUserName.setText(item.mUserName);
			holder.mMessageItemGmtTime.setText(item.mGmtTimezone);

			// A memo, or a missing image URL, hides the image block. The literal text "null" counts
			// as missing.
			if (item.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE) || item.mOrgImgUrl == null || item.mOrgImgUrl.isEmpty() || item.mOrgImgUrl.equalsIgnoreCase("null")) {
				holder.mMessageItemImageBorder.setVisibility(View.GONE);
			}
			else {
					holder.mMessageItemImageBorder.setVisibility(View.VISIBLE);
					loadThumb(item, holder.mMessageItemImage);

					// INVISIBLE rather than GONE keeps the icon's space in the layout.
					if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
						holder.mMessageItemMashUpIcon.setVisibility(View.VISIBLE);
					}
					else {
						holder.mMessageItemMashUpIcon.setVisibility(View.INVISIBLE);
					}
			}


			// Title, description and comment follow one rule: a null or empty value, or the text
			// "null", hides the view; otherwise the view is shown with that text.
			if (item.mSiteUrlTitle != null && !item.mSiteUrlTitle.isEmpty() && !item.mSiteUrlTitle.equalsIgnoreCase("null")) {
				holder.mMessageItemTitle.setText(item.mSiteUrlTitle);
				holder.mMessageItemTitle.setVisibility(View.VISIBLE);
			}
			else {
				holder.mMessageItemTitle.setVisibility(View.GONE);
			}

			if (item.mDescription != null && !item.mDescription.isEmpty() && !item.mDescription.equalsIgnoreCase("null")) {
				holder.mMessageItemDescription.setText(item.mDescription);
				holder.mMessageItemDescription.setVisibility(View.VISIBLE);
			}
			else {
				holder.mMessageItemDescription.setVisibility(View.GONE);
			}

			if (item.mComment != null && !item.mComment.isEmpty() && !item.mComment.equalsIgnoreCase("null")) {
				holder.mMessageItemComment.setText(item.mComment);
				holder.mMessageItemComment.setVisibility(View.VISIBLE);
			}
			else {
				holder.mMessageItemComment.setVisibility(View.GONE);
			}

			// Case 22 shows reply and like counts and the popup button, case 24 shows the popup
			// button but hides the counts, and case 23 and other values only hide the counts.
			switch (this.contentIdx) {
				case 22:
					holder.mMessageItemReplyCnt.setText(item.mReplyCnt);
					holder.mMessageItemLikeCnt.setText(item.mLikeCnt);
					holder.mBtnMessageItemPopup.setVisibility(View.VISIBLE);
					holder.mMessageItemCntLayout.setVisibility(View.VISIBLE);
					break;

				case 23:
					holder.mMessageItemCntLayout.setVisibility(View.GONE);
					break;

				case 24:
					holder.mBtnMessageItemPopup.setVisibility(View.VISIBLE);
					holder.mMessageItemCntLayout.setVisibility(View.GONE);
					break;

				default:
					holder.mMessageItemCntLayout.setVisibility(View.GONE);
					break;
			}

			// The same video test as the listener binding applies: a video in either URL shows
			// play, otherwise zoom is shown, and the other button is made INVISIBLE.
			if (MediaUtils.isVideoUrl(item.mOrgImgUrl) || MediaUtils.isVideoUrl(item.mSiteUrl)) {
				holder.mBtnPlayVideo.setVisibility(View.VISIBLE);
				holder.mBtnZoomImage.setVisibility(View.INVISIBLE);
			}
			else {
				holder.mBtnPlayVideo.setVisibility(View.INVISIBLE);
				holder.mBtnZoomImage.setVisibility(View.VISIBLE);
			}

			if (item.mIsLike) {
				holder.mMessageItemLike.setSelected(true);
			}
			else {
				holder.mMessageItemLike.setSelected(false);
			}
			// The like button keeps the message it shows, for LikeTask to check.
			holder.mMessageItemLike.setTag(item);

			loadProfileImage(item, holder.mMessageItemProfileImage);
			// Listeners are rebound and the selection restored on every call, since a reused row
			// still carries the previous item's listeners and selected states.
			bindItemListeners(holder, item);
			restoreSelection(holder, item.mIdx);
		}
		catch (Exception e) {
		}

		return convertView;
	}


	/**
	 * Drops the shared selection, so restoreSelection reselects no row until another tap selects
	 * one.
	 */
	public void initSelectedView() {
		try {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}

			selectedView = null;
			selectedIdx = null;
			selectedAction = AppConfig.NONE_SELECTED;
		}
		catch(Exception e) {
		}
	}

	public void release() {
		try {
			if (messageList != null) {
				// Removes items from the front one at a time, notifying after each removal, until
				// the list is empty; a list handed in through setMessageList is emptied as well,
				// because the adapter holds that same list.
				while (getCount() > 0) {
					messageList.remove(0);
					notifyDataSetChanged();
				}
			}
		}
		catch (Exception e) {
		}
	}

	public void setContentIdx(int contentIdx) {
		this.contentIdx = contentIdx;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the caller's later changes,
	 * addMessageList and release all act on one list; no notification is sent.
	 */
	public void setMessageList(ArrayList<NotificationItem> messageList) {
		this.messageList = messageList;
	}

	/**
	 * Toggles a like on the server and writes the new count and state back into the item.
	 * onPostExecute updates the holder the task was started with only while that row still shows
	 * the item; a row recycled meanwhile is left alone, and getView draws the item's new state.
	 */
	public class LikeTask extends AsyncTask<String, String, String> {
		private ViewHolder holder;
		private NotificationItem message;
		/**
		 * Created in onPreExecute on the UI thread, before doInBackground uses it.
		 */
		private MessageApi api;

		public LikeTask(ViewHolder holder, NotificationItem message) {
			this.holder = holder;
			this.message = message;
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// Only this command does anything; the command string is passed on to
				// onPostExecute either way.
				if (param[0].equalsIgnoreCase("MODIFY_GROUP_MESSAGE_LIKE_CNT")) {
					// The server is sent the current count and returns the new one, and a rise
					// means the message is now liked. For example, "5" with a result of 6 stores
					// "6" and mIsLike true, while a result of 4 stores "4" and false. A count that
					// fails to parse throws before the call and leaves the item unchanged.
					int likeCnt = Integer.parseInt(message.mLikeCnt) ;
					String strParam = String.format("groupMessageIdx=%s", message.mIdx);
					int newLikeCnt = api.modifyGroupMessageLikeCnt(strParam, Integer.parseInt(message.mLikeCnt));

					message.mLikeCnt = Integer.toString(newLikeCnt);
					message.mIsLike = newLikeCnt > likeCnt;
				}
			}
			catch (Exception e) {
			}

			return param[0];
		}

		@Override
		protected void onPostExecute(String param) {
			try {
				if (holder.mMessageItemLike.getTag() != message) return;
				if (message.mIsLike) {
					holder.mMessageItemLike.setSelected(true);
				}
				else {
					holder.mMessageItemLike.setSelected(false);
				}

				holder.mMessageItemLikeCnt.setText(message.mLikeCnt);
			}
			catch(Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				api = new MessageApi();
			}
			catch(Exception e) {
			}
		}
	}
}
