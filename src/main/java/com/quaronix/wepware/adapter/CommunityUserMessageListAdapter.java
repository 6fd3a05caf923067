/*
 * Feeds a list view with message rows from a NotificationItem list that callers fill with
 * addMessageList or replace with setMessageList. getView recycles or inflates a row and plays a
 * one-time fly-in for rows first reached while moving down. It then binds the profile image, user
 * name, time text, an icon and a description line that falls back to the comment and then the site
 * title. Animation length comes from the ScrollSpeedListener and distances from the screen size
 * read in the constructor. release empties the list item by item, with a notification after each
 * removal.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;

public class CommunityUserMessageListAdapter extends BaseAdapter {
	private final String tag = "CommunityUserMessageListAdapter";
	private Context             context;
	private LayoutInflater      inflater;
	private ArrayList<NotificationItem> messageList;
	private GlideImageLoader imageLoader;

	/* list item animation */
	private SparseBooleanArray  animatedPositions;
	private ScrollSpeedListener scrollListener;
	private Interpolator        interpolator;
	/**
	 * Highest position animated so far, starting at -1. With animatedPositions it stops rows
	 * reached by scrolling up, or bound a second time, from animating again.
	 */
	private int                 lastPosition;
	private double              lastScrollSpeed;
	private long                animDuration;
	private int                 screenWidth;
	private int                 screenHeight;

	// Constructor
	public CommunityUserMessageListAdapter(Context context, Handler handler, ScrollSpeedListener scrollListener) {
		try {
			this.context        = context;
			this.inflater       = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.messageList    = new ArrayList<NotificationItem>();
			this.imageLoader    = new GlideImageLoader();

			/* scroll speed control */
			this.scrollListener     = scrollListener;
			// The list is empty here, so the capacity is 0; unset keys read as false.
			this.animatedPositions  = new SparseBooleanArray(getCount());
			this.interpolator       = new DecelerateInterpolator();
			this.lastPosition       = -1;

			/* display setup */
			Display display     = CommonUtil.getDisplay(this.context);
			Point displaySize   = new Point();
			display.getSize(displaySize);
			screenWidth   = displaySize.x;
			screenHeight  = displaySize.y;
		} catch (Exception ex) { }
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void addMessageList(ArrayList<NotificationItem> messages) {
		this.messageList.addAll(messages);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public NotificationItem getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final NotificationItem message = messageList.get(position);
			MessageViewHolder holder = new MessageViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.community_user_message_item, parent, false);

				holder.mUserProfileImage        = convertView.findViewById(R.id.community_user_message_item_profile_image);
				holder.mUserName                = convertView.findViewById(R.id.community_user_message_item_user_name);
				holder.mMessageItemGmtTime      = convertView.findViewById(R.id.community_user_message_item_gmt_time);
				holder.mMessageItemIcon         = convertView.findViewById(R.id.community_user_message_item_icon);
				holder.mMessageItemDescription  = convertView.findViewById(R.id.community_user_message_item_description);

				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			/* list item animation */
			if ((!animatedPositions.get(position)) && (position > lastPosition)) {
				double scrollSpeed = scrollListener.getScrollSpeed();
				lastScrollSpeed = scrollSpeed;
				int intSpeed = (int)scrollSpeed;
				// For example, speed 20 gives 750 ms, and speed 10 gives 1500, which is capped to
				// 1000. An integer part of 0 gives 1000 ms.
				animDuration = (intSpeed == 0) ? 1000 : (long)(1/scrollSpeed * 15000);
				if (animDuration > 1000) animDuration = 1000;

				lastPosition = position;

				convertView.setTranslationY(screenHeight);
				// The pivot is set to half the screen size in the row's own coordinates, so the
				// row swings about a point away from its centre.
				convertView.setPivotX(screenWidth / 2);
				convertView.setPivotY(screenHeight / 2);

				// Even(0, 2,..) -> -X, Odd(1, 3,..) -> +X
				if (position % 2 == 0) {
					// For example, a 720 px wide screen starts even rows 600 px to the left,
					// tilted 50 degrees; odd rows mirror this.
					convertView.setTranslationX(-(screenWidth / 1.2f));
					convertView.setRotation(50);
				} else {
					convertView.setTranslationX((screenWidth / 1.2f));
					convertView.setRotation(-50);
				}

				convertView.animate()
						.rotation(0)
						.translationX(0)
						.translationY(0)
						.setDuration(animDuration)
						.setInterpolator(interpolator)
						.setStartDelay(500)
						.start();

				animatedPositions.put(position, true);
			}

			/* UI update */
			/* 1. Profile Image */
			if (message.mUserProfileImgUrl != null && !message.mUserProfileImgUrl.isEmpty()) {
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile,
						holder.mUserProfileImage, Uri.parse(message.mUserProfileImgUrl));
			} else {
				// No address: the row's earlier load is dropped and the stub shown instead.
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, holder.mUserProfileImage, null);
			}

			/* 2. User name */
			if (message.mUserName != null) {
				holder.mUserName.setText(message.mUserName);
			}

			/* 3. GMT time. */
			if (message.mGmtTimezone != null) {
				holder.mMessageItemGmtTime.setText(message.mGmtTimezone);
			}

			/* 4. Icon */
			if (message.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
				holder.mMessageItemIcon.setVisibility(View.GONE);
			} else {
				if (message.mOrgImgUrl != null) {
					holder.mMessageItemIcon.setVisibility(View.VISIBLE);
				} else {
					holder.mMessageItemIcon.setVisibility(View.GONE);
				}
			}

			/* 5. Description */
			if (message.mDescription != null) {
				holder.mMessageItemDescription.setText(message.mDescription);
				holder.mMessageItemDescription.setVisibility(View.VISIBLE);
			} else {
				holder.mMessageItemDescription.setVisibility(View.GONE);
			}

			// fall back to the comment, then the site title, when there is no description
			if ( (message.mDescription == null) || (message.mDescription.isEmpty()) || (message.mDescription.equalsIgnoreCase("null")) ) {
				if ( (message.mComment != null) && (!message.mComment.equalsIgnoreCase("null")) && (!message.mComment.isEmpty()) ) {
					holder.mMessageItemDescription.setText(message.mComment);
					holder.mMessageItemDescription.setVisibility(View.VISIBLE);
				} else if ( (message.mSiteUrlTitle != null) && (!message.mSiteUrlTitle.equalsIgnoreCase("null")) && (!message.mSiteUrlTitle.isEmpty())) {
					holder.mMessageItemDescription.setText(message.mSiteUrlTitle);
					holder.mMessageItemDescription.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) { }

		return convertView;
	}

	/**
	 * Removes from the front until the list is empty, notifying after each removal. The list
	 * object is kept, so a list given to setMessageList is emptied as well.
	 */
	public void release() {
		try {
			if(this.messageList != null) {
				while(getCount() > 0) {
					this.messageList.remove(0);
					notifyDataSetChanged();
				}
			}
		} catch (Exception ex) { }
	}

	/**
	 * Keeps the caller's list itself, so later adds and release change it; no notification is
	 * sent.
	 */
	public void setMessageList(ArrayList<NotificationItem> messages) {
		this.messageList = messages;
	}

	/**
	 * Message Item view holder
	 *
	 */
	public class MessageViewHolder {
		public ImageView    mUserProfileImage;
		public CustomTextView mUserName;
		public CustomTextView mMessageItemGmtTime;
		public ImageView    mMessageItemIcon;
		public CustomTextView mMessageItemDescription;
	}
}
