/*
 * Handles Google Cloud Messaging callbacks: registration and unregistration report this device to
 * the server, and incoming messages become notifications. onRegistered stores the new registration
 * id in AppConfig and in preferences, then sends it with action "sign_in". onUnregistered sends
 * the stored id with "sign_out" and clears the user and device values held in AppConfig. onMessage
 * checks each push with isValidIntent; applyNotification then fills notificationTitle and
 * notificationMessage, which onMessage reads right after to build the popup intent. These fields
 * are instance state that each message overwrites.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Created once in the constructor and shared by the registration and unregistration reports.
	 */
	private MessageApi gcmClient;
	private String notificationTitle;
	private String notificationMessage;
	private String senderId;
	private String senderName;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		try{
			this.gcmClient = new MessageApi();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {}

	@Override
	public void onError(Context context, String errorId) {}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			// Device description sent with every registration report; onUnregistered builds the
			// same pairs.
			ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("user_idx", AppConfig.mUserIdx));
			parms.add(new BasicNameValuePair("device_id", AppConfig.mDeviceId));
			parms.add(new BasicNameValuePair("apk_ver", AppConfig.APP_VER));
			parms.add(new BasicNameValuePair("sdk_int", Integer.toString(android.os.Build.VERSION.SDK_INT)));
			parms.add(new BasicNameValuePair("device_model", android.os.Build.MODEL));
			parms.add(new BasicNameValuePair("manufacturer", android.os.Build.MANUFACTURER));
			parms.add(new BasicNameValuePair("carrier", CommonUtil.getCarrier(context)));

			// A null id sends nothing and leaves the stored id unchanged.
			if(registrationId != null){
				AppConfig.mGoogleC2dmRegId = registrationId;
				// commit writes synchronously, so the id is saved before the server is told about
				// it.
				AppConfig.mPrefs.edit().putString("pref_key_google_c2dm_reg_id", registrationId).commit();
				parms.add(new BasicNameValuePair("action", "sign_in"));
				parms.add(new BasicNameValuePair("c2dm_reg_id", registrationId));
				this.gcmClient.sendGCMRegId(parms);
			}
		}catch(Exception e){
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("user_idx", AppConfig.mUserIdx));
			parms.add(new BasicNameValuePair("device_id", AppConfig.mDeviceId));
			parms.add(new BasicNameValuePair("apk_ver", AppConfig.APP_VER));
			parms.add(new BasicNameValuePair("sdk_int", Integer.toString(android.os.Build.VERSION.SDK_INT)));
			parms.add(new BasicNameValuePair("device_model", android.os.Build.MODEL));
			parms.add(new BasicNameValuePair("manufacturer", android.os.Build.MANUFACTURER));
			parms.add(new BasicNameValuePair("carrier", CommonUtil.getCarrier(context)));

			if(registrationId != null){
				// The id reported is the one saved at registration, read from the default
				// preferences, not the registrationId argument. If none was saved, an empty string
				// is sent.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				String reg_id = preferences.getString("pref_key_google_c2dm_reg_id", "");
				parms.add(new BasicNameValuePair("action", "sign_out"));
				parms.add(new BasicNameValuePair("c2dm_reg_id", reg_id));
				String result = this.gcmClient.sendGCMRegId(parms);
				// The stored id is cleared only when the server answers "00". The user and device
				// values in AppConfig are cleared whatever the answer, as long as the report
				// returned without throwing.
				if(result.equalsIgnoreCase("00")) {
					AppConfig.mPrefs.edit().putString("pref_key_google_c2dm_reg_id", "").commit();
					AppConfig.mGoogleC2dmRegId = "";
				}
				AppConfig.mUserIdx = "";
				AppConfig.mDeviceId = "";
			}
		}catch(Exception e){
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// An accepted message becomes a notification; tapped, it opens the popup with its title,
		// its message and the push extras.
		if (isValidIntent(intent)) {
			applyNotification(intent);
			Intent popup = new Intent(context, GCMActivity.class).putExtras(intent);
			popup.putExtra("GCM_TITLE", notificationTitle);
			popup.putExtra("GCM_MESSAGE", notificationMessage);
			CommonUtil.sendNotification(context, notificationTitle, notificationMessage, popup);
		}
	}

	/**
	 * Accepts a push only if "code" parses to a listed code and the extras that code's
	 * notification needs are present and non-empty. A non-numeric code or a missing friendStatus
	 * makes parseInt throw; the exception is caught and the method returns false, as it does for
	 * any unlisted code.
	 */
	private boolean isValidIntent(Intent intent){
		boolean isValid = false;
		try {
			String code = intent.getStringExtra("code");
			String msg = intent.getStringExtra("msg");
			String id = intent.getStringExtra("id");

			if(code != null && !code.isEmpty()) {

				int iCode = Integer.parseInt(code);
				switch (iCode) {
					case AppConfig.GCM_CODE_USER_MESSAGE :
						// A user message needs the sender "id".
						if (id != null && !id.isEmpty()) {
							isValid = true;
						}
						break;

					case AppConfig.GCM_CODE_GRAB_REPLY :     // comment on a grab.
					case AppConfig.GCM_CODE_GRAB_LIKE :     // like a grab.
					case AppConfig.GCM_CODE_GRAB_REGRAB :     // regrab a grab.
						// Grab events need both "memoidx" and "type".
						String memoIdx = intent.getStringExtra("memoidx");
						String type = intent.getStringExtra("type");
						if (memoIdx != null && !memoIdx.isEmpty() &&
								type != null && !type.isEmpty()) {
							isValid = true;
						}
						break;

					case AppConfig.GCM_CODE_GROUP_REPLY :     // comment on a group message.
					case AppConfig.GCM_CODE_GROUP_LIKE :     // like a group message.
					case AppConfig.GCM_CODE_GROUP_REGRAB :     // regrab a group message.
						// Group events use "messageidx" instead of "memoidx", plus "type".
						String messageIdx = intent.getStringExtra("messageidx");
						String messageType = intent.getStringExtra("type");
						if (messageIdx != null && !messageIdx.isEmpty() &&
								messageType != null && !messageType.isEmpty()) {
							isValid = true;
						}
						break;

					case AppConfig.GCM_CODE_FRIEND :     // friend status changed.
						// A friend event needs the sender "id" and a numeric "friendStatus".
						if (id != null && !id.isEmpty()) {
                            int status = Integer.parseInt(intent.getStringExtra("friendStatus"));
                            // Only statuses 0 to 3 pass, matching the four labels that
                            // applyNotification appends; for example, friendStatus "4" is rejected
                            // and no notification is sent.
                            if (status >= 0 && status <= 3) {
                                isValid = true;
                            }
						}
						break;

					case AppConfig.GCM_CODE_PROMOTION :    // get a promotion.
					case AppConfig.GCM_CODE_NOTICE :    // get a notice.
						// Notices and promotions need only the "msg" text, which is shown
						// unchanged.
						if (msg != null && !msg.isEmpty()) {
							isValid = true;
						}
						break;

					default:
						break;
				}
			}
		} catch (Exception e) {
		}
		return isValid;
	}

	/**
	 * Sets notificationTitle and notificationMessage for onMessage from the push extras. The
	 * message starts as the raw "msg". Each grab and group event replaces it with a string
	 * formatted from the sender name and that text, and sets the matching AppConfig flag for that
	 * kind of event.
	 */
	private void applyNotification(Intent intent) {
		try {
			String code = intent.getStringExtra("code");
			notificationMessage = intent.getStringExtra("msg");
			senderId = intent.getStringExtra("id");
			senderName = intent.getStringExtra("name");

			if (code == null || code.isEmpty()) {
				return;
			}
			int sendCodeNumber = Integer.parseInt(code);

			switch (sendCodeNumber) {
				case AppConfig.GCM_CODE_NOTICE :
					notificationTitle = getString(R.string.label_gcm_notice);
					break;

				case AppConfig.GCM_CODE_PROMOTION :
					notificationTitle = getString(R.string.label_gcm_promotion);
					break;

				case AppConfig.GCM_CODE_GRAB_REPLY :
					notificationTitle = getString(R.string.label_gcm_grab_comment);
					// Grab comments and group comments share this message format; only the title
					// and the flag tell them apart.
					notificationMessage = getString(R.string.msg_gcm_comment, senderName, notificationMessage);
					AppConfig.mGCMGrabReply = true;
					break;

				case AppConfig.GCM_CODE_GRAB_LIKE :
					notificationTitle = getString(R.string.label_gcm_grab_like);
					notificationMessage = getString(R.string.msg_gcm_like, senderName, notificationMessage);
					AppConfig.mGCMGrabLike = true;
					break;

				case AppConfig.GCM_CODE_GRAB_REGRAB :
					notificationTitle = getString(R.string.label_gcm_grab_regrab);
					notificationMessage = getString(R.string.msg_gcm_regrab, senderName, notificationMessage);
					AppConfig.mGCMGrabRegrab = true;
					break;

                case AppConfig.GCM_CODE_GROUP_REPLY :
                    notificationTitle = getString(R.string.label_gcm_group_message_comment);
                    notificationMessage = getString(R.string.msg_gcm_comment, senderName, notificationMessage);
                    AppConfig.mGCMGroupReply = true;
                    break;

				case AppConfig.GCM_CODE_GROUP_LIKE :
					notificationTitle = getString(R.string.label_gcm_group_message_like);
					notificationMessage = getString(R.string.msg_gcm_like, senderName, notificationMessage);
					AppConfig.mGCMGroupLike = true;
					break;

                case AppConfig.GCM_CODE_GROUP_REGRAB :
                    notificationTitle = getString(R.string.label_gcm_group_message_regrab);
                    notificationMessage = getString(R.string.msg_gcm_regrab, senderName, notificationMessage);
                    AppConfig.mGCMGroupRegrab = true;
                    break;

				case AppConfig.GCM_CODE_USER_MESSAGE :
					// A direct message uses the sender's name as the title and keeps the text as
					// sent.
					notificationTitle = senderName;
					break;

				case AppConfig.GCM_CODE_FRIEND :
					notificationTitle = getString(R.string.label_gcm_connect);
					// 이름이 없으면 아이디만 표시
					notificationMessage = (senderName != null && !senderName.isEmpty())?
							String.format("%s(%s) ", senderName, senderId) :
							String.format("%s ", senderId);
					// For example, name "N", id "u1" and friendStatus "3" give "N(u1) " followed
					// by the friend-changed label; without a name, only "u1 " comes before the
					// label.
					int friendStatus = Integer.parseInt(intent.getStringExtra("friendStatus"));
					if(friendStatus == 1){
						notificationMessage += getString(R.string.label_people_status_following_changed);
					}else if(friendStatus == 2){
						notificationMessage += getString(R.string.label_people_status_follower_changed);
					}else if(friendStatus == 3){
						notificationMessage += getString(R.string.label_people_status_friend_changed);
					}else if(friendStatus == 0){
						notificationMessage += getString(R.string.label_people_status_unfollowing_changed);
					}else{
						// Any other status stops here with the title already set and only the name
						// prefix in the message. onMessage never gets this far, because
						// isValidIntent admits only 0 to 3.
						return;
					}
					break;

				default :
					break;
			}

		} catch (Exception e) {
		}
	}
}
