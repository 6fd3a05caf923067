/*
 * Dismisses the delete confirmation dialog when its cancel button is tapped, so no delete message
 * is posted.
 */
package com.quaronix.wepware.adapter;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	private final PopupMenuClickListener listener;
	CancelClickListener(PopupMenuClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
