/*
 * Handles taps inside a row's MessagePopup for a single item: share goes through AppNavigator,
 * regrab and a confirmed delete post to the adapter's handler, and report calls
 * AppNavigator.goToReport. Delete first shows a confirmation AlertDialog whose OK and Cancel
 * listeners hold this object and read adapter and item from it.
 */
package com.quaronix.wepware.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.quaronix.wepware.AppNavigator;
import com.quaronix.wepware.R;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.popup.MessagePopup;

class PopupMenuClickListener implements View.OnClickListener {
	final CommunityMsgListAdapter adapter;
	final MessagePopup popup;
	final NotificationItem item;

	PopupMenuClickListener(CommunityMsgListAdapter adapter, MessagePopup popup, NotificationItem item) {
		this.adapter = adapter;
		this.popup = popup;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (v == popup.mBtnMemoShare) {
			AppNavigator.shareMessage(adapter.context, item, AppNavigator.SHARE_IMAGE);
		} else if (v == popup.mBtnMemoRegrab) {
			adapter.sendRegrab(item);
		}
		else if (v == popup.mBtnMemoDelete) {
			new AlertDialog.Builder(adapter.context)
				.setMessage(adapter.context.getString(R.string.msg_info_confirm_file_deletion))
				.setCancelable(true)
				.setPositiveButton(adapter.context.getString(R.string.label_dialog_ok), new ConfirmDeleteListener(this))
				.setNegativeButton(adapter.context.getString(R.string.label_dialog_cancel), new CancelClickListener(this))
				.create()
				.show();
		}
		else if (v == popup.mBtnMemoReport) {
			AppNavigator.goToReport(adapter.context, item.mIdx, 1);
		}
		// The popup closes after every tap, delete included, so only the dialog stays on screen
		// while the user confirms.
		popup.dismiss();
	}
}
