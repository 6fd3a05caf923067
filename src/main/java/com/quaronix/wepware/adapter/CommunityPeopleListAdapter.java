/*
 * Feeds a list view with community member rows and lets the user change their follow state with
 * each listed person. getView recycles or inflates a row, runs a one-time fly-in animation, and
 * binds the name, about-me text and profile image. It also wires two clicks: the row sends a
 * HANDLER_GO_TO_GRAB_BOARD message with that user's id and index through the Handler, and the
 * status button starts a StatusChangeTask. The task disables the button and sends the target index
 * through PeopleApi off the main thread. It then stores the returned status on the UserProfile,
 * relabels the button and refreshes the list. Ending a friendship first asks for confirmation in a
 * dialog.
 */
package com.quaronix.wepware.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.quaronix.wepware.R;
import com.quaronix.wepware.api.PeopleApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.model.UserProfile;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CommunityPeopleListAdapter extends BaseAdapter {
	private final String tag = "CommunityPeopleListAdapter";
	private Context                     context;
	/**
	 * Receives the row-click messages built in sendUserSelectedMessage.
	 */
	private Handler                     handler;
	/**
	 * Called only from StatusChangeTask.doInBackground, so its request runs on a worker thread
	 * rather than the main thread.
	 */
	private PeopleApi                   peopleService;
	private LayoutInflater              inflater;
	private ArrayList<UserProfile>      peopleList;
	private GlideImageLoader imageLoader;

	/* list item animation */
	private SparseBooleanArray  animatedPositions;
	private ScrollSpeedListener     scrollListener;
	private Interpolator        interpolator;
	/**
	 * Highest position animated so far, starting at -1. With animatedPositions it limits the
	 * fly-in to rows first reached while moving down, once per position, since nothing here resets
	 * either.
	 */
	private int                 lastPosition;
	private double              lastScrollSpeed;
	private long                animDuration;
	private int                 screenWidth;
	private int                 screenHeight;

	// Constructor
	public CommunityPeopleListAdapter(Context context, Handler handler, ScrollSpeedListener scrollListener) {
		try {
			this.context          = context;
			this.handler		  = handler;
			this.inflater         = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader      = new GlideImageLoader();
			this.peopleList       = new ArrayList<UserProfile>();
			this.peopleService    = new PeopleApi();

			/* scroll speed control */
			this.scrollListener     = scrollListener;
			// The list is empty at this point, so the capacity is 0. Absent keys read as false,
			// meaning not yet animated.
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
	 * Appends without notifying, so the caller must trigger the refresh.
	 */
	public void addPeopleList(ArrayList<UserProfile> peoples) {
		this.peopleList.addAll(peoples);
	}

	@Override
	public int getCount() {
		return peopleList.size();
	}

	@Override
	public UserProfile getItem(int position) {
		return peopleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			PeopleViewHolder holder = new PeopleViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.community_people_item, parent, false);

				holder.mPeopleItemLayout        = convertView.findViewById(R.id.layout_community_people_item);
				holder.mPeopleItemImage         = convertView.findViewById(R.id.community_people_item_image);
				holder.mPeopleItemName          = convertView.findViewById(R.id.community_people_item_name);
				holder.mPeopleItemAboutMe       = convertView.findViewById(R.id.community_people_item_about_me);
				holder.mBtnChangePeopleStatus   = convertView.findViewById(R.id.btn_change_people_status);

				convertView.setTag(holder);
			} else {
				holder = (PeopleViewHolder) convertView.getTag();
			}

			/* list item animation */
			if ((!animatedPositions.get(position)) && (position > lastPosition)) {
				double scrollSpeed = scrollListener.getScrollSpeed();
				lastScrollSpeed = scrollSpeed;
				int intSpeed = (int)scrollSpeed;
				// For example, speed 20 gives 15000/20 = 750 ms, while speed 10 gives 1500, which
				// is capped to 1000. An integer part of 0 means 1000 ms.
				animDuration = (intSpeed == 0) ? 1000 : (long)(1/scrollSpeed * 15000);
				if (animDuration > 1000) animDuration = 1000;

				lastPosition = position;

				// slide-in effect
				convertView.setTranslationY(screenHeight);
				// The pivot is in row coordinates and set to half the screen, for example (540,
				// 960) on a 1080 x 1920 screen, so the row swings about a point far from its own
				// centre.
				convertView.setPivotX(screenWidth / 2);
				convertView.setPivotY(screenHeight / 2);

				if (position % 2 == 0) { /* left to right */
					convertView.setTranslationX(-(screenWidth / 1.2f));
					convertView.setRotation(50);
				} else { /* right to left */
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
			final UserProfile user = peopleList.get(position);

			/* 1. UserName, UserId */
			String strUserName = String.format(Locale.getDefault(), "%s\n(%s)", user.mUserName, user.mUserId);
			holder.mPeopleItemName.setText(strUserName);

			/* 2. About me */
			if ((user.mUserAboutMe != null) && (!user.mUserAboutMe.equalsIgnoreCase("null")) && (!user.mUserAboutMe.isEmpty())) {
				holder.mPeopleItemAboutMe.setVisibility(View.VISIBLE);
				holder.mPeopleItemAboutMe.setText(user.mUserAboutMe);
			} else {
				holder.mPeopleItemAboutMe.setVisibility(View.GONE);
			}

			/* 3. Profile Image */
			if (user.mUserImageUrl != null && !user.mUserImageUrl.isEmpty()) {
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, holder.mPeopleItemImage, Uri.parse(user.mUserImageUrl));
			} else {
				// No address: the row's earlier load is dropped and the stub shown instead.
				imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, holder.mPeopleItemImage, null);
			}

			/* 4. Status Button */
			if (user.mUserId.equalsIgnoreCase(AppConfig.mUserId)) {
				holder.mBtnChangePeopleStatus.setVisibility(View.GONE);
			} else {
				holder.mBtnChangePeopleStatus.setVisibility(View.VISIBLE);
				bindStatusButton(holder, user);
			}

			/* 5. On People item click */
			holder.mPeopleItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendUserSelectedMessage(user.mUserId, user.mUserIdx);
				}
			});
		} catch (Exception ex) { }

		return convertView;
	}

	public void release() {
		try {
			if(this.peopleList != null) {
				while(getCount() > 0) {
					this.peopleList.remove(0);
					notifyDataSetChanged();
				}
			}
		} catch (Exception ex) { }
	}

	public void setPeopleList(ArrayList<UserProfile> people) {
		this.peopleList = people;
	}

	/**
	 * People Item View Holder
	 *
	 */
	public class PeopleViewHolder {
		public ViewGroup    mPeopleItemLayout;
		public ImageView    mPeopleItemImage;
		public CustomTextView mPeopleItemName;
		public CustomTextView mPeopleItemAboutMe;
		public Button       mBtnChangePeopleStatus;
	}

	/**
	 * Maps the friend status code to a label: 0 is none, 1 following, 2 follower and 3 friend. Any
	 * other value falls back to none.
	 */
	private int getFriendStatusLabel(int status) {
		int label = R.string.label_people_status_none;

		switch(status) {
			case 0:
				label = R.string.label_people_status_none;
				break;
			case 1:
				label = R.string.label_people_status_following;
				break;
			case 2:
				label = R.string.label_people_status_follower;
				break;
			case 3:
				label = R.string.label_people_status_friend;
				break;
			default:
				label = R.string.label_people_status_none;
				break;
		}
		return label;
	}

	/**
	 * Sets the label and the listener together, so a recycled button acts on the user whose status
	 * it displays.
	 */
	private void bindStatusButton(PeopleViewHolder holder, final UserProfile user) {
		holder.mBtnChangePeopleStatus.setText(getFriendStatusLabel(user.mFriendStatus));
		holder.mBtnChangePeopleStatus.setOnClickListener(new StatusButtonListener(user, holder));
	}

	/**
	 * Captures the user and the holder at bind time; the holder's button is the one the started
	 * task later relabels.
	 */
	class StatusButtonListener implements View.OnClickListener {
		final UserProfile user;
		final PeopleViewHolder holder;
		StatusButtonListener(UserProfile user, PeopleViewHolder holder) {
			this.user = user;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Only friends (status 3) go through a dialog. Cancel just closes it and leaves the
			// status unchanged, while OK runs the same change used for the other states.
			if (this.user.mFriendStatus == 3) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage(context.getString(R.string.label_people_status_end_friendship)).setCancelable(true)
						.setPositiveButton(context.getString(R.string.label_dialog_ok), new ConfirmUnfriendListener(this))
						.setNegativeButton(context.getString(R.string.label_dialog_cancel), new CancelDialogListener(this))
						.create();

				dialog.show();
			} else {
				/* 1. Update the followState on server.
				      2. Change the Button label. */
				executeStatusChange(user, holder.mBtnChangePeopleStatus);
			}
		}

		class ConfirmUnfriendListener implements DialogInterface.OnClickListener {
			/**
			 * Reaches the user and the button through the outer listener, so the dialog acts on
			 * the row that opened it.
			 */
			final StatusButtonListener listener;
			ConfirmUnfriendListener(StatusButtonListener listener) {
				this.listener = listener;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				/* 1. Update the followState on server.
					  2. Change the Button label. */
				executeStatusChange(listener.user, listener.holder.mBtnChangePeopleStatus);
			}
		}

		class CancelDialogListener implements DialogInterface.OnClickListener {
			final StatusButtonListener listener;
			CancelDialogListener(StatusButtonListener listener) {
				this.listener = listener;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Each call starts a new task with the user's index. Repeat taps are held off only by
	 * onPreExecute disabling the button.
	 */
	final void executeStatusChange(UserProfile user, Button btn) {
		StatusChangeTask task = new StatusChangeTask(user, btn);
		task.execute(user.mUserIdx);
	}

	/**
	 * Packs the user id and index into a NotificationItem sent as message.obj; the receiver
	 * recognises the message by its what code.
	 */
	private void sendUserSelectedMessage(String userId, String userIdx) {
		NotificationItem receivedData = new NotificationItem();
		receivedData.mUserId      = userId;
		receivedData.mUserIdx     = userIdx;
		Message message = Message.obtain();
		message.what = AppConfig.HANDLER_GO_TO_GRAB_BOARD;
		message.obj = receivedData;
		handler.sendMessage(message);
	}

	// AsyncTask. Do followship status change asynchronously.
	public class StatusChangeTask extends AsyncTask<String, String, Integer> {
		/**
		 * The button is fixed when the task is made. Per AsyncTask, onPreExecute and onPostExecute
		 * run on the main thread, and doInBackground runs on a worker thread.
		 */
		private Button      button;
		private UserProfile item;
		public StatusChangeTask(UserProfile item, Button btn) {
			this.item  = item;
			this.button = btn;
		}

		protected void    onPreExecute() {
			try {
				// The button stays disabled until onPostExecute re-enables it, so the same button
				// can't start a second request meanwhile.
				this.button.setEnabled(false);
			} catch (Exception ex) {
			}
		}

		protected Integer doInBackground(String... params) {
			// If the request throws, status stays 0, which onPostExecute takes as a failure where
			// 0 can't be the answer.
			int status = 0;
			try {
				// The request body is "targetIdx=" followed by the index, for example
				// "targetIdx=42". The returned int becomes the new status code.
				String param = String.format("targetIdx=%s", params[0]);
				status = peopleService.changePeopleStatus(param);
			} catch (Exception ex) {
			}

			return status;
		}

		protected void onPostExecute(Integer status) {
			try {
				// Following (from none or follower) never answers 0, so 0 there is the failure
				// value of changePeopleStatus: the status is kept and the user told.
				if (status == 0 && (item.mFriendStatus == 0 || item.mFriendStatus == 2)) {
					Toast.makeText(context, context.getString(R.string.msg_info_people_status_failed), Toast.LENGTH_SHORT).show();
					status = item.mFriendStatus;
				}
				// From following (1) or friend (3), a 0 is accepted and gives the none label.
				// Writing it onto the UserProfile lets later binds show the new state.
				item.mFriendStatus = status;
				this.button.setText(getFriendStatusLabel(status));
				this.button.setEnabled(true);
				// Rebinds the visible rows from their UserProfile data, so a row recycled during
				// the request again shows its own user's label.
				notifyDataSetChanged();
			} catch (Exception ex) {
			}
		}
	}
}
