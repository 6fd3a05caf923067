/*
 * Uploads one file per start command. onStartCommand reads the upload fields and path from the
 * intent, derives the media type from the path, posts an in-progress notification and runs a new
 * UploadTask. The task downloads network images to a cache file before uploading and calls
 * UploadApi in the background. It then posts a success or failure notification, broadcasts the
 * finish action, and 3 seconds later cancels the notification and stops the service if it is still
 * the latest task. onCreate must run first, since it sets the context, API objects and
 * notification manager that the rest uses; the start-up methods and the task all catch and drop
 * exceptions.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quaronix.wepware.MainActivity;
import com.quaronix.wepware.R;
import com.quaronix.wepware.StopUploadActivity;
import com.quaronix.wepware.api.DownloadApi;
import com.quaronix.wepware.api.UploadApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;

public class UploadService extends Service {
	private static final String tag = UploadService.class.getSimpleName();
		
	/**
	 * Task from the most recent start; the delayed step in onPostExecute compares against it to
	 * decide whether to stop the service.
	 */
	private UploadTask uploadTask;

	private int uploadTarget;
	private String uploadTargetIdx;
	private String title;
	private String description;
	private String url;
	private String urlTitle;
	private String isOpen;
	private int mediaType; // Indicates video or image or audio
	private String filePath; // Indicates the path of the local device or the network

	// File to upload; images from the network are cached here first.
	private File outputFile;
	
	private Context context;

	private DownloadApi imageDownloader;
	private UploadApi uploader;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationCompat.Builder secondaryNotificationBuilder;
	
	/**
	 * Same channel setup as MultiUploadService under its own fixed id; the channel's visible name
	 * is reset to the info text on every call.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private String createChannel(String info) {
		String notificationChannelId = "com.quaronix.wepware.notifier2";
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
	private void showNotification(int notificationId, String info, boolean isProgressbar) {
		String notificationChannelId = createChannel(info);
		
		int notificationTime = (int) System.currentTimeMillis();
		
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), notificationChannelId);
		Intent notificationIntent;
		
		// A progress notification opens StopUploadActivity, reusing an existing instance through
		// CLEAR_TOP and SINGLE_TOP, and shows an indeterminate bar; otherwise a tap opens
		// MainActivity.
		if (isProgressbar) {
			notificationIntent = new Intent(context, StopUploadActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationBuilder.setProgress(0, 0, true);
		} else {
			notificationIntent = new Intent(context, MainActivity.class);
		}
		
		PendingIntent notificationIntentPending = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder
				.setContentTitle(info)
				.setTicker(info)
				.setWhen(notificationTime)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(notificationIntentPending);			

		notificationManager.notify(notificationId, notificationBuilder.build());
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			final String inProgress = getString(R.string.msg_info_upload_in_progress);
							
			context = this;
			imageDownloader = new DownloadApi();
			uploader = new UploadApi();			
			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

			// Before O, only the compat builder is prepared here, and onStartCommand fills it in.
			// From O on, a notification without a progress bar is posted at once, and the one from
			// onStartCommand replaces it under the same id.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notificationBuilder = new NotificationCompat.Builder(context);
			} else {
				showNotification(AppConfig.NOTIFICATION_ID_UPLOAD, inProgress, false);
			}			

			// Broadcast
			Intent startIntent = new Intent(AppConfig.BROADCAST_UPLOAD_START);
			// Sent on creation only, so repeated starts of a running service do not announce
			// again.
			sendBroadcast(startIntent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			stopForeground(true);
			
			// Image uploads are left alone. For other types, if the current task is still running,
			// the notification is deleted and the app's own process is killed. That also ends the
			// background upload thread and every other component in that process.
			if(mediaType != MediaUtils.MEDIA_TYPE_IMAGE) {
				if(uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
					CommonUtil.deleteNotification(context, AppConfig.NOTIFICATION_ID_UPLOAD);
					android.os.Process.killProcess(android.os.Process.myPid());
				}			
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		try {
			uploadTarget = intent.getIntExtra("UPLOAD_TARGET", 0);
			uploadTargetIdx = intent.getStringExtra("UPLOAD_TARGET_IDX");
			title = intent.getStringExtra("TITLE");
			description = intent.getStringExtra("DESCRIPTION");
			url = intent.getStringExtra("URL");
			urlTitle = intent.getStringExtra("URL_TITLE");
			isOpen = intent.getStringExtra("IS_OPEN");
			// Defaults to video; a non-empty FILE_PATH overrides this with the type derived from
			// the lowercased path.
			mediaType = intent.getIntExtra("MEDIA_TYPE", MediaUtils.MEDIA_TYPE_VIDEO);
			
			filePath = intent.getStringExtra("FILE_PATH");
			
			if(filePath != null && !filePath.isEmpty()) {
				mediaType = MediaUtils.getMediaType(filePath.toLowerCase());
			}

			String info = null;
			
			// A null FILE_PATH throws here, and the catch below ends the command with no task
			// started.
			if(filePath.startsWith("http") || filePath.startsWith("https")) {
				// Network file: show the address itself
				info = filePath;
			} else {
				// Local files are set here; for network images, doInBackground points the task's
				// copy at a cache file instead.
				outputFile = new File(filePath);
				info = outputFile.getName();
			}
			
			final String inProgress = getString(R.string.msg_info_upload_in_progress);
			// make notification
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notificationBuilder.setContentTitle(inProgress)
						.setContentText(info)
						.setTicker(inProgress)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.mipmap.ic_launcher)
						.setDefaults(Notification.DEFAULT_SOUND);

				// Images get a plain notification; other types open StopUploadActivity on tap and
				// show an indeterminate bar.
				if(mediaType == MediaUtils.MEDIA_TYPE_IMAGE) {
					Intent notificationIntent = new Intent();
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
					notificationBuilder.setContentIntent(pendingIntent);
				} else {
					Intent notificationIntent = new Intent(context, StopUploadActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
					notificationBuilder.setContentIntent(pendingIntent);
					notificationBuilder.setProgress(0, 0, true);										
				}						
			} else {
				// The progress-bar variant is chosen for every type except image, matching the
				// pre-O branch.
				showNotification(AppConfig.NOTIFICATION_ID_UPLOAD, inProgress, mediaType != MediaUtils.MEDIA_TYPE_IMAGE);
			}
			
			// Creates a new task per start; replacing the field makes this the latest task, and
			// its field initializers capture the values just set.
			uploadTask = new UploadTask();
			
			if(uploadTask.getStatus() == AsyncTask.Status.PENDING) {
				// Order matters: these six strings reach UploadApi as the params array in this
				// order.
				String[] params = {uploadTargetIdx, title, description, url, urlTitle, isOpen};
				
				// Run ASyncTask 
				uploadTask.execute(params);				
			}
			
		} catch (Exception e) {
		}
		// The system does not recreate the service if the process dies mid-upload.
		return START_NOT_STICKY;
	}
	
	public class UploadTask extends AsyncTask<String, Integer, Integer> {
		// This start's own file and type, kept from a later start command while the task waits.
		private final int mediaType = UploadService.this.mediaType;
		private final String filePath = UploadService.this.filePath;
		/**
		 * Not final because doInBackground replaces it with the cache file for network images.
		 */
		private File outputFile = UploadService.this.outputFile;

		@RequiresApi(api = Build.VERSION_CODES.O)
		private void showResultNotification(int notificationId, String info, boolean isProgressbar) {
			String notificationChannelId = createChannel(info);
			
			int notificationTime = (int) System.currentTimeMillis();
			
			Notification.Builder resultBuilder = new Notification.Builder(getApplicationContext(), notificationChannelId);
			
			Intent notificationIntent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			
			resultBuilder.setContentTitle(info)
					.setTicker(info)
					.setWhen(notificationTime)
					.setAutoCancel(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentIntent(pendingIntent);
			resultBuilder.setProgress(0, 0, false);
			
			notificationManager.notify(notificationId, resultBuilder.build());
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a background thread; no UI work here
			int responseCode = 0;
			
			try {
				switch (mediaType) {
				case MediaUtils.MEDIA_TYPE_IMAGE:
					// Image caching
					if(filePath.startsWith("http") || filePath.startsWith("https")) {
						outputFile = MediaUtils.getOutputMediaFile(context, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
						
						imageDownloader.getImageFromServer(filePath, outputFile.getAbsolutePath(), null);
					}
					
					responseCode = uploader.uploadFileToWepware(outputFile, params, MediaUtils.MEDIA_TYPE_IMAGE);
					break;
				case MediaUtils.MEDIA_TYPE_VIDEO:
					responseCode = uploader.uploadFileToWepware(outputFile, params, MediaUtils.MEDIA_TYPE_VIDEO);
					break;
				// Any type other than image or video is sent as a generic file.
				default:
					responseCode = uploader.uploadFileToWepware(outputFile, params, MediaUtils.MEDIA_TYPE_FILE);
					break;
				}
			} catch (Exception e) {
			}
			return responseCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread with the result of doInBackground
			try {
				String resultText = null;
				
				// Only a result of exactly 1 counts as success; 0 from a caught exception, or any
				// other code, counts as failure.
				if(result == 1) {
					resultText = getString(R.string.msg_info_upload_succeess);
				} else {
					resultText = getString(R.string.msg_info_upload_failure);
				}
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					Intent notificationIntent = new Intent();
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
					
					// Before O, the shared compat builder is refilled, so the result replaces the
					// in-progress notification under the same id, with the file name as its text.
					notificationBuilder.setContentTitle(resultText)
							.setContentText(outputFile.getName())
							.setTicker(resultText)
							.setWhen(System.currentTimeMillis())

							.setSmallIcon(R.mipmap.ic_launcher)
							.setContentIntent(pendingIntent)
							.setDefaults(Notification.DEFAULT_SOUND);

					if(mediaType != MediaUtils.MEDIA_TYPE_IMAGE) {
						notificationBuilder.setProgress(0, 0, false);	
					}

					notificationManager.notify(AppConfig.NOTIFICATION_ID_UPLOAD, notificationBuilder.build());
				} else {
					showResultNotification(AppConfig.NOTIFICATION_ID_UPLOAD, resultText, mediaType != MediaUtils.MEDIA_TYPE_IMAGE);
				}				

				// Broadcast
				Intent finishIntent = new Intent(AppConfig.BROADCAST_UPLOAD_FINISH);
				// Pairs with the start broadcast from onCreate; IntentReceiver maps it to its
				// finish message code.
				sendBroadcast(finishIntent);
					   
				// Keeps the result visible for 3 seconds before removing it, without holding up
				// the main thread. Only the last start's task stops the service.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					notificationManager.cancel(AppConfig.NOTIFICATION_ID_UPLOAD);
					// If a later start has replaced the field, an earlier task only cancels the
					// notification here and leaves stopping the service to the latest task.
					if (uploadTask == UploadTask.this) stopSelf();
				}, 3000);
				
			} catch (Exception e) {
			}
		}
	}
}
