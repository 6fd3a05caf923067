/*
 * Turns system connectivity and low-battery broadcasts into toasts. It also relays the upload
 * start and finish broadcasts, matched by action ignoring case, to a Handler as empty messages
 * carrying the AppConfig codes. The Handler comes only from setHandler, and the upload branches
 * call it directly, so setHandler has to run before either upload broadcast arrives.
 */
package com.quaronix.wepware.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.Toast;

import com.quaronix.wepware.R;
import com.quaronix.wepware.config.AppConfig;

public class IntentReceiver extends BroadcastReceiver {

	private final String tag = IntentReceiver.class.getSimpleName();
	private Handler handler;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Both extras default to false when absent; if both are true, only the failure toast
			// is shown.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			
			if (noConnectivity) {
				Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
			} else if (isFailover) {
				Toast.makeText(context, context.getString(R.string.msg_network_change), Toast.LENGTH_SHORT ).show();
			}
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			// Low battery uses the long toast duration, unlike the two network messages.
			Toast.makeText(context, context.getString(R.string.msg_battery_low), Toast.LENGTH_LONG).show();
		} else if(intent.getAction().equalsIgnoreCase(AppConfig.BROADCAST_UPLOAD_START)) {
			// Message code for upload start
			handler.sendEmptyMessage(AppConfig.HANDLER_UPLOAD_START);
			
		} else if(intent.getAction().equalsIgnoreCase(AppConfig.BROADCAST_UPLOAD_FINISH)) {
			// Message code for upload finish
			handler.sendEmptyMessage(AppConfig.HANDLER_UPLOAD_FINISH);
		}
	}
		
	public void setHandler(Handler handler) {
		this.handler = handler;
	}	
}
