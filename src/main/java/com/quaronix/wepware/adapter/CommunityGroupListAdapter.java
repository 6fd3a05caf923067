/*
 * Feeds a list view with community group rows from an in-memory list that callers fill with
 * addGroupList or replace with setGroupList. getView inflates or recycles a row and plays a
 * one-time fly-in animation for rows first reached while moving down the list. It then binds the
 * title, description, privacy icon, counts line and thumbnail from the Group at that position. The
 * animation takes its length from the ScrollSpeedListener and its travel distances from the screen
 * size read in the constructor. release empties the list one item at a time and notifies the view
 * after each removal.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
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
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Group;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;

public class CommunityGroupListAdapter extends BaseAdapter {
	private final String tag = "CommunityGroupListAdapter";
	private Context                     context;
	private LayoutInflater              inflater;
	private ArrayList<Group>            groupList;
	private GlideImageLoader            imageLoader;

	/* list item animation */
	private SparseBooleanArray 		animatedPositions;
	/**
	 * Supplies the current scroll speed that getView turns into an animation length, so faster
	 * scrolling gives shorter animations.
	 */
	private ScrollSpeedListener     scrollListener;
	private Interpolator 		    interpolator;
	/**
	 * Highest position animated so far. It starts at -1 so that position 0 qualifies. Together
	 * with animatedPositions it stops rows reached by scrolling back up from animating. Nothing in
	 * this class resets either one, so each position animates at most once per adapter.
	 */
	private int 					lastPosition;
	private double                  lastScrollSpeed;
	private long                    animDuration;
	/**
	 * Screen size in pixels, read once in the constructor. Rows start one screen height below
	 * their place and about 83% of a screen width to the side. If the constructor throws before
	 * these are set, they stay 0.
	 */
	private int                     screenWidth;
	private int                     screenHeight;

	// Constructor
	public CommunityGroupListAdapter(Context context, ScrollSpeedListener scrollListener) {
		try {
			this.context      = context;
			this.inflater     = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.groupList    = new ArrayList<Group>();
			this.imageLoader  = new GlideImageLoader();

			/* scroll speed control */
			this.scrollListener     = scrollListener;
			// The list is still empty here, so the initial capacity is 0. Missing keys read as
			// false, which means not yet animated.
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
	 * Appends without notifying, so the caller must call notifyDataSetChanged before the list view
	 * shows the new rows.
	 */
	public void addGroupList(ArrayList<Group> groups) {
		this.groupList.addAll(groups);
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Group getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are removed from the front, as
		// release does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final Group group = getItem(position);

			GroupViewHolder holder = new GroupViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.community_group_item, parent, false);

				holder.mGroupItemImage          = convertView.findViewById(R.id.community_group_item_image);
				holder.mGroupItemPrivacyIcon    = convertView.findViewById(R.id.community_group_item_privacy_icon);
				holder.mGroupItemTitle          = convertView.findViewById(R.id.community_group_item_title);
				holder.mGroupItemDescription    = convertView.findViewById(R.id.community_group_item_description);
				holder.mGroupItemCnt            = convertView.findViewById(R.id.community_group_item_cnt);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			/* list item animation */
			if ((!animatedPositions.get(position)) && (position > lastPosition)) {
				double scrollSpeed = scrollListener.getScrollSpeed();
				lastScrollSpeed = scrollSpeed;
				int intSpeed = (int)scrollSpeed;
				// Worked example: speed 30 gives 15000/30 = 500 ms, and speed 5 gives 3000, which
				// is capped to 1000 below. Any speed whose integer part is 0 takes 1000 ms
				// directly, so every speed up to 15 ends at 1000 ms.
				animDuration = (intSpeed == 0) ? 1000 : (long)(1/scrollSpeed * 15000);
				if (animDuration > 1000) animDuration = 1000;

				lastPosition = position;

				convertView.setTranslationY(screenHeight);
				// The pivot is given in the row's own coordinates, so the row turns about half the
				// screen size rather than about its own centre. For example, a 1080 x 1920 screen
				// puts the pivot at (540, 960).
				convertView.setPivotX(screenWidth / 2);
				convertView.setPivotY(screenHeight / 2);

				// Even(0, 2,..) -> -X, Odd(1, 3,..) -> +X
				if (position % 2 == 0) {
					// For example, 1080 / 1.2 = 900 px to the left with a 50 degree tilt; odd rows
					// mirror this from the right.
					convertView.setTranslationX(-(screenWidth / 1.2f));
					convertView.setRotation(50);
				} else {
					convertView.setTranslationX((screenWidth / 1.2f));
					convertView.setRotation(-50);
				}

				// After a fixed 500 ms delay the row decelerates back to its resting place, with
				// no offset and no rotation.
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
			/* 1. Title */
			if (group.mTitle != null && !group.mTitle.isEmpty()) {
				holder.mGroupItemTitle.setVisibility(View.VISIBLE);
				holder.mGroupItemTitle.setText(group.mTitle);
			} else {
				holder.mGroupItemTitle.setVisibility(View.GONE);
			}

			/* 2. Description */
			if (group.mDescription != null && !group.mDescription.isEmpty()) {
				holder.mGroupItemDescription.setVisibility(View.VISIBLE);
				holder.mGroupItemDescription.setText(group.mDescription);
			} else {
				holder.mGroupItemDescription.setVisibility(View.GONE);
			}

			/* 3. Privacy icon */
			if (group.mIsOpen == 0) {
				holder.mGroupItemPrivacyIcon.setVisibility(View.GONE);
			} else {
				holder.mGroupItemPrivacyIcon.setVisibility(View.VISIBLE);
			}

			/* 4. Group info */
			String grpStatus = "Open";
			if (group.mIsOpen != 0) {
				grpStatus = "Closed";
			}
			// For example, 12 posts, 3 members and mIsOpen 0 give "Posts: 12, Members: 3, Open".
			String strGroupCnt = String.format("Posts: %s, Members: %s, %s", group.mMessagesCnt, group.mMemberCnt, grpStatus);
			holder.mGroupItemCnt.setText(strGroupCnt);

			/* 5. Thumbnail Image */
			if (group.mThumbnailImgUrl != null && !group.mThumbnailImgUrl.isEmpty()) {
				imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_thumbnail,
						holder.mGroupItemImage, Uri.parse(group.mThumbnailImgUrl));
			} else {
				// No address: the row's earlier load is dropped and the stub shown instead.
				imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_thumbnail, holder.mGroupItemImage, null);
			}
		} catch (Exception ex) { }

		return convertView;
	}

	/**
	 * Removes from the front until the list is empty, calling notifyDataSetChanged after each
	 * removal. The list object itself is kept, so a list passed to setGroupList is emptied too.
	 */
	public void release() {
		try {
			if(this.groupList != null) {
				while(getCount() > 0) {
					this.groupList.remove(0);
					notifyDataSetChanged();
				}
			}
		} catch (Exception ex) { }
	}

	/**
	 * Keeps the caller's list rather than copying it, so later addGroupList and release calls
	 * change that same list; no notification is sent.
	 */
	public void setGroupList(ArrayList<Group> groups) {
		this.groupList = groups;
	}

	/**
	 * Group Item view holder
	 *
	 */
	public class GroupViewHolder {
		public ImageView    mGroupItemImage;
		public ImageView    mGroupItemPrivacyIcon;
		public CustomTextView mGroupItemTitle;
		public CustomTextView mGroupItemDescription;
		public CustomTextView mGroupItemCnt;
	}
}
