/*
 * Holds the app's global configuration as static members: fixed constants for store, endpoints,
 * request, handler, content, fragment and push codes, size and length limits, and mutable static
 * fields that other code reads as shared state. The one method, initPreferences, fills those
 * mutable fields from the display, app resources, default shared preferences and telephony data,
 * so it has to run with a valid Context before anything relies on them. Until it runs, the unset
 * int fields read 0, the booleans false, and the String, Long and SharedPreferences fields null.
 */
package com.quaronix.wepware.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import androidx.core.content.ContextCompat;

import com.quaronix.wepware.R;
import com.quaronix.wepware.util.CommonUtil;

/**
 * Every member is static, so the mutable fields below form one process-wide set of values, read
 * and written with no synchronization.
 */
public class AppConfig {

	/*=============================================
	 *             CONSTANTS
	 *============================================*/
	public enum StoreType {
		/**
		 * MARKET_CODE below selects one of these two values at compile time.
		 */
		GOOGLE_PLAY,
		TSTORE
	};

	/*=============================================
	 *             CONFIGURATION - START
	 *=============================================*/

	public static final StoreType MARKET_CODE = StoreType.GOOGLE_PLAY;

	// version
	public static final String APP_VER = "3.0.0";
	/**
	 * This is read when the class initializes and is not a compile-time constant, so it holds the
	 * running device's API level rather than the build target; on an Android 8.0 device it is 26.
	 */
	public static final int API_LEVEL_CURRENT_DEVICE = Build.VERSION.SDK_INT;

	// user grab website
	public static final String GRAB_SHARE_URL = "https://www.app-service.example/web/l";
	public static final String GRAB_BOARD_URL = "https://my.app-service.example";
	
	// app install URL
	public static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.quaronix.wepware";
	public static final String ITUNES_STORE_URL = "https://itunes.apple.com/us/app/id820036584";

	// push notification
	public static final String GCM_ACCOUNT = "app-account@mail.example";
	public static final String GCM_PROJECT_NO = "YOUR_GCM_PROJECT_NUMBER";

	// help & information
	public static final String CONTACT_US_EMAIL = "info@app-service.example";
	public static final String HELP_URL   = "https://help.app-service.example/index.php/en/about-app/mobile-app/android-app-features";
	public static final String LEGAL_URL = "https://help.app-service.example/index.php/en/legal";
	public static final String PRIVACY_POLICY_URL = "https://help.app-service.example/index.php/en/legal/privacy-policy";
	/**
	 * This is the Korean-language variant of the terms page; TERMS_OF_SERVICE_URL below is the
	 * English path of the same page.
	 */
	public static final String TERMS_OF_SERVICE_KO_URL = "https://help.app-service.example/index.php/ko/legal/terms-of-service";
	public static final String TERMS_OF_SERVICE_URL = "https://help.app-service.example/index.php/en/legal/terms-of-service";
	public static final String ABOUT_URL  = "https://help.app-service.example/index.php/en/about-app/mobile-app";

	// NICE CHECKPLUS (본인 인증) 정보
	public static final String NICE_CHECKPLUS_URL = "https://nice.checkplus.co.kr/CheckPlusSafeModel/checkplus.cb?m=checkplusService&EncodeData=";
	/**
	 * NICE_CHECKPLUS_URL ends with an empty EncodeData= parameter, so the encoded request string
	 * is appended directly to it; NICE_CALLBACK_URL is the return address on the app's own server.
	 */
	public static final String NICE_CALLBACK_URL = "https://www.app-service.example/web/api/nice/result.do";

	// cryptography
	public static final String AES_KEY = "YOUR_AES_KEY";
	public static final String AES_IV = "YOUR_AES_IV";

	/*=============================================
	 *             CONFIGURATION - END
	 *=============================================*/

	public static final String GRAB_SHARE_WITH_FRIEND       = "GRAB_SHARE_WITH_FRIEND";
	public static final String GRAB_SHARE_WITH_GROUP        = "GRAB_SHARE_WITH_GROUP";
	public static final String GRAB_SHARE_WITH_CONTACT      = "GRAB_SHARE_WITH_CONTACT";
	public static final String MESSAGE_SEND_TO_FRIEND       = "MESSAGE_SEND_TO_FRIEND";
	/**
	 * The two group targets use lowercase word values instead of repeating their constant names,
	 * so any comparison against them must use these exact strings.
	 */
	public static final String MESSAGE_SEND_TO_USER_GROUP   = "yourgroups";
	public static final String MESSAGE_SEND_TO_OPEN_GROUP   = "opengroups";
	public static final String MESSAGE_SEND_TO_CONTACT      = "MESSAGE_SEND_TO_CONTACT";

	// content types
	public static final String PAGE_GRAB_TYPE  = "8";
	/**
	 * Grab type codes are numeric strings, not ints, so they compare with equals; a page grab is
	 * "8" and a memo grab is "1".
	 */
	public static final String MEMO_GRAB_TYPE  = "1";
	public static final String FILE_GRAB_TYPE  = "3";
	public static final String MASH_UP_GRAB_TYPE = "9";
	public static final String MASH_UP_GRAB_TEXT_TYPE = "5" ;
	/**
	 * At 5 recipients per transaction, 12 recipients need ceil(12 / 5) = 3 transactions, carrying
	 * 5, 5 and 2 recipients.
	 */
	public static final int MAX_SMS_RECIPIENT_PER_TRANSACTION = 5;

	// grab handler action index
	public static final int IMAGE_SELECTED            = 1;
	public static final int TITLE_SELECTED            = 2;
	public static final int DESCRIPTION_SELECTED      = 3;
	public static final int REPLY_SELECTED            = 4;
	public static final int REGRAB_SELECTED           = 5;
	public static final int LIKE_SELECTED             = 6;
	public static final int PROFILE_SELECTED          = 7;
	/**
	 * NONE_SELECTED is 0, below the action indexes 1 to 7, so an int field that was never assigned
	 * reads as no selection.
	 */
	public static final int NONE_SELECTED             = 0;

	// activity
	public static final int REQUEST_CODE_PICK_IMAGE_FROM_GALLERY = 50;
	/**
	 * Request codes 50 to 59 cover media and file pickers and 10 to 18 cover the app's own
	 * screens; no two request codes share a value, so an activity result can be routed by its code
	 * alone.
	 */
	public static final int REQUEST_CODE_PICK_VIDEO_FROM_GALLERY = 51;
	public static final int REQUEST_CODE_PICK_IMAGE_FROM_CAMERA = 52;
	public static final int REQUEST_CODE_PICK_VIDEO_FROM_CAMERA = 53;
	public static final int REQUEST_CODE_CROP_IMAGE_FROM_CAMERA = 54;
	public static final int REQUEST_CODE_IMAGE_VIEWER = 55;
	public static final int REQUEST_CODE_MATISSE_FOR_GALLERY = 56;
	public static final int REQUEST_CODE_MATISSE_FOR_BIND = 57;
	public static final int REQUEST_CODE_MATISSE_FOR_PROFILE = 58;
	public static final int REQUEST_CODE_PICK_FILE = 59;
	public static final int REQUEST_CODE_GRAB_REGRAB = 10;
	public static final int REQUEST_CODE_GRAB_EDIT = 11;
	public static final int REQUEST_CODE_GRAB_NEW = 12;
	public static final int REQUEST_CODE_GRAB_NEW_OPENMEMO = 13;
	public static final int REQUEST_CODE_GRAB_MASH_UP = 14;
	public static final int REQUEST_CODE_SIGN_UP = 15;
	public static final int REQUEST_CODE_PROFILE_EDIT = 16;
	public static final int REQUEST_CODE_MESSAGE_SEND = 17;
	public static final int REQUEST_CODE_SETTING = 18;

	// handler message
	public static final int HANDLER_DELETE_REPLY            = 19;
	public static final int HANDLER_SHOW_REPLY_POPUP        = 20;
	public static final int HANDLER_MODIFY_LIKE_CNT         = 21;
	public static final int HANDLER_DELETE_MESSAGE          = 24;
	/**
	 * Handler codes are unique among themselves but reuse numbers from the request codes (11 to
	 * 15, and 50 and 51 below), so a value only identifies a case within its own set.
	 */
	public static final int HANDLER_LOAD_DATA               = 11;
	public static final int HANDLER_SHOW_MEDIA_MENU         = 12;
	public static final int HANDLER_HIDE_MEDIA_MENU         = 13;
	public static final int HANDLER_SHOW_IMAGE_GALLERY      = 14;
	public static final int HANDLER_SHOW_WEB_VIEW           = 15;
	public static final int HANDLER_GOOGLE_OAUTH_APPROVAL   = 40;
	public static final int HANDLER_GOOGLE_OAUTH_ACESS_TOKEN= 41;
	public static final int HANDLER_GO_TO_GALLERY           = 100;
	public static final int HANDLER_GO_TO_GRAB_DETAIL       = 101;
	public static final int HANDLER_GO_TO_GRAB_MASH_UP      = 102;
	public static final int HANDLER_GO_TO_GRAB_EDIT         = 103;
	public static final int HANDLER_GO_TO_GRAB_SHARE        = 104;
	public static final int HANDLER_GO_TO_REGRAB            = 105;
	public static final int HANDLER_GO_TO_MESSAGE_HISTORY_LIST = 106;
	public static final int HANDLER_GO_TO_FILE_VIEWER       = 107;
	public static final int HANDLER_GO_TO_VIDEO_PLAYER      = 108;
	public static final int HANDLER_GO_TO_FRIEND_GRAB_LIST  = 109;
	public static final int HANDLER_GO_TO_GRAB_BOARD        = 110;
	public static final int HANDLER_GO_TO_MESSAGE_DETAIL    = 111;
	public static final int HANDLER_GO_TO_MESSAGE_DETAIL_LIST = 112;
	public static final int HANDLER_GO_TO_MESSAGE_SEND      = 113;
	public static final int HANDLER_GO_TO_IMAGE_VIEWER      = 114;
	public static final int HANDLER_GO_TO_GRAB_REPORT       = 115;
	public static final int HANDLER_DELETE_GRAB             = 120;
	public static final int HANDLER_UPLOAD_START            = 121;
	public static final int HANDLER_UPLOAD_FINISH           = 122;

	public static final int HANDLER_MAIN_GALLERY_START_LOADING = 50;
	public static final int HANDLER_MAIN_GALLERY_STOP_LOADING  = 51;

	// content types
	public static final int CONTENT_COLLABO_BOARD_IDX       = 18;
	public static final int CONTENT_GRAB_BOARD_IDX          = 17;

	public static final int CONTENT_MORE_IDX                = 16;
	public static final int CONTENT_MY_PAGE_IDX             = 15;

	public static final int CONTENT_FRIEND_GRABS_IDX        = 12;
	/**
	 * This is the default startup screen: initPreferences passes it to preferences as the string
	 * "11" and parses it back to an int.
	 */
	public static final int CONTENT_MY_GRABS_IDX            = 11;

	public static final int CONTENT_EXPLORE_IDX           = 14;
	public static final int CONTENT_SUBSCRIPTION_FEED_IDX = 13;

	/**
	 * Community list indexes 20 to 26 sit in their own range, apart from the 11 to 18 main-screen
	 * indexes above, so the two groups never share a value.
	 */
	public static final int CONTENT_COMMUNITY_GROUP_MESSAGE_LIST_IDX		= 22;
	public static final int CONTENT_COMMUNITY_USER_GROUP_LIST_IDX			= 21;
	public static final int CONTENT_COMMUNITY_OPEN_GROUP_LIST_IDX			= 20;
	public static final int CONTENT_COMMUNITY_USER_MESSAGE_HISTORY_LIST_IDX	= 24;
	public static final int CONTENT_COMMUNITY_PEOPLE_LIST_IDX				= 25;
	public static final int CONTENT_COMMUNITY_USER_MESSAGE_LIST_IDX			= 23;
	public static final int CONTENT_COMMUNITY_NOTIFICATION_LIST_IDX         = 26;

	// fragment types
	public static final int FRAGMENT_WEB_IDX                = 10;
	/**
	 * Indexes 0 to 4 are consecutive, and the other fragment indexes are multiples of ten from 10
	 * to 60, so no two fragment indexes collide.
	 */
	public static final int FRAGMENT_MY_GRABS_IDX           = 0;
	public static final int FRAGMENT_FRIEND_GRABS_IDX       = 1;
	public static final int FRAGMENT_GROUP_MESSAGES_IDX     = 2;
	public static final int FRAGMENT_MY_PAGE_IDX            = 3;
	public static final int FRAGMENT_MORE_IDX               = 4;
	public static final int FRAGMENT_PEOPLE_IDX             = 50;
	public static final int FRAGMENT_USER_MESSAGES_IDX      = 60;
	public static final int FRAGMENT_CAMERA_IDX             = 20;

	public static final int FRAGMENT_THUMBNAIL_GRID_IDX     = 40;
	public static final int FRAGMENT_IMAGE_GALLERY_IDX      = 30;

	public static final int UPLOAD_TARGET_IMAGE_MYGRABS = 0;
	public static final int UPLOAD_TARGET_IMAGE_GROUPS  = 1;
	public static final int UPLOAD_TARGET_VIDEO_YOUTUBE = 2;
	/**
	 * mUploadTarget is final and fixed to UPLOAD_TARGET_IMAGE_MYGRABS (0), so it cannot change at
	 * runtime.
	 */
	public static final int mUploadTarget = UPLOAD_TARGET_IMAGE_MYGRABS;

	/**
	 * Push codes are grouped in tens by event kind; the grab and group variants of like and regrab
	 * differ by one (60/61 and 70/71).
	 */
	public static final int GCM_CODE_USER_MESSAGE  	= 10;
	public static final int GCM_CODE_GRAB_REPLY 	= 20;
	public static final int GCM_CODE_GRAB_LIKE		= 60;
	public static final int GCM_CODE_GRAB_REGRAB 	= 70;
	public static final int GCM_CODE_GROUP_MESSAGE 	= 30;
	public static final int GCM_CODE_GROUP_REPLY 	= 40;
	public static final int GCM_CODE_GROUP_LIKE		= 61;
	public static final int GCM_CODE_GROUP_REGRAB 	= 71;
	public static final int GCM_CODE_FRIEND 		= 50;
	public static final int GCM_CODE_PROMOTION		= 100;
	public static final int GCM_CODE_NOTICE 		= 110;

	// block to upload one-click
	public static final boolean mIsOneClickUpload = true;
	public static final String mOneClickUploadTitle = "";
	public static final String mOneClickUploadDescription = "";
	public static final String mOneClickUploadFolderIdx = "219842";
	public static final String mOneClickUploadIsOpen = "0";
	public static final String mOneClickUploadUrl = "";
	public static final String mOneClickUploadUrlTitle = "";

	public static final long ANIM_CELL_DURATION = 1000;
	public static final long ANIM_TABBAR_DURATION = 500;
	public static final int ANIM_DURATION = 300;

	// preferences
	public static int mDisplayWidth;
	/**
	 * Along with mDisplayWidth above, these fields hold the display size and thumbnail metrics in
	 * pixels, written by initPreferences; the thumbnail values come from dimension resources
	 * rounded to whole pixels.
	 */
	public static int mDisplayHeight;
	public static int mImageThumbnailSize;
	public static int mImageThumbnailSpacing;

	public static int mStartupContentIdx;
	/**
	 * initPreferences builds this as two CRLF line breaks, the localized share-link label in
	 * brackets, and one more CRLF; with the label "Link" the value is \r\n\r\n[Link]\r\n.
	 */
	public static String mShareLinkDelimeter;

	/**
	 * These flags start false, and initPreferences never touches them.
	 */
	public static boolean mRefreshGrabsIfNeed = false;
	public static boolean mRefreshGroupMessagesIfNeed = false;
	public static boolean mRefreshUserGroupsIfNeed = false;

	/**
	 * These per-event push switches are all false at class load, and initPreferences does not load
	 * them from preferences.
	 */
	public static boolean mGCMGrabReply = false;
	public static boolean mGCMGrabRegrab = false;
	public static boolean mGCMGrabLike = false;
	public static boolean mGCMGroupReply = false;
	public static boolean mGCMGroupRegrab = false;
	public static boolean mGCMGroupLike = false;

	/**
	 * initPreferences loads these from pref_key_signin_automatically and pref_key_save_id, and
	 * each falls back to false when its key is absent.
	 */
	public static boolean mIsAutoSignIn;
	public static boolean mIsSaveId;

	/**
	 * Unlike the other booleans, this defaults to true when pref_key_show_tutorial is missing, so
	 * a fresh install starts with the flag set.
	 */
	public static boolean mIsTutorialShown;

	public static boolean mIsFeedbackWritten;

	/**
	 * initPreferences reads this from pref_key_google_c2dm_reg_id, using an empty-string default
	 * when nothing is stored.
	 */
	public static String mGoogleC2dmRegId;

	/**
	 * initPreferences does not set these. mGoogleAccessTokenExpireIn is a boxed Long, so it reads
	 * null, not 0, until something assigns it.
	 */
	public static String mGoogleAccessToken;
	public static String mGoogleRefreshToken;
	public static Long mGoogleAccessTokenExpireIn;
	public static String mGoogleAccessTokenType;

	/**
	 * initPreferences fills these as its last steps: the manufacturer, then mDeviceId from
	 * ANDROID_ID, and then the phone number and IMEI only when READ_PHONE_STATE is granted.
	 */
	public static String mDevicePhoneNumber;
	public static String mDeviceId;
	public static String mDeviceManufacturer;

	/**
	 * initPreferences captures the default shared preferences here; the field stays null until
	 * then, so any code using it must run after that call.
	 */
	public static SharedPreferences mPrefs;

	/**
	 * Nothing in this class assigns these user fields, so they stay null or false until other code
	 * sets them.
	 */
	public static boolean mUserSnsStatus;
	public static String mUserProfileImgUrl;
	public static String mUserName;
	public static String mUserIdx;
	public static String mUserId;
	public static String mUserPasswdHashKey;
	public static String mPassword;

	/**************** FRAGMENT ************************************/
	public static final String FRAGMENT_MESSAGE_DETAIL_TAG         = "FRAGMENT_MESSAGE_DETAIL_TAG";
	/**
	 * Each tag string equals its own constant name, so a tag found at runtime maps back to its
	 * constant by plain string comparison.
	 */
	public static final String FRAGMENT_GRAB_BOARD_TAG             = "FRAGMENT_GRAB_BOARD_TAG";
	public static final String FRAGMENT_GRAB_DETAIL_TAG          = "FRAGMENT_GRAB_DETAIL_TAG";
	public static final String FRAGMENT_PEOPLE_TAG               = "FRAGMENT_PEOPLE_TAG";
	public static final String FRAGMENT_USER_MESSAGES_TAG        = "FRAGMENT_USER_MESSAGES_TAG";
	public static final String FRAGMENT_MY_GRABS_TAG             = "FRAGMENT_MY_GRABS_TAG";
	public static final String FRAGMENT_FRIEND_GRABS_TAG         = "FRAGMENT_FRIEND_GRABS_TAG";
	public static final String FRAGMENT_GROUP_MESSAGES_TAG       = "FRAGMENT_GROUP_MESSAGES_TAG";
	public static final String FRAGMENT_WEB_TAG                  = "FRAGMENT_WEB_TAG";
	public static final String FRAGMENT_MASH_UP_TAG              = "FRAGMENT_MASH_UP_TAG";
	public static final String FRAGMENT_MY_PAGE_TAG              = "FRAGMENT_MY_PAGE_TAG";
	public static final String FRAGMENT_IMAGE_TILE_VIEWER_TAG    = "FRAGMENT_IMAGE_TILE_VIEWER_TAG";
	public static final String FRAGMENT_IMAGE_VIEWER_TAG         = "FRAGMENT_IMAGE_VIEWER_TAG";
	public static final String FRAGMENT_VIDEO_PLAYER_TAG         = "FRAGMENT_VIDEO_PLAYER_TAG";
	public static final String FRAGMENT_IMAGE_GALLERY_TAG        = "FRAGMENT_IMAGE_GALLERY_TAG";
	public static final String FRAGMENT_THUMBNAIL_GRID_TAG       = "FRAGMENT_THUMBNAIL_GRID_TAG";
	public static final String FRAGMENT_CAMERA_TAG               = "FRAGMENT_CAMERA_TAG";

	/**************** CONSTANTS ************************************/
	public static final String BROADCAST_UPLOAD_START	= "com.quaronix.wepware.UPLOAD_START";
	/**
	 * Both broadcast actions start with the PACKAGE_NAME value followed by a dot.
	 */
	public static final String BROADCAST_UPLOAD_FINISH	= "com.quaronix.wepware.UPLOAD_FINISH";
	public static final String PACKAGE_NAME 			= "com.quaronix.wepware";
	/**
	 * The length bounds come in min/max pairs: ids and passwords 4 and 30, names 1 and 100.
	 */
	public static final int USER_ID_MAX_LENGTH     		= 30;
	public static final int USER_ID_MIN_LENGTH     		= 4;
	public static final int USER_PASSWORD_MAX_LENGTH 	= 30;
	public static final int USER_PASSWORD_MIN_LENGTH 	= 4;
	public static final int USER_NAME_MAX_LENGTH       	= 100;
	public static final int USER_NAME_MIN_LENGTH       	= 1;
	public static final int RECORDING_TIME_DURATION     = 1000;
	public static final int PUSH_ALARM_OPTION_SOUND     = 0;
	public static final int PUSH_ALARM_OPTION_VIBRATE   = 1;
	public static final String WEB_VIEW_SEARCH_URL      = "https://www.google.com";
	public static final String WEB_VIEW_INIT_URL        = "about:blank";
	public static final String YOUTUBE_BASE_URL         = "https://m.youtube.com/watch?v=";
	public static final String URL_REG_EXP         		= "(http?|https?)://[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";

	public static final int VIDEO_QUALITY                       = 1;
	public static final int VIDEO_DURATION_LIMIT                = 60;
	/**
	 * The value is 100 × 2^20 = 104,857,600, and the long cast before the shift keeps the
	 * arithmetic in 64 bits.
	 */
	public static final Long VIDEO_SIZE_LIMIT                   = (long) 100 << 20;
	/**
	 * File uploads share the same 104,857,600 cap as video.
	 */
	public static final Long FILE_SIZE_LIMIT                    = AppConfig.VIDEO_SIZE_LIMIT;
	/**
	 * This is 1 << 30 = 1,073,741,824, stored as a float so that dividing by it gives a fraction
	 * instead of truncating.
	 */
	public static final float ONE_GIGA_BYTE                     = 1 << 30;
	/**
	 * The product is computed in int, 3 × 24 × 60 × 60 × 1000 = 259,200,000, which is three days
	 * in milliseconds and stays below Integer.MAX_VALUE before widening to long.
	 */
	public static final long CACHE_EXPIRED                      = 3 * 24 * 60 * 60 * 1000;
	public static final float MIN_SPACE                         = 0.5f;

	public static final int ITEMS_PER_PAGE                      = 10;
	public static final int NOTIFICATION_ID_UPLOAD              = 500;

	// loads display metrics, stored preferences and device info into the static fields
	public static void initPreferences(Context context) {
		// All the steps share one try block: if any step throws, for example on a missing
		// resource, a non-numeric startup preference or a telephony call, the rest are skipped and
		// the exception is discarded, leaving later fields unchanged.
		try {
			Display display = CommonUtil.getDisplay(context);
			mDisplayWidth = display.getWidth();
			mDisplayHeight = display.getHeight();
			// getDimensionPixelSize converts each dimension resource to a whole pixel count for
			// the current screen density.
			mImageThumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
			mImageThumbnailSpacing = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
			mShareLinkDelimeter = "\r\n\r\n[" + context.getString(R.string.label_grab_share_link) + "]\r\n";

			// mPrefs is assigned before any preference read, because every lookup below goes
			// through it.
			mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			mIsAutoSignIn = mPrefs.getBoolean("pref_key_signin_automatically", false);
			mIsSaveId = mPrefs.getBoolean("pref_key_save_id", false);
			mIsTutorialShown = mPrefs.getBoolean("pref_key_show_tutorial", true);
			mIsFeedbackWritten = mPrefs.getBoolean("pref_key_feedback", false);
			// If the stored value is not numeric, parseInt throws, and the method ends before it
			// reaches the device fields below.
			mStartupContentIdx = Integer.parseInt(mPrefs.getString("pref_key_startup_screen", Integer.toString(CONTENT_MY_GRABS_IDX)));
			mGoogleC2dmRegId = mPrefs.getString("pref_key_google_c2dm_reg_id", "");

			mDeviceManufacturer = Build.MANUFACTURER;
			// The TelephonyManager is fetched here but is only used inside the permission branch.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// From API 29 only system apps may read the IMEI; ANDROID_ID names the device then.
			mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The phone number and the IMEI as device id are read only when READ_PHONE_STATE is
			// granted.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				// The phone number is set before the IMEI read, so if that read throws, the number
				// is kept and mDeviceId stays at the ANDROID_ID value assigned above.
				mDevicePhoneNumber = telephonyManager.getLine1Number();
				// getImei() exists only from API 26, so older devices fall back to getDeviceId().
				mDeviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
		}
	}

}
