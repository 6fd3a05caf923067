/*
 * Static helpers that build Android intents to open the app's screens, system pickers, the camera,
 * the PDF viewer and the upload services, and that share posts and messages through the system
 * chooser. Screens that need a whole Post or NotificationItem get it from two static slots, which
 * the launching methods fill just before starting the screen and which the screen reads back
 * through the getters. setIntentUris unpacks an incoming share intent into static fields and the
 * mIntentUris list, copying shared images into the media store first. shareMemo and shareMessage
 * build a subject, text and stream URI and hand them to showShareChooser; shareMessage moves
 * itself off the main thread because it downloads the image and may query the bind endpoint.
 * Methods that start an activity for a result use request codes from AppConfig, so the calling
 * activity's result handler must check the same constants.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.controls.DocumentActivity;
import com.quaronix.wepware.auth.ui.login.SignInWithWepwareActivity;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.GalleryImageEngine;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.api.ApiHttpClient;
import com.quaronix.wepware.api.DownloadApi;
import com.quaronix.wepware.service.MultiUploadService;
import com.quaronix.wepware.service.UploadService;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.GifSizeFilter;
import com.quaronix.wepware.util.MediaUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppNavigator
 * <p/>
 * Navigation and sharing helpers used across the app's screens.
 */
@SuppressWarnings("ALL")
public class AppNavigator {
    private static final String ACTIONS_LABEL = "Actions";
    /**
     * Values for shareType. shareMemo starts at SHARE_TEXT, switches to SHARE_LINK for file grabs,
     * and otherwise falls back to the fileShareType its caller passes in.
     */
    public static final int SHARE_TEXT = 0;
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_VIDEO = 2;
    public static final int SHARE_LINK = 3;

    /**
     * The post and the notification most recently handed to a detail, edit or regrab screen. Each
     * launcher overwrites its slot before starting the screen, so the screen can read the whole
     * object through the getters instead of through extras. Only one of each is held, so a second
     * launch replaces the first.
     */
    private static NotificationItem curMessageItem = null;
    private static Post curMemoItem = null;

    /**
     * Parts of the last incoming share intent, filled by setIntentUris. They stay as they are
     * until the next call overwrites them.
     */
    public static String mIntentAction;
    public static String mIntentType;
    public static String mIntentSubject;
    public static String mIntentText;
    public static HashMap<String, List<NameValuePair>> mMapWebCaptureUrl = new HashMap<String, List<NameValuePair>>();

    /**
     * URIs gathered from incoming share intents. setIntentUris only appends, so entries from
     * earlier calls remain unless some caller clears the list.
     */
    public static ArrayList<Uri> mIntentUris = new ArrayList<>();

    /**
     * Reads mIntentType, so setIntentUris must set that field first. An image is decoded into a
     * Bitmap and inserted into the media store under a random UUID name ending in .png. The URI of
     * that new media entry is stored instead of the incoming one, so later code works with a media
     * store URI rather than one granted by the sending app. Every other type is stored as
     * received. Failures propagate to setIntentUris.
     */
    private static void addIntentUri(Context context, Uri intentUri) throws Exception {

        if (mIntentType.startsWith("image/")) {
            InputStream is = context.getContentResolver().openInputStream(intentUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bitmap, UUID.randomUUID().toString() + ".png", "drawing");

            Uri uri = Uri.parse(path);
            mIntentUris.add(uri);

            is.close();
        } else {
            mIntentUris.add(intentUri);
        }
    }

    private static Intent createShareIntent(String subject, String text, String sUri, int shareType) {
        Intent intent = new Intent();

        try {
            intent.setAction(Intent.ACTION_SEND);
            // NEW_TASK lets a non-activity Context start the returned intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String mimeType = "file/*";
            switch (shareType) {
                case SHARE_TEXT:
                    intent.setType("text/*");
                    break;
                case SHARE_IMAGE:
                    mimeType = "image/*";
                    break;
                case SHARE_VIDEO:
                    mimeType = "video/*";
                    break;
                default:
                    mimeType = "file/*";
                    break;
            }
            intent.setType(mimeType);

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // A stream extra is added only for a non-empty URI string, so a share with text only
            // carries no EXTRA_STREAM.
            if (sUri != null && !sUri.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sUri));
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * A non-empty text wins over the URI, so a stream is attached only when text is null or empty.
     * A non-empty subject then replaces EXTRA_TEXT with subject plus text, typed text/plain unless
     * an image or video stream is attached. For example, subject "A" and text "B" produce
     * "A\r\n\r\nB". Called off the main thread, it starts the chooser on the main thread.
     */
    private static void showShareChooser(Context context, String label, String subject, String text, String sUri, int shareType) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (text != null && !text.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s", text));
                intent.setType("text/plain");
            } else if (sUri != null && !sUri.isEmpty()) {

                // The stream's type comes from MediaUtils.getMediaType on the string. An unknown
                // type still attaches the stream but leaves the intent without a MIME type, which
                // the subject step below turns into text/plain when a subject exists.
                int mediaType = MediaUtils.getMediaType(sUri);
                switch (mediaType) {
                    case MediaUtils.MEDIA_TYPE_IMAGE:
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sUri));
                        intent.setType("image/*");
                        break;
                    case MediaUtils.MEDIA_TYPE_VIDEO:
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sUri));
                        intent.setType("video/*");
                        break;
                    default:
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sUri));
                        break;
                }
            }

            if (subject != null && !subject.isEmpty()) {

                String subjectAndText = subject;

                if (text != null && !text.isEmpty()) {
                    subjectAndText += "\r\n\r\n" + text;
                }
                intent.putExtra(Intent.EXTRA_TEXT, subjectAndText);
                // Only an untyped intent gets text/plain here: the text branch has already set it,
                // and an image or video stream keeps its own media type.
                if (intent.getType() == null) {
                    intent.setType("text/plain");
                }
            }

            Intent chooser = Intent.createChooser(intent, label);
            // The check runs on the inner intent, not on the chooser. When no installed app can
            // handle it, nothing starts and the user sees no message.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    context.startActivity(chooser);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> context.startActivity(chooser));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches by lowercased extension only, so "Report.DOCX" counts as a document. A null path
     * returns false.
     */
    public static boolean checkDocFile(String path) {

        boolean result = false;
        if (path != null) {
            String filename = path.toLowerCase();
            // The trailing false lets every extension line end with ||, so lines can be added or
            // removed without touching their neighbours.
            if (filename.endsWith(".hwp") ||
                    filename.endsWith(".gul") ||
                    filename.endsWith(".dwg") ||
                    filename.endsWith(".dwf") ||
                    filename.endsWith(".dxf") ||
                    // MS Doc
                    filename.endsWith(".doc") ||
                    filename.endsWith(".docx") ||
                    filename.endsWith(".ppt") ||
                    filename.endsWith(".pptx") ||
                    filename.endsWith(".xls") ||
                    filename.endsWith(".xlsx") ||
                    filename.endsWith(".rtf") ||
                    false) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same suffix test for archive formats. A null name throws inside the try, and the method then
     * returns false instead of passing the exception on.
     */
    public static boolean checkExtraFileViewer(String filename) {

        boolean result = false;
        try {
            String lowfilename = filename.toLowerCase();
            if (lowfilename.endsWith(".zip") ||
                    lowfilename.endsWith(".7z") ||
                    lowfilename.endsWith(".gz") ||
                    lowfilename.endsWith(".gzip") ||
                    lowfilename.endsWith(".tar") ||
                    lowfilename.endsWith(".jar") ||
                    lowfilename.endsWith(".war") ||
                    lowfilename.endsWith(".aar") ||
                    false ) {
               result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Case-insensitive ".pdf" suffix test. A null path gives false.
     */
    public static boolean checkPdfFile(String path) {

        boolean result = false;
        if (path != null) {
            String filename = path.toLowerCase();
            if (filename.endsWith(".pdf")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the permalink from the post's encoded index in the same form as getGrabPreviewUrl,
     * puts it on the clipboard as plain text and confirms with a long toast. A null post does
     * nothing.
     */
    public static void copyPermalinkToClipboard(Context context, Post item) {

        if (item != null) {
            String url = String.format("%s/%s", "https://www.grabboard.example/web/l", item.mEncIdx);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Grabboard Permalink", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getText(R.string.msg_info_permalink_copied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the system crop action on imageUri, with the output written to a new image file in
     * the cache. It returns that file's absolute path so the caller can load the cropped image
     * when REQUEST_CODE_CROP_IMAGE_FROM_CAMERA comes back. If no file could be made it returns
     * null. If only the launch fails, the path is still returned, though no crop runs.
     */
    public static String cropImageFromCamera(Activity activity, Handler handler, Uri imageUri) {

        String filePath = null;
        try {
            File imageFile = MediaUtils.getOutputMediaFile(activity, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
            filePath = imageFile.getAbsolutePath();

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("scale", true); // 비율유지
            // The crop app writes the result into this file URI instead of returning the image in
            // the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

            activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_CROP_IMAGE_FROM_CAMERA);
        } catch (Exception e) {
        }
        return filePath;
    }

    public static Post getCurMemoItem() {
        return curMemoItem;
    }

    public static NotificationItem getCurMessageItem() {
        return curMessageItem;
    }

    /**
     * Both URL builders join a base address, a slash and the encoded index. For index "abc" the
     * result ends in "/abc".
     */
    public static String getGrabBoardUrl(String encIdx) {
        return String.format("%s/%s", "https://my.grabboard.example", encIdx);
    }

    public static String getGrabPreviewUrl(String encIdx) {
        return String.format("%s/%s", "https://www.grabboard.example/web/l", encIdx);
    }

    /**
     * Collects a subject, a body and an image URL from the post and opens the contact list with
     * them, so the user can send the post to contacts. A null post or a null required field throws
     * inside the try, and the screen is then not opened.
     */
    public static void goToContactList(Context context, Post item) {
        try {
            String subject = "";
            String content = "";
            String imgUrl = "";

            // subject falls back to an empty string when the post has no title, while content
            // starts from the title as it is.
            subject = (item.mSiteUrlTitle == null) ? "" : item.mSiteUrlTitle;
            content = item.mSiteUrlTitle;
            // The description is appended after a blank line unless it is the placeholder "no
            // siteurl", in any letter case.
            if (!item.mDescription.toLowerCase().equalsIgnoreCase("no siteurl")) {
                content += String.format("\r\n\r\n%s", item.mDescription);
            }

            if (item.mSiteUrl != null && !item.mSiteUrl.isEmpty()) {
                // Only a decoded URL with an http or https scheme is appended, behind a localized
                // label and a colon.
                String siteUrl = CommonUtil.getDecodedUrl(item.mSiteUrl);
                if (siteUrl != null && !siteUrl.isEmpty()) {
                    if (siteUrl.startsWith("http://") || siteUrl.startsWith("https://")) {
                        content += String.format("\r\n\r\n%s : %s", context.getString(R.string.msg_info_sms_site_url), siteUrl);
                    }
                }
            }

            // Memo grabs carry no image. Other types pass their original image URL, or an empty
            // string when there is none.
            if (!item.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
                imgUrl = (item.mOrgImgUrl != null && !item.mOrgImgUrl.isEmpty()) ? item.mOrgImgUrl : "";
            }

            Intent intent = new Intent(context, ContactListActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target screen and
            // removes the screens above it, rather than stacking a new copy. Most launchers in
            // this class use this pair.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SHARE_SUBJECT", subject);
            intent.putExtra("SHARE_CONTENT", content);
            intent.putExtra("SHARE_IMG_URL", imgUrl);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW for it. Unlike most methods here it has
     * no try, so a missing handler throws to the caller.
     */
    public static void goToExtraFileViewer(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Both branches return under REQUEST_CODE_PICK_FILE, so the caller handles a single result
     * code whichever picker ran.
     */
    public static void goToFileManager(Activity activity) {
        // When the device manufacturer matches this string, the vendor's own file picker action is
        // used, and its content type is passed as a custom extra.
        if ("samsung".equalsIgnoreCase(AppConfig.mDeviceManufacturer)) {
            Intent intent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.putExtra("CONTENT_TYPE", "*/*");
            activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_PICK_FILE);
        } else {
            String[] mimetypes = {"text/*", "image/*", "video/*", "audio/*", "application/*"};
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_PICK_FILE);
        }
    }

    public static void goToFindInfo(Activity activity, int startPosition) {
        Intent intent = new Intent(activity, FindInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("position", startPosition);
        activity.startActivity(intent);
    }

    /**
     * Opens the app's store details page through a market: URI. NEW_TASK lets a non-activity
     * Context launch it. With no app that handles market: installed, startActivity throws to the
     * caller.
     */
    public static void goToGooglePlay(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(String.format("market://details?id=%s", "com.example.grabboard")));
        context.startActivity(intent);
    }

    /**
     * Stores the full post in the shared slot first, then passes only its index, type, media path
     * and relevance flag as extras; the rest of the post travels through getCurMemoItem. item must
     * be non-null.
     */
    public static void goToGrabDetail(Activity activity, Post item, int mediaPath, boolean isRelevant) {
        setCurMemoItem(item);

        Intent intent = new Intent(activity, GrabDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MEMO_IDX", item.mIdx);
        intent.putExtra("CONTENT_TYPE", item.mContentType);
        intent.putExtra("MEDIA_PATH", mediaPath);
        intent.putExtra("IS_RELEVANT_MEMO_ITEM", isRelevant);
        activity.startActivity(intent);
    }

    /**
     * Variant for callers that hold only an index and a type. It leaves the shared post slot
     * untouched, fixes the media path to the grab-list cache and marks the item as relevant.
     */
    public static void goToGrabDetail(Activity activity, String memoIdx, String contentType) {
        Intent intent = new Intent(activity, GrabDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MEMO_IDX", memoIdx);
        intent.putExtra("CONTENT_TYPE", contentType);
        intent.putExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_GRAB_LIST);
        intent.putExtra("IS_RELEVANT_MEMO_ITEM", true);
        activity.startActivity(intent);
    }

    /**
     * Opens the edit screen for a result. The post goes into the shared slot, and the extras
     * depend on requestType: regrab and edit pass the post's index and type, while a new YouTube
     * grab passes video fields.
     */
    public static void goToGrabEdit(Activity activity, int requestType, Post item, int mediaPath, boolean isRelevant, int mediaType, String mediaFilePath) {

        setCurMemoItem(item);

        Intent intent = new Intent(activity, GrabEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REQUEST_CODE", requestType);
        intent.putExtra("MEDIA_PATH", mediaPath);
        intent.putExtra("MEDIA_TYPE", mediaType);
        intent.putExtra("MEDIA_FILE_PATH", mediaFilePath);
        intent.putExtra("IS_RELEVANT_MEMO_ITEM", isRelevant);

        switch (requestType) {
            case AppConfig.REQUEST_CODE_GRAB_REGRAB:
            case AppConfig.REQUEST_CODE_GRAB_EDIT:
                // For regrab and edit a null post is allowed; the screen then gets no index or
                // type.
                if (item != null) {
                    intent.putExtra("MEMO_IDX", item.mIdx);
                    intent.putExtra("CONTENT_TYPE", item.mContentType);
                }
                break;
            case AppConfig.REQUEST_CODE_GRAB_NEW:
                // A new YouTube grab reuses the post's fields to carry the video id, title and
                // description, so item must be non-null here. Other new grabs may pass null.
                if (mediaType == MediaUtils.MEDIA_TYPE_YOUTUBE) {
                    intent.putExtra("VIDEO_ID", item.mIdx);
                    intent.putExtra("VIDEO_TITLE", item.mSiteUrlTitle);
                    intent.putExtra("VIDEO_DESCRIPTION", item.mDescription);
                }

                break;
            default:
                break;
        }

        // The request type doubles as the result request code, so the caller sees the same
        // constant in its result handler.
        activity.startActivityForResult(intent, requestType);
    }

    public static void goToGrabShare(Activity activity, String grabShareType, String itemIdx, String itemType) {
        Intent intent = new Intent(activity, GrabShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("GRAB_SHARE_TYPE", grabShareType);
        intent.putExtra("MEMO_IDX", itemIdx);
        intent.putExtra("CONTENT_TYPE", itemType);
        activity.startActivity(intent);
    }

    /**
     * Opens the edit screen, not the share screen, prefilled with a shared subject and text.
     * requestType is both an extra and the result request code.
     */
    public static void goToGrabShareText(Activity activity, int requestType, String subject, String text) {

        Intent intent = new Intent(activity, GrabEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REQUEST_CODE", requestType);
        intent.putExtra("SHARE_SUBJECT", subject);
        intent.putExtra("SHARE_TEXT", text);
        activity.startActivityForResult(intent, requestType);
    }

    /**
     * areaFlag travels as GROUP_PRIVACY and groupUserType as GROUP_TYPE, so the receiving screen
     * must read those extra names, not the parameter names.
     */
    public static void goToGroupMessages(Activity activity, String groupIdx,
                                         String groupName, String groupDescription,
                                         String groupImageUrl, int areaFlag, int groupUserType, boolean isGroupMember) {

        Intent intent = new Intent(activity, GroupMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("GROUP_IDX", groupIdx);
        intent.putExtra("GROUP_TITLE", groupName);
        intent.putExtra("GROUP_DESCRIPTION", groupDescription);
        intent.putExtra("GROUP_IMAGE_URL", groupImageUrl);
        intent.putExtra("GROUP_PRIVACY", areaFlag);
        intent.putExtra("GROUP_TYPE", groupUserType);
        intent.putExtra("IS_GROUP_MEMBER", isGroupMember);
        activity.startActivity(intent);
    }

    /**
     * Opens the viewer with a fixed fragment tag. The result comes back under
     * REQUEST_CODE_IMAGE_VIEWER.
     */
    public static void goToImageViewer(Activity activity, int mediaPath, String imagePath) {

        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("ACTIVE_FRAGMENT_TAG", AppConfig.FRAGMENT_IMAGE_VIEWER_TAG);
        intent.putExtra("MEDIA_PATH", mediaPath);
        intent.putExtra("IMAGE_PATH", imagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_IMAGE_VIEWER);
    }

    public static void goToIntro(Activity activity) {
        Intent intent = new Intent(activity, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same launch as goToMain, but sets FROM_SIGN_IN so the main screen can tell that it was
     * reached from sign-in.
     */
    public static void goToMainFromSignIn(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FROM_SIGN_IN", true);
        activity.startActivity(intent);
    }

    public static void goToMatisseForBind(Activity activity) {
    }

    /**
     * Opens the Matisse picker for up to five items of any media type, counted in selection order.
     * Results come back under REQUEST_CODE_MATISSE_FOR_GALLERY, and any setup failure is
     * swallowed.
     */
    public static void goToMatisseForGallery(Activity activity) {
        try {
            Matisse.from(activity)
                    .choose(MimeType.ofAll(), false)
                    .maxSelectable(5)
                    .countable(true)
                    .theme(R.style.Matisse_Dracula)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GalleryImageEngine())
                    .forResult(AppConfig.REQUEST_CODE_MATISSE_FOR_GALLERY);
        } catch (Exception e) {
        }
    }

    /**
     * Same picker as for the gallery, limited to one image. The result comes back under
     * REQUEST_CODE_MATISSE_FOR_PROFILE.
     */
    public static void goToMatisseForProfile(Activity activity) {

        try {
            Matisse.from(activity)
                    .choose(MimeType.ofImage(), false)
                    .maxSelectable(1)
                    .countable(true)
                    .theme(R.style.Matisse_Dracula)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GalleryImageEngine())
                    .forResult(AppConfig.REQUEST_CODE_MATISSE_FOR_PROFILE);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the notification in the shared slot, then opens its detail screen with the
     * community-list cache path. item must be non-null.
     */
    public static void goToMessageDetail(Activity activity, NotificationItem item) {

        setCurMessageItem(item);

        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGE_IDX", item.mIdx);
        intent.putExtra("CONTENT_TYPE", item.mContentType);
        intent.putExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_COMMUNITY_LIST);
        activity.startActivity(intent);
    }

    /**
     * Like goToMessageDetail, but opens the regrab screen and passes dataType as MESSAGE_TYPE.
     */
    public static void goToMessageRegrab(Activity activity, NotificationItem item, int dataType) {

        setCurMessageItem(item);

        Intent intent = new Intent(activity, MessageRegrabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGE_TYPE", dataType);
        intent.putExtra("MESSAGE_IDX", item.mIdx);
        intent.putExtra("CONTENT_TYPE", item.mContentType);
        intent.putExtra("MEDIA_PATH", MediaUtils.MEDIA_PATH_CACHE_COMMUNITY_LIST);
        activity.startActivity(intent);
    }

    /**
     * The send screen returns under REQUEST_CODE_MESSAGE_SEND, so the caller can refresh after a
     * message is sent.
     */
    public static void goToMessageSend(Activity activity, String messageToType, String targetId, String targetName) {
        Intent intent = new Intent(activity, MessageSendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGE_SEND_TO", messageToType);
        intent.putExtra("TARGET_ID", targetId);
        intent.putExtra("TARGET_NAME", targetName);

        activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_MESSAGE_SEND);
    }

    /**
     * Opens the document in the PDF library's activity, with the app's cache directory as the
     * place for files fetched from URLs. Any failure is swallowed.
     */
    public static void goToPdfViewer(Context context, Uri uri) {
        try {
            ViewerConfig config;

            config = new ViewerConfig.Builder()
                    .openUrlCachePath(context.getCacheDir().getAbsolutePath())
                    .build();

            DocumentActivity.openDocument(context, uri, config);
        } catch (Exception e) {
        }
    }

    /**
     * The three overloads build the same PeopleActivity intent; the longer ones add the friend,
     * following and follower counts and then a sender id. Unlike most screens here, they launch
     * with NEW_TASK instead of SINGLE_TOP with CLEAR_TOP.
     */
    public static void goToPeople(Activity activity, String peopleIdx, int peopleType, String peopleTitle) {

        Intent intent = new Intent(activity, PeopleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PEOPLE_IDX", peopleIdx);
        intent.putExtra("PEOPLE_TYPE", peopleType);
        intent.putExtra("PEOPLE_TITLE", peopleTitle);
        activity.startActivity(intent);
    }

    public static void goToPeople(Activity activity, String peopleIdx, int peopleType, String peopleTitle, int friendCount, int followingCount, int followerCount) {

        Intent intent = new Intent(activity, PeopleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PEOPLE_IDX", peopleIdx);
        intent.putExtra("PEOPLE_TYPE", peopleType);
        intent.putExtra("PEOPLE_TITLE", peopleTitle);
        intent.putExtra("FRIEND_CNT", friendCount);
        intent.putExtra("FOLLOWING_CNT", followingCount);
        intent.putExtra("FOLLOWER_CNT", followerCount);
        activity.startActivity(intent);
    }

    public static void goToPeople(Activity activity, String peopleIdx, int peopleType, String peopleTitle, String senderId, int friendCount, int followingCount, int followerCount) {

        Intent intent = new Intent(activity, PeopleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PEOPLE_IDX", peopleIdx);
        intent.putExtra("PEOPLE_TYPE", peopleType);
        intent.putExtra("PEOPLE_TITLE", peopleTitle);
        intent.putExtra("SENDER_ID", senderId);
        intent.putExtra("FRIEND_CNT", friendCount);
        intent.putExtra("FOLLOWING_CNT", followingCount);
        intent.putExtra("FOLLOWER_CNT", followerCount);
        activity.startActivity(intent);
    }

    public static void goToProfileEdit(Activity activity) {

        Intent intent = new Intent(activity, ProfileEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goToReport(Context context, String targetIdx, int type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TARGET_IDX", targetIdx);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    public static void goToSignIn(Activity activity) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goToSignInWithWepware(Activity activity) {
        Intent intent = new Intent(activity, SignInWithWepwareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goToSignUp(Activity activity) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goToUserMessageHistory(Activity activity, String senderId) {
        Intent intent = new Intent(activity, UserMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SENDER_ID", senderId);
        activity.startActivity(intent);
    }

    public static void goToUserMessages(Activity activity) {
        Intent intent = new Intent(activity, UserMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Starts no activity. It hands messageType and query to the given Handler, whose message
     * handling decides what opens. A pooled Message saves an allocation, and a null handler throws
     * inside the try, which drops the request.
     */
    public static void goToWebView(Handler handler, int messageType, String query) {
        try {
            Message message = Message.obtain();
            message.what = messageType;
            message.obj = query;
            handler.sendMessage(message);
        } catch (Exception e) {
        }
    }

    // share utils -----------------------------------------------------------------------------------
    public static void inviteFriends(Context context) {
        // Fills the invitation message with the user's name, the user's id and two store
        // addresses, then shares it as text only. The null URI keeps any stream out of the chooser
        // intent.
        try {
            String subject = context.getString(R.string.msg_invite_friends_title, context.getString(R.string.app_name));
            String text = String.format("%s", context.getString(R.string.msg_invite_friends_message,
                    AppConfig.mUserName,
                    AppConfig.mUserId,
                    "https://play.google.com/store/apps/details?id=com.example.grabboard",
                    "https://itunes.apple.com/us/app/id000000000"
            ));

            String title = context.getString(R.string.label_people_title_invite_friend);
            showShareChooser(context, title, subject, text, null, SHARE_TEXT);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the camera for a full-size photo written into a new file under the grab media path.
     * It returns the content URI of that file.
     */
    public static Uri pickImageFromCamera(Activity activity) {

        ////////////////////////////////////////////////////////////
        // 이미지 카메라 캡쳐 처리
        ////////////////////////////////////////////////////////////
        Uri photoURI = null;
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = MediaUtils.getOutputMediaFile(activity, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_GRAB);

                // The file is created empty before its URI is handed to the camera app.
                photoFile.createNewFile();
                // The authority must match the FileProvider declared for this package. The camera
                // app writes the photo through this content URI.
                photoURI = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(takePictureIntent, AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA);
            }
        } catch (Exception e) {
        }
        // Null when no camera app exists or any step failed. Otherwise the caller keeps this URI
        // to read the photo once REQUEST_CODE_PICK_IMAGE_FROM_CAMERA returns.
        return photoURI;
    }

    /**
     * The chosen image comes back as the result data under REQUEST_CODE_PICK_IMAGE_FROM_GALLERY.
     */
    public static void pickImageFromGallery(Activity activity) {
        ////////////////////////////////////////////////////////////
        // 이미지 갤러리 선택 처리
        ////////////////////////////////////////////////////////////
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, AppConfig.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
    }

    /**
     * Does nothing when no app handles video capture. The quality, duration and size limits come
     * from AppConfig, and the result comes back under REQUEST_CODE_PICK_VIDEO_FROM_CAMERA.
     */
    public static void pickVideoFromCamera(Activity activity) {
        ////////////////////////////////////////////////////////////
        // 동영상 촬영 처리
        ////////////////////////////////////////////////////////////
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            takeVideoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, AppConfig.VIDEO_QUALITY); // 0: 저화질 MMS 지원, 1: 고화질
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, AppConfig.VIDEO_DURATION_LIMIT);
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, AppConfig.VIDEO_SIZE_LIMIT);
            activity.startActivityForResult(takeVideoIntent, AppConfig.REQUEST_CODE_PICK_VIDEO_FROM_CAMERA);
        }
    }

    /**
     * Opens a mail composer addressed through a mailto: URI. Failures are swallowed.
     */
    public static void sendEmail(Context context, String address) {

        try {
            Uri uri = Uri.parse("mailto:" + address);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a plain-text mail through ACTION_SEND with recipients, subject and body. An attachment
     * is added only for a non-empty path, as a file: URI, and every failure is swallowed.
     */
    public static void sendEmail(Context context, String[] recipients, String title, String msg, String attachPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            if (attachPath != null && attachPath.length() > 0) {
                File file = new File(attachPath);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Each setter replaces the single shared item. The launchers call them just before starting
     * their screen.
     */
    public static void setCurMemoItem(Post destItem) {
        AppNavigator.curMemoItem = destItem;
    }

    public static void setCurMessageItem(NotificationItem destItem) {
        AppNavigator.curMessageItem = destItem;
    }

    /**
     * Records the action, type, subject and text of an incoming intent, then passes each stream
     * URI to addIntentUri, which appends it to mIntentUris. A null intent leaves every field as it
     * was.
     */
    public static void setIntentUris(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        try {
            mIntentAction = intent.getAction();
            mIntentType = intent.getType();
            mIntentSubject = String.format("%s", intent.getStringExtra(Intent.EXTRA_SUBJECT));
            mIntentText = String.format("%s", "" + intent.getStringExtra(Intent.EXTRA_TEXT));

            // ACTION_SEND carries one stream, ACTION_SEND_MULTIPLE a list of them, and ACTION_VIEW
            // a data URI. Any other action only records the fields above.
            if (Intent.ACTION_SEND.equals(mIntentAction)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        addIntentUri(context, uri);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(mIntentAction)) {
                ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // An exception on any URI stops the loop and keeps the URIs already added. A
                // missing list throws and is swallowed in the same way.
                for (int i = 0; i < uriList.size(); i++) {
                    Uri uri = uriList.get(i);
                    if (uri != null) {
                        addIntentUri(context, uri);
                    }
                }
            } else if (Intent.ACTION_VIEW.equals(mIntentAction)) {
                Uri uri = intent.getData();
                addIntentUri(context, uri);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shares a post. The subject is the title plus the description, the text is the post's
     * permalink, and a cache path built from the image URL becomes the stream candidate. A null
     * post or field throws inside the try, and nothing is shared.
     */
    public static void shareMemo(Context context, Post item, int fileShareType) {
        try {
            String subject = item.mSiteUrlTitle;
            if (!item.mDescription.toLowerCase().equalsIgnoreCase("no siteurl")) {
                subject += "\r\n" + item.mDescription;
            }

            String text = String.format("%s/%s", "https://www.grabboard.example/web/l", item.mEncIdx);
            String sUri = "";
            int shareType = SHARE_TEXT;

            // File grabs share as a link, and memo grabs stay plain text. Every other type looks
            // at its image URL.
            if (item.mContentType.equalsIgnoreCase(AppConfig.FILE_GRAB_TYPE)) {
                shareType = SHARE_LINK;
            } else if (!item.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
                if (item.mOrgImgUrl != null && !item.mOrgImgUrl.isEmpty()) {
                    sUri = item.mOrgImgUrl.replace("http://", "").replace("https://", "").replace("/", "_");
                    sUri = MediaUtils.getOutputMediaDir(context, MediaUtils.MEDIA_PATH_CACHE).getPath() + File.separator + sUri;

                    // 동영상
                    if (MediaUtils.isVideoUrl(item.mOrgImgUrl)) {
                        subject += "\r\n\r\n" + MediaUtils.getVideoPlayerUrl(item.mOrgImgUrl);
                        shareType = SHARE_TEXT;
                    } else if (MediaUtils.isVideoUrl(item.mSiteUrl)) {
                        subject += "\r\n\r\n" + item.mSiteUrl;
                        shareType = SHARE_TEXT;
                    } else {
                        shareType = fileShareType;
                    }
                }
            }

            String label = context.getString(R.string.label_grab_share_title);
            // text is the non-empty permalink, so showShareChooser puts it in EXTRA_TEXT and
            // attaches no stream. A non-empty subject then replaces that text with subject plus
            // permalink.
            showShareChooser(context, label, subject, text, sUri, shareType);
        } catch (Exception e) {
        }
    }

    /**
     * Shares a notification. Items with an image are downloaded into the cache and shared through
     * a FileProvider URI. Mash-up items first try the bind endpoint to share a permalink instead.
     */
    public static void shareMessage(Context context, NotificationItem item, int fileShareType) {
        try {
            String subject = item.mSiteUrlTitle;
            if (!item.mDescription.toLowerCase().equalsIgnoreCase("no siteurl")) {
                subject += "\r\n" + item.mDescription;
            }

            String text = "";
            String sUri = "";
            int shareType = SHARE_TEXT;

            if (!item.mContentType.equalsIgnoreCase(AppConfig.MEMO_GRAB_TYPE)) {
                if (item.mOrgImgUrl != null && !item.mOrgImgUrl.isEmpty()) {
                    // The image download and the bind lookup below go to the network, so they run
                    // on a thread of their own.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // On the new thread Looper.myLooper() is not the main looper, so the
                        // repeated call passes this check and goes on; showShareChooser later
                        // posts the chooser back to the main thread.
                        new Thread(() -> shareMessage(context, item, fileShareType)).start();
                        return;
                    }
                    sUri = item.mOrgImgUrl.replace("http://", "").replace("https://", "").replace("/", "_");
                    sUri = MediaUtils.getOutputMediaDir(context, MediaUtils.MEDIA_PATH_CACHE).getPath() + File.separator + sUri;
                    // The image is fetched into that cache file unless it is there; other apps
                    // read it through the FileProvider.
                    new DownloadApi().getImageFromServer(item.mOrgImgUrl, sUri, null);
                    File file = new File(sUri);
                    // An existing file is shared through a FileProvider content URI. If the file
                    // is missing after the download, sUri becomes empty and only text is shared.
                    sUri = file.exists() ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file).toString() : "";
                    shareType = fileShareType;

                    // bind
                    if (item.mContentType.equalsIgnoreCase(AppConfig.MASH_UP_GRAB_TYPE)) {
                        // Mash-up grabs also ask the bind endpoint for their bound items. For
                        // index 42 the query is "action=list&pidx=42&reftype=2".
                        String query = String.format("action=list&pidx=%s&reftype=2", item.mIdx);
                        String domain = "www.grabboard.example";

                        ArrayList<Post> bindItemList = new ArrayList<>();

                        try {
                            ApiHttpClient httpClient = ApiHttpClient.getInstance();
                            // Any failure is swallowed here, so the plain share further down still
                            // runs with whatever text and sUri hold.
                            String result = httpClient.getDataFromServer("https", 1, domain, 443, "/web/bind/grab/json.do", query, null);
                            if (result != null && !result.isEmpty()) {

                                JSONObject json = new JSONObject(result);
                                // permaLink becomes the share text. A missing key throws to the
                                // catch below, as does a missing field in any bind item, and the
                                // items parsed before it are kept.
                                text = json.getString("permaLink");

                                JSONArray jsonArrayBindList = json.getJSONArray("bindList");

                                int bindListCount = jsonArrayBindList.length();
                                for (int i = 0; i < bindListCount; i++) {
                                    JSONObject grabObject = jsonArrayBindList.getJSONObject(i);

                                    Post bindItem = new Post();
                                    bindItem.mPidx = grabObject.getString("pidx");
                                    bindItem.mIdx = grabObject.getString("idx");
                                    bindItem.mContentType = grabObject.getString("type");
                                    bindItem.mDescription = grabObject.getString("description");
                                    bindItem.mLinkCode = grabObject.getString("linkcode");
                                    bindItem.mOrgImgUrl = grabObject.getString("imgrawHTTPS");

                                    // Page grabs whose image URL is a video also get a player URL.
                                    if (bindItem.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE)) {
                                        if (MediaUtils.isVideoUrl(bindItem.mOrgImgUrl)) {
                                            bindItem.mVideoPlayerUrl = MediaUtils.getVideoPlayerUrl(bindItem.mOrgImgUrl);
                                        }
                                    }
                                    bindItemList.add(bindItem);
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Needs both a permalink and at least one bound item. The first item's
                        // image URL then becomes sUri, but because text is non-empty,
                        // showShareChooser shares the permalink text and attaches no stream. The
                        // return keeps the general share below from running a second time.
                        if (!bindItemList.isEmpty() && !text.isEmpty()) {
                            sUri = bindItemList.get(0).mOrgImgUrl;
                            shareType = SHARE_TEXT;

                            String label = "Share your grab";
                            showShareChooser(context, label, subject, text, sUri, shareType);
                            return;
                        }
                    }
                }
            }

            // Reached for memo grabs, items without an image, types other than mash-up, and
            // mash-ups whose bind lookup gave nothing usable.
            String label = context.getString(R.string.label_grab_share_title);
            showShareChooser(context, label, subject, text, sUri, shareType);
        } catch (Exception e) {
        }
    }

    /**
     * params must hold at least six entries in this order: target index, title, description, URL,
     * URL title and open flag. With fewer entries the array access throws inside the try, and the
     * service is not started.
     */
    public static void startMultiUploadService(Context context, int uploadTarget, ArrayList<String> mediaFilePaths, String[] params) {

        try {
            String idx = params[0];
            String title = params[1];
            String description = params[2];
            String url = params[3];
            String urlTitle = params[4];
            String isOpen = params[5];


            Intent intent = new Intent(context, MultiUploadService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UPLOAD_TARGET", uploadTarget);
            intent.putExtra("UPLOAD_TARGET_IDX", idx);
            intent.putExtra("TITLE", title);
            intent.putExtra("DESCRIPTION", description);
            intent.putExtra("URL", url);
            intent.putExtra("URL_TITLE", urlTitle);
            intent.putExtra("IS_OPEN", isOpen);
            // Every selected file path goes to the service as one string list.
            intent.putStringArrayListExtra("MULTIPLE_FILE_PATH", mediaFilePaths);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same six-entry params contract as startMultiUploadService, plus a single file path and its
     * media type for one upload.
     */
    public static void startUploadService(Context context, int uploadTarget, int mediaType, String mediaFilePath, String[] params) {
        try {
            String idx = params[0];
            String title = params[1];
            String description = params[2];
            String url = params[3];
            String urlTitle = params[4];
            String isOpen = params[5];


            Intent intent = new Intent(context, UploadService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UPLOAD_TARGET", uploadTarget);
            intent.putExtra("UPLOAD_TARGET_IDX", idx);
            intent.putExtra("TITLE", title);
            intent.putExtra("DESCRIPTION", description);
            intent.putExtra("URL", url);
            intent.putExtra("URL_TITLE", urlTitle);
            intent.putExtra("IS_OPEN", isOpen);
            intent.putExtra("MEDIA_TYPE", mediaType);
            intent.putExtra("FILE_PATH", mediaFilePath);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * stopService with an intent that names the service class stops the service whatever extras it
     * was started with. It does nothing when the service is not running.
     */
    public static void stopMultiUploadService(Context context) {
        Intent intent = new Intent(context, MultiUploadService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.stopService(intent);
    }

    public static void stopUploadService(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.stopService(intent);
    }
}
