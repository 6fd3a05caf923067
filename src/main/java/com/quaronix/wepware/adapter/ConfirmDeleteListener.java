package com.quaronix.wepware.adapter;

import android.content.DialogInterface;

/**
 * After OK, the item is handed to sendDeleteMessage, which posts HANDLER_DELETE_MESSAGE to the
 * adapter's handler.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	private final PopupMenuClickListener listener;
	ConfirmDeleteListener(PopupMenuClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		listener.adapter.sendDeleteMessage(listener.item);
	}
}
