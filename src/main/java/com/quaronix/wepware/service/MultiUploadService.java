/*
 * Takes a list of file paths plus upload fields from a start intent, shows an in-progress
 * notification, and hands the work to WorkManager. The work is a chain of three UploadWorker
 * requests whose input carries the RESULT values NO, YES and CLEAR. onCreate prepares the
 * notification objects and lists, then broadcasts the upload start action, which IntentReceiver
 * forwards to its Handler. onStartCommand then builds the items, the notification and the work
 * chain. Both methods catch and drop exceptions, so a start with missing extras ends without
 * queuing work.
 */
package com.quaronix.wepware.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quaronix.wepware.R;
import com.quaronix.wepware.UploadWorker;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.MediaItem;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MultiUploadService extends Service {
	private static final String tag = MultiUploadService.class.getSimpleName();
	
    /**
     * Holds one MediaItem per path, each with either an address or a local File.
     */
    private ArrayList<MediaItem> uploadItems;
	private ArrayList<String> filePaths;
	private Context context;	
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	private WorkManager workManager;
	
	/**
	 * Creates or updates the channel under a fixed id and returns that id. The channel is built
	 * with the app name and then renamed to the info text, so its user-visible name follows the
	 * latest message.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private String createChannel(String info) {
		// Differs from the UploadService channel id, so the two services keep separate channels.
		String notificationChannelId = "com.quaronix.wepware.notifier1";
		String channelName = getResources().getString(R.string.app_name);

		NotificationChannel  notificationChannel= new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
		
		notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setName(info);
		
		notificationManager.createNotificationChannel(notificationChannel);
		
		return notificationChannelId;
	}	
	
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void showNotification(int notificationId, String info) {
		String notificationChannelId = createChannel(info);
		
		int notificationTime = (int) System.currentTimeMillis();
		
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), notificationChannelId);

		// Create notification target for notification center
		Intent notificationIntent = new Intent();
		// The content intent wraps an empty Intent; FLAG_IMMUTABLE supplies the mutability flag
		// that Android 12 and later require.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		notificationBuilder.setContentTitle(info)
						.setTicker(info)
						.setWhen(notificationTime)
						.setAutoCancel(true)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setContentIntent(pendingNotificationIntent);			

		notificationManager.notify(notificationId, notificationBuilder.build());
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		workManager = WorkManager.getInstance(this);
		try {
			context = this;
			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(context);

			filePaths = new ArrayList<String>();
			uploadItems = new ArrayList<MediaItem>();

			Intent startIntent = new Intent(AppConfig.BROADCAST_UPLOAD_START);
			// Announces the start as soon as the service is created, before any paths are read.
			sendBroadcast(startIntent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		stopForeground(true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		super.onStartCommand(intent, flags, startid);
		
		try {
			int uploadTarget = intent.getIntExtra("UPLOAD_TARGET", 0);
			String uploadTargetIdx = intent.getStringExtra("UPLOAD_TARGET_IDX");
			String title = intent.getStringExtra("TITLE");
			String description = intent.getStringExtra("DESCRIPTION");
			String url = intent.getStringExtra("URL");
			String urlTitle = intent.getStringExtra("URL_TITLE");
			String isOpen = intent.getStringExtra("IS_OPEN");
			
			// Replaces the empty list created in onCreate with the paths from this start.
			filePaths = intent.getStringArrayListExtra("MULTIPLE_FILE_PATH");
			int fileCount = filePaths.size();
			
			if(filePaths != null && !filePaths.isEmpty()) {
				for (String filePath : filePaths) {
					MediaItem item = new MediaItem();
					
					item.mMediaType = MediaUtils.getMediaType(filePath.toLowerCase());
					
					// http and https paths are kept as addresses; anything else is a local file.
					if(filePath.startsWith("http") || filePath.startsWith("https")) {
						item.mImageUrl = filePath;
					} else {
						item.mFile = new File(filePath);
					}
					
					// Items accumulate across start commands, since the list is only created in
					// onCreate.
					uploadItems.add(item);
				}				
			}

			String inProgress = getString(R.string.msg_info_upload_in_progress);
			// make notification
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notificationBuilder.setContentTitle(inProgress)
						.setTicker(title)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.mipmap.ic_launcher)
						.setDefaults(Notification.DEFAULT_SOUND);

				Intent notificationIntent = new Intent();
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				notificationBuilder.setContentIntent(pendingIntent);				

				startForeground(AppConfig.NOTIFICATION_ID_UPLOAD, notificationBuilder.build());
			} else {
				showNotification(AppConfig.NOTIFICATION_ID_UPLOAD, inProgress);
			}
			
			// run upload
			Data.Builder builderUpload = new Data.Builder();
			builderUpload.putString("RESULT", "NO");
			builderUpload.putString("1", uploadTargetIdx);
			builderUpload.putString("2", title);
			builderUpload.putString("3", description);
			builderUpload.putString("4", url);
			builderUpload.putString("5", urlTitle);
			builderUpload.putString("6", isOpen);

			// Data stores string arrays rather than lists, hence the copy; for example, two paths
			// become a two-element array under key 7.
			String[] files = new String[filePaths.size()];
			for (int i = 0; i < filePaths.size(); i++) {
				files[i] = filePaths.get(i);
			}

			builderUpload.putStringArray("7", files);
			Data inputUpload = builderUpload.build();
			
			Data.Builder builderUploadYes = new Data.Builder();
			builderUploadYes.putString("RESULT", "YES");
			Data inputUploadYes = builderUploadYes.build();			
			
			Data.Builder builderClear = new Data.Builder();
			builderClear.putString("RESULT", "CLEAR");
			Data inputUploadClear = builderClear.build();

			OneTimeWorkRequest workUpload = new OneTimeWorkRequest.Builder(UploadWorker.class)
					.setInputData(inputUpload)
					.build();

			OneTimeWorkRequest workUploadYes = new OneTimeWorkRequest.Builder(UploadWorker.class)
					.setInitialDelay(3, TimeUnit.SECONDS)
					.setInputData(inputUploadYes)
					.build();

			OneTimeWorkRequest workUploadClear = new OneTimeWorkRequest.Builder(UploadWorker.class)
					.setInputData(inputUploadClear)
					.setInitialDelay(3, TimeUnit.SECONDS)
					.build();

			// Each request in the chain starts only after the one before it succeeds, and the YES
			// and CLEAR steps each also carry a 3 second initial delay. If one step fails, the
			// steps after it do not run.
			workManager.beginWith(workUpload).then(workUploadYes).then(workUploadClear).enqueue();

		} catch (Exception e) {
		}
		// START_STICKY lets the system recreate the service after its process is killed, possibly
		// calling this method with a null intent.
		return START_STICKY;
	}
}
