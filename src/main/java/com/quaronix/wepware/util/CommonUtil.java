/*
 * Gathers static Android helpers for the app. They cover storage space and cache cleanup under the
 * media output root, localized titles for screen indexes, input checks by regular expression,
 * notifications, the soft keyboard, running-task checks and a web view dialog. The four
 * relative-time labels are the only mutable shared state. clearCache picks between removeAllFiles
 * and removeCacheFiles by free space. Many methods catch every exception and fall back to null,
 * false or zero. The cache removal and list-sizing helpers let exceptions through.
 */
package com.quaronix.wepware.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * These labels stay null until loadDateTimeAgoStr runs with a context.
     */
    public static String mOneHourAgoStr = null;
    public static String mMinutesAgoStr = null;
    public static String mOneMinuteAgoStr = null;
    public static String mHoursAgoStr = null;

    public static final int DEVICE_ORIENTATION_PORTRAIT = 10;
    public static final int DEVICE_ORIENTATION_REVERSE_PORTRAIT = 11;

    public static final int DEVICE_ORIENTATION_LANDSCAPE = 12;
    public static final int DEVICE_ORIENTATION_REVERSE_LANDSCAPE = 13;

    public static final String DEVICE_INFO;
    static {
        // Built once when the class loads. It starts with "&" so it can be appended after an
        // existing query string. Model and manufacturer are URL-encoded with the platform default
        // charset, since they may contain spaces or other reserved characters.
        DEVICE_INFO = String.format("&apk_ver=%s&sdk_int=%s&device_model=%s&manufacturer=%s", AppConfig.APP_VER, Build.VERSION.SDK_INT, URLEncoder.encode(Build.MODEL), URLEncoder.encode(Build.MANUFACTURER));
    }

    /**
     * Returns the free space of the volume that holds the media output root, divided by
     * AppConfig.ONE_GIGA_BYTE. It returns 0 when that directory is missing or any step throws.
     */
    public static float getFreeSpaceInfo() {
        float freeSpace = 0.0f;
        try {
            File fileRoot = new File(MediaUtils.getOutputRootDir());
            if (fileRoot.exists() && fileRoot.isDirectory()) {
                long freeSpaceLong = fileRoot.getFreeSpace(); // bytes
                freeSpace = freeSpaceLong / AppConfig.ONE_GIGA_BYTE; // gigabytes
            }
        } catch (Exception e) {
        }

        return freeSpace;
    }

    /**
     * Same as getFreeSpaceInfo, but for the volume's total size.
     */
    public static float getTotalSpaceInfo() {
        float totalSpace = 0.0f;
        try {
            File fileRoot = new File(MediaUtils.getOutputRootDir());
            if (fileRoot.exists() && fileRoot.isDirectory()) {
                long totalSpaceLong = fileRoot.getTotalSpace(); // bytes
                totalSpace = totalSpaceLong / AppConfig.ONE_GIGA_BYTE; // gigabytes
            }
        } catch (Exception e) {
        }

        return totalSpace;
    }

    /**
     * An unknown index yields a text such as "invalid fragmentIdx: 7" rather than null. Null comes
     * back only when getString throws, for example on a null context.
     */
    public static String getFragmentName(Context context, int fragmentIdx) {
        String fragmentName = null;
        try {
            switch (fragmentIdx) {
                case AppConfig.FRAGMENT_MY_GRABS_IDX:
                    fragmentName = context.getString(R.string.title_my_grabs);
                    break;
                case AppConfig.FRAGMENT_FRIEND_GRABS_IDX:
                    fragmentName = context.getString(R.string.title_friends_grabs);
                    break;
                case AppConfig.FRAGMENT_GROUP_MESSAGES_IDX:
                    fragmentName = context.getString(R.string.title_groups);
                    break;
                case AppConfig.FRAGMENT_USER_MESSAGES_IDX:
                    fragmentName = context.getString(R.string.title_messages);
                    break;
                case AppConfig.FRAGMENT_MY_PAGE_IDX:
                    fragmentName = context.getString(R.string.title_my_page);
                    break;
                default:
                    fragmentName = String.format("invalid fragmentIdx: %s", fragmentIdx);
                    break;
            }
        } catch (Exception e) {
        }

        return fragmentName;
    }

    /**
     * Both community group list indexes share the groups title.
     */
    public static String getContentName(Context context, int contentIdx) {
        String contentName = null;
        try {
            switch (contentIdx) {
                case AppConfig.CONTENT_MY_GRABS_IDX:
                    contentName = context.getString(R.string.title_my_grabs);
                    break;
                case AppConfig.CONTENT_FRIEND_GRABS_IDX:
                    contentName = context.getString(R.string.title_friends_grabs);
                    break;
                case AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX:
                    contentName = context.getString(R.string.title_subscription_feed);
                    break;
                case AppConfig.CONTENT_EXPLORE_IDX:
                    contentName = context.getString(R.string.title_explore);
                    break;
                case AppConfig.CONTENT_MY_PAGE_IDX:
                    contentName = context.getString(R.string.title_my_page);
                    break;
                case AppConfig.CONTENT_COMMUNITY_OPEN_GROUP_LIST_IDX:
                case AppConfig.CONTENT_COMMUNITY_USER_GROUP_LIST_IDX:
                    contentName = context.getString(R.string.title_groups);
                    break;
                case AppConfig.CONTENT_COMMUNITY_GROUP_MESSAGE_LIST_IDX:
                    contentName = context.getString(R.string.title_group_messages);
                    break;
                case AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_LIST_IDX:
                    contentName = context.getString(R.string.title_messages);
                    break;
                case AppConfig.CONTENT_COMMUNITY_USER_MESSAGE_HISTORY_LIST_IDX:
                    contentName = context.getString(R.string.title_messages_history);
                    break;
                case AppConfig.CONTENT_COMMUNITY_PEOPLE_LIST_IDX:
                    contentName = context.getString(R.string.title_people);
                    break;
                default:
                    contentName = String.format("invalid contentIdx: %s", contentIdx);
                    break;
            }
        } catch (Exception e) {
        }

        return contentName;
    }

    public static boolean isValidPassword(String password) {
        boolean retVal = false;
        try {
            // Needs at least one ASCII letter, plus either one listed symbol or one digit, within
            // 4 to 30 characters that are not line breaks. "abc1" passes; "abcd" fails for lack of
            // a digit or symbol; null throws and returns false.
            retVal = password.matches("^(?=.*[a-zA-Z]+)(?=.*[!@#$%^*+=-]|.*[0-9]+).{4,30}$");
        } catch (Exception e) {
        }

        return retVal;
    }

    public static boolean isMatch(String text, String pattern) {
        boolean retVal = false;
        try {
            // The pattern is searched anywhere in the text; anchor it with "^" to match the start.
            // A bare initial consonant (ㄱ ... ㅎ) also matches each syllable that begins with it.
            String initials = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
            StringBuilder expression = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                int i = initials.indexOf(c);
                // Other characters are appended raw, so regex metacharacters keep their meaning,
                // and a malformed pattern throws and returns false. Each initial owns 588
                // consecutive syllables from U+AC00 (21 vowels times 28 finals). So ㄴ, at index 2,
                // matches itself or U+B098 through U+B2E3, that is 나 through 닣.
                expression.append(i < 0 ? String.valueOf(c) : String.format("[%c%c-%c]", c, (char) (0xAC00 + i * 588), (char) (0xAC00 + i * 588 + 587)));
            }
            retVal = Pattern.compile(expression.toString()).matcher(text).find();
        } catch (Exception e) {
        }

        return retVal;
    }

    public static boolean isValidCharacters(String inStr) {
        boolean retVal = false;
        try {
            // The star lets an empty string pass; null throws and returns false.
            retVal = inStr.matches("^[a-zA-Z0-9-_.]*$");
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * True when the permission is granted; otherwise asks the user for it, and the answer comes to
     * the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 is used for every permission, so the result callback has to tell requests
        // apart by the permission names it receives.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static String toLocalDateTime(long utcTime) {
        // Subtracts a fixed nine hours before formatting, and SimpleDateFormat then applies the
        // device's default time zone. The pattern gives a 12-hour clock with an AM/PM marker in
        // the default locale.
        long timeOffset = 1000L * 60L * 60L * 9L; // 9 hours
        long localTime = utcTime - timeOffset;
        String dateTime = null;
        try {
            dateTime = new SimpleDateFormat("yyyy.MM.dd hh:mm a", Locale.getDefault()).format(new Date(localTime));
        } catch (Exception e) {
        }

        return dateTime;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return null;
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static void deleteNotification(Context context, int id) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
        }
    }

    public static void sendNotification(Context context, String contentTitle, String contentText, Intent intent) {
        try {
            Random random = new Random();
            // One random id below 10,000,000 serves as both the PendingIntent request code and the
            // notification id. Separate calls therefore show separate notifications and do not
            // share a PendingIntent unless the ids collide.
            int id = random.nextInt(10000000);
            // From API 31 a PendingIntent must say whether it is mutable, and from API 26 a
            // notification shows only on a channel (the app's one, as UploadWorker names it).
            PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists changes nothing beyond its name and
                // importance rules, so this runs on every call.
                notificationManager.createNotificationChannel(new NotificationChannel("com.quaronix.wepware.notifier1",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.quaronix.wepware.notifier1");

            String tickerText = contentText;
            long when = System.currentTimeMillis();
            builder.setContentTitle(contentTitle).setContentText(contentText).setTicker(tickerText).setWhen(when);
            // With FLAG_ONE_SHOT and auto-cancel, one tap fires the intent once and removes the
            // notification.
            builder.setSmallIcon(R.mipmap.ic_launcher).setDefaults(Notification.DEFAULT_SOUND).setOnlyAlertOnce(true).setAutoCancel(true).setContentIntent(pIntent);

            notificationManager.notify(id, builder.build());
        } catch (Exception e) {
        }
    }

    public static void toggleSoftKeyboard(Context context, View view, boolean isShow) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            if (isShow) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                // Hiding needs the view's window token, so a null view skips it; showing passes
                // the view straight to the input manager.
                if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isClassRunning(Context context, String className) {
        boolean retVal = false;
        try {
            // The class name is appended to the package name with no separator, so it has to start
            // with a dot, as in ".MainActivity". The match ignores case and looks only at each
            // task's base activity.
            String fullClassName = context.getPackageName() + className;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningTaskInfo curTaskInfo : activityManager.getRunningTasks(1000)) {
                if (curTaskInfo.baseActivity.getClassName().equalsIgnoreCase(fullClassName)) {
                    retVal = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * True when any listed task's base activity has this app's package name, ignoring case.
     */
    public static boolean isPackageRunning(Context context) {
        boolean retVal = false;
        try {
            String packageName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningTaskInfo curTaskInfo : activityManager.getRunningTasks(1000)) {
                if (curTaskInfo.baseActivity.getPackageName().equalsIgnoreCase(packageName)) {
                    retVal = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Sizes a list view to show every row at once. Each row is built and measured at most 500 dp
     * wide with unbounded height. Then row heights, the dividers between rows and the vertical
     * padding are summed, plus 500 px. Three 100 px rows, 2 px dividers and 10 px top and bottom
     * padding give 300 + 4 + 20 + 500 = 824. Returns false only when there is no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        boolean retVal = false;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                float px = 500 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Get padding
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

            // Set list height.
            totalPadding += 500;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();

            retVal = true;
        }

        return retVal;
    }

    /**
     * At or below AppConfig.MIN_SPACE free, the whole cache directory goes. Otherwise only files
     * older than AppConfig.CACHE_EXPIRED are removed, all measured against one timestamp taken
     * here.
     */
    public static void clearCache(Context context) throws Exception {
        File rootOutputMediaDir = MediaUtils.getOutputMediaDir(context, MediaUtils.MEDIA_PATH_CACHE);

        float freeSpace = getFreeSpaceInfo();
        if (freeSpace <= AppConfig.MIN_SPACE) {
            removeAllFiles(rootOutputMediaDir);
        } else {
            long currentTime = System.currentTimeMillis();

            removeCacheFiles(rootOutputMediaDir, currentTime);
        }
    }

    public static void clearCacheAll(Context context) throws Exception {
        removeAllFiles(MediaUtils.getOutputMediaDir(context, MediaUtils.MEDIA_PATH_CACHE));
    }

    /**
     * Recurses into subdirectories but deletes only files whose age since last modification
     * reaches the limit. Directories stay, even when emptied.
     */
    public static void removeCacheFiles(File fileDir, long currentTime) {
        for (File curFile : fileDir.listFiles()) {
            if (curFile.isDirectory()) {
                removeCacheFiles(curFile, currentTime);
            } else {
                long fileCreated = curFile.lastModified();
                long timeLength = currentTime - fileCreated;
                if (timeLength >= AppConfig.CACHE_EXPIRED) { // 3 days
                    curFile.delete();
                }
            }
        }
    }

    /**
     * Empties the tree depth first, so the final delete of each directory can remove it, since a
     * directory is deleted only when empty. The cache directory itself therefore goes as well.
     */
    public static void removeAllFiles(File fileDir) {
        for(File curFile : fileDir.listFiles()) {
            if (curFile.isDirectory()) {
                removeAllFiles(curFile);
            } else {
                curFile.delete();
            }
        }

        fileDir.delete();
    }

    /**
     * Returns null for null, empty or "selfview.do" input. Otherwise it decodes three times, once
     * plus revCount, so "%252541" becomes "%2541", then "%41", then "A". If a later pass throws on
     * malformed input, the last good result is returned; if the first pass throws, null.
     */
    public static String getDecodedUrl(String input) {
        String decodedUrl = null;
        final int revCount = 2;
        try {
            if (input != null && input.isEmpty() == false) {
                if (input.contains("selfview.do")) {
                    return null;
                }
                decodedUrl = URLDecoder.decode(input);
                for (int idx = 0; idx < revCount; ++idx) {
                    decodedUrl = URLDecoder.decode(decodedUrl);
                }
            }
        } catch (Exception e) {
        }

        return decodedUrl;
    }

    public static String detectUrlInText(String text) {
        String url = null;
        try {
            if (text != null && text.isEmpty() == false) {
                String patternStr = AppConfig.URL_REG_EXP;
                String[] strArr = text.split("\\s");
                for (String curStr : strArr) {
                    String candidate = curStr.replaceAll(patternStr, "$0");
                    if (candidate.startsWith("http://") || candidate.startsWith("https://")) {
                        url = candidate;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return url;
    }

    public static void loadDateTimeAgoStr(Context context) {
        try {
            mHoursAgoStr = context.getString(R.string.label_time_hours_ago);
            mOneHourAgoStr = context.getString(R.string.label_time_one_hour_ago);
            mMinutesAgoStr = context.getString(R.string.label_time_minutes_ago);
            mOneMinuteAgoStr = context.getString(R.string.label_time_one_minute_ago);
        } catch (Exception e) {
        }
    }

    public static boolean isCurLanguageKorean(Context context) {
        final String koreanCode = "ko";
        // Reads the process default locale, not the context's configuration.
        String curLangCode = Locale.getDefault().getLanguage();

        return curLangCode.equalsIgnoreCase(koreanCode);
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns null when there is none or enumeration throws.
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaceList = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceList.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceList.nextElement();
                Enumeration<InetAddress> inetAddressList = networkInterface.getInetAddresses();
                while (inetAddressList.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressList.nextElement();
                    if (inetAddress.isLoopbackAddress()) continue;

                    return inetAddress.getHostAddress();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Builds but does not show a non-cancelable dialog that holds a web view already loading the
     * URL. The caller has to show it. Null comes back when the activity is finishing or any step
     * throws.
     */
    public static AlertDialog createWebViewDialog(Activity posActivity, String title, String url) {
        AlertDialog retDialog = null;
        try {
            LayoutInflater inflater = (LayoutInflater) posActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_web_view, null);
            WebView webView = (WebView) viewGroup.findViewById(R.id.web_view);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading (WebView v, String url) {
                    try {
                        v.loadUrl(url);
                    } catch (Exception e) {
                    }

                    return true;
                }
            });

            if (posActivity.isFinishing() == false) {
                webView.loadUrl(url);

                // Create the view.
                AlertDialog.Builder builder = new AlertDialog.Builder(posActivity);
                builder.setCancelable(false).setTitle(title).setView(viewGroup);
                retDialog = builder.create();
            }
        } catch (Exception e) {
        }

        return retDialog;
    }
}
