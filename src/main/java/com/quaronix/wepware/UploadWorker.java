/*
 * Runs as a WorkManager job in one of three modes chosen by the "RESULT" input. "YES" posts a
 * summary notification of the failed and succeeded counts, "CLEAR" cancels the app's
 * notifications, and any other value uploads a batch. In the upload mode, doWork reads six text
 * settings and a path array from the input and turns each path into a MediaItem. It then hands
 * them to the inner UploadTask, which uploads them one at a time, updates the counters and posts a
 * notification for each file. The counters are static, so they outlive a worker instance: a later
 * "YES" run reports what an earlier upload run counted and then zeroes them.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quaronix.wepware.api.DownloadApi;
import com.quaronix.wepware.api.UploadApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.MediaItem;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class UploadWorker extends Worker {

    private static final String TAG = "UploadWorker";
    /**
     * Shared by every instance of this worker. Each upload run zeroes them at its start,
     * UploadTask increments them per item, the notification titles read them, and NotificationGood
     * zeroes them again after building its summary.
     */
    static int totalCount, processedCount, successCount, failCount;
    /**
     * Kept for UploadTask, which needs it to create cache files and to send the end-of-batch
     * broadcast.
     */
    private Context context;
    private DownloadApi imageDownloader;
    /**
     * Both lists are recreated at the start of every doWork. The raw paths come from input key
     * "7", and mediaItems holds one item per path in the same order.
     */
    private ArrayList<String> mediaPaths;
    private ArrayList<MediaItem> mediaItems;
    private UploadApi fileUploader;
    private NotificationManager notificationManager;
    /**
     * Used only below Android O; newer versions build a platform notification in
     * showProgressNotification instead.
     */
    private NotificationCompat.Builder notificationBuilder;
    private UploadTask uploadTask;
    /**
     * Filled by setConf from input keys "1" to "6" and passed, as one array in this order, to
     * every upload call in the batch.
     */
    private String uploadTargetIdx, title, description, url, urlTitle, isOpen;

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showProgressNotification(int nId, String msg, int progress, int max) {
        Context appContext = getApplicationContext();

        String CHANNEL_ID = createNotificationChannel(msg);
        int notifyTime = (int) System.currentTimeMillis();

        Notification.Builder builder =
                new Notification.Builder(getApplicationContext(), CHANNEL_ID);

        Intent activityIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                activityIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle(msg)
                .setTicker(msg)
                .setWhen(notifyTime)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);

        if (max != progress)
            builder.setProgress(max, progress, true);

        notificationManager.notify(nId, builder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(String msg) {

        String NOTIFY_CHANNEL_KEY = "com.quaronix.wepware.notifier1";

        String appName = getApplicationContext().getResources().getString(R.string.app_name);

        NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_KEY,
                appName, NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.setName(msg);
        notificationManager.createNotificationChannel(channel);
        return NOTIFY_CHANNEL_KEY;
    }

    /**
     * Handles the "CLEAR" mode by cancelling every notification this app has posted, upload
     * results included.
     */
    public Result NotificationClear() {
        Context appContext = getApplicationContext();

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE); // 통지의 매니저생성

        notificationManager.cancelAll();

        return Result.success();
    }

    @SuppressLint("DefaultLocale")
    public Result NotificationGood() {
        Context appContext = getApplicationContext();

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE); // 통지의 매니저생성

        notificationBuilder = new NotificationCompat.Builder(appContext);

        //알림창 설정
        String notificationTitle = String.format("%s %s %d , %s %d",
                appContext.getString(R.string.msg_info_upload_result),
                appContext.getString(R.string.msg_info_upload_fail), failCount,
                appContext.getString(R.string.msg_info_upload_succeed), successCount);

        // The reset comes after the title is formatted, so the summary shows the old counts while
        // the next run starts from zero.
        totalCount = processedCount = successCount = failCount = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 오레오 버전 미만일 때 기존처럼 동작
            notificationBuilder.setContentTitle(notificationTitle)
                    .setTicker(notificationTitle)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND);
            Intent activityIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                    activityIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setProgress(mediaItems.size() - 1, mediaItems.size() - 1, true);

            notificationManager.notify(AppConfig.NOTIFICATION_ID_UPLOAD, notificationBuilder.build());
        } else { // 오레오 버전 이상에서는 createNotificationChannel() 메서드를 사용함
            showProgressNotification(AppConfig.NOTIFICATION_ID_UPLOAD, notificationTitle, mediaItems.size(), mediaItems.size());
        }

        return Result.success();
    }

    /**
     * Posts the outcome of one item under the shared upload notification id, so each result
     * replaces the one before it instead of stacking. The number in parentheses is the running
     * count after this item, because the caller increments first; the third success shows (3).
     */
    public void NotificationOneResult(String fileName, boolean result) {
        Context appContext = getApplicationContext();

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE); // 통지의 매니저생성

        notificationBuilder = new NotificationCompat.Builder(appContext);

        //알림창 설정
        String notificationTitle;
        if (result)
            notificationTitle = appContext.getString(R.string.msg_info_upload_succeess) + String.format(Locale.getDefault(), " %s (%d)", fileName, successCount);
        else
            notificationTitle = appContext.getString(R.string.msg_info_upload_failure) + String.format(Locale.getDefault(), " %s (%d)", fileName, failCount);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 오레오 버전 미만일 때 기존처럼 동작
            notificationBuilder.setContentTitle(notificationTitle)
                    .setContentText(fileName)
                    .setTicker(notificationTitle)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND);
            Intent activityIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                    activityIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setProgress(mediaItems.size() - 1, mediaItems.size() - 1, true);

            notificationManager.notify(AppConfig.NOTIFICATION_ID_UPLOAD, notificationBuilder.build());
        } else { // 오레오 버전 이상에서는 createNotificationChannel() 메서드를 사용함
            showProgressNotification(AppConfig.NOTIFICATION_ID_UPLOAD, notificationTitle, mediaItems.size(), mediaItems.size());
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        mediaPaths = new ArrayList<>();
        mediaItems = new ArrayList<>();

        String result = getInputData().getString("RESULT");
        if (result.compareTo("YES") == 0) {
            NotificationGood();
        } else if (result.compareTo("CLEAR") == 0) {
            NotificationClear();

        } else {
            // Zeroed here so that a new batch does not add to the counts of an earlier one.
            totalCount = processedCount = successCount = failCount = 0;

            String[] params;
            // Keys "1" to "6" map in order to upload target idx, title, description, url, url title
            // and is-open, as MultiUploadService puts them.
            setConf(getInputData().getString("1"), getInputData().getString("2"), getInputData().getString("3"),
                    getInputData().getString("4"), getInputData().getString("5"), getInputData().getString("6"));

            mediaPaths.clear();
            params = getInputData().getStringArray("7");
            for (String path : params)
                mediaPaths.add(path);

            mediaItems.clear();

            // totalCount is the number of input paths, so it matches the number of items
            // UploadTask will try.
            totalCount = mediaPaths.size();

            if (mediaPaths != null && !mediaPaths.isEmpty()) {
                for (String path : mediaPaths) {
                    MediaItem item = new MediaItem();
                    // The media type chosen here picks the upload branch in UploadTask; an item
                    // whose type matches no branch is counted as failed.
                    item.mMediaType = MediaUtils.getMediaType(path.toLowerCase());
                    // http and https paths are kept as remote URLs; any other string is a local
                    // file path.
                    if (path.startsWith("http") || path.startsWith("https")) {
                        item.mImageUrl = path;
                    } else {
                        item.mFile = new File(path);
                    }
                    mediaItems.add(item);
                }
            }

            // The task and both API helpers are created fresh for each upload run.
            uploadTask = new UploadTask();
            imageDownloader = new DownloadApi();
            fileUploader = new UploadApi();

            String[] uploadParams = {uploadTargetIdx, title, description, url, urlTitle, isOpen};
            uploadTask.uploadFiles(uploadParams);
        }

        return Result.success();
    }

    public void setConf(String uploadTargetIdx, String title, String description, String url, String urlTitle, String isOpen) {
        this.uploadTargetIdx = uploadTargetIdx;
        this.title = title;
        this.description = description;
        this.url = url;
        this.urlTitle = urlTitle;
        this.isOpen = isOpen;
    }

    /**
     * Works through mediaItems in list order on the caller's thread, using the outer worker's
     * counters, API helpers and context. rotatedFile and the two bitmaps are reused across items,
     * each overwritten by the next rotated image.
     */
    public class UploadTask {
        private final String TAG = "InsideUploadTask";
        private File rotatedFile;
        private Bitmap rotatedBitmap, sourceBitmap;

        public UploadTask() {
        }

        /**
         * captureInfo is the six-entry settings array and is passed unchanged with every file. The
         * return value is the number of items in the batch, not the number uploaded.
         */
        protected Integer uploadFiles(String... captureInfo) {
            try {
                int result = 0;

                for (MediaItem item : mediaItems) {
                    // An item that is not uploaded counts as a failure
                    result = 0;
                    // An item that throws counts as a failure too, and the batch goes on with the
                    // next item. A remote video has no local file, so it is not uploaded and fails.
                    try {
                        switch (item.mMediaType) {
                            case MediaUtils.MEDIA_TYPE_IMAGE:
                                // A remote image is first downloaded into a new cache file, which
                                // then stands in for a local file in the steps below.
                                if (item.mImageUrl != null && (item.mImageUrl.startsWith("http") ||
                                        item.mImageUrl.startsWith("https"))) {
                                    item.mFile = MediaUtils.getOutputMediaFile(context,
                                            MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
                                    imageDownloader.getImageFromServer(item.mImageUrl,
                                            item.mFile.getAbsolutePath(), null);
                                }

                                // If the file is missing, result stays 0 and the item is counted
                                // as failed.
                                if (item.mFile.exists() && item.mFile.isFile()) {
                                    // When the image is rotated, a rotated copy is written to a
                                    // second cache file and that copy is uploaded; the downloaded
                                    // or local file itself is left unchanged.
                                    float degrees = MediaUtils.getImageRotationDegrees(item.mFile);
                                    if (degrees != 0) {
                                        rotatedFile = MediaUtils.getOutputMediaFile(context,
                                                MediaUtils.MEDIA_TYPE_IMAGE,
                                                MediaUtils.MEDIA_PATH_CACHE);

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        // The sample size is bounded by the display size kept in
                                        // AppConfig.
                                        options = MediaUtils.getBitmapOptOptimized(options, AppConfig.mDisplayWidth,
                                                AppConfig.mDisplayHeight);

                                        // The value left in inSampleSize is used as an exponent of
                                        // two. A value of 2 becomes 4, so the bitmap is decoded at
                                        // a quarter of its width and height, and 0 becomes 1,
                                        // which keeps full size.
                                        options.inSampleSize = (int) Math.pow(2, options.inSampleSize);

                                        sourceBitmap = BitmapFactory.decodeFile(item.mFile.getAbsolutePath(),
                                                options);
                                        rotatedBitmap = MediaUtils.rotateImage(sourceBitmap, degrees);
                                        MediaUtils.saveBitmap(rotatedBitmap, rotatedFile);

                                        // The last argument differs by kind: 0 for images, 1 for
                                        // video and 4 for other files. A return of 1 counts as
                                        // success.
                                        result = fileUploader.uploadFileToWepware(rotatedFile,
                                                captureInfo, 0);
                                    } else {
                                        result = fileUploader.uploadFileToWepware(item.mFile,
                                                captureInfo, 0);
                                    }
                                }

                                break;
                            case MediaUtils.MEDIA_TYPE_VIDEO:
                                result = fileUploader.uploadFileToWepware(item.mFile,
                                        captureInfo, 1);

                                break;
                            case MediaUtils.MEDIA_TYPE_FILE:
                                result = fileUploader.uploadFileToWepware(item.mFile,
                                        captureInfo, 4);

                                break;
                        }
                    } catch (Exception e) {
                    }

                    // Counts every item tried, whether it succeeded, failed or threw.
                    processedCount += 1;

                    // A remote item that was not downloaded has no file, so its address names it.
                    String name = item.mFile != null ? item.mFile.getName() : item.mImageUrl;
                    if (result == 1) {
                        successCount++;
                        NotificationOneResult(name, true);
                    } else {
                        failCount++;
                        NotificationOneResult(name, false);
                    }
                }

                // Sent when the loop finishes; an exception outside the items' uploads, such as a
                // notification error, skips it, and the counts up to that item remain.
                context.sendBroadcast(new Intent(AppConfig.BROADCAST_UPLOAD_FINISH));
            } catch (Exception e) {
            }

            // Also reached after an exception outside the per-item try, so the size is returned
            // even when the batch stopped early.
            return mediaItems.size();
        }
    }
}
