/*
 * Builds the message action menu from the popup_message layout inside the inherited window. The
 * constructor flags decide button visibility once. setOnClickListener then gives one listener to
 * all four buttons.
 */
package com.quaronix.wepware.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.R;

/**
 * Message action menu; isOwner shows delete, non-owners see regrab, and report appears only for
 * non-owners when isContentMessage is true.
 */
public class MessagePopup extends BasePopup {
	private final String tag = "PopupMessage";
	
	public MaterialButton mBtnMemoShare;
	public MaterialButton mBtnMemoRegrab;
	public MaterialButton mBtnMemoDelete;
	public MaterialButton mBtnMemoReport;
	
	public MessagePopup(Context context, boolean isOwner, boolean isContentMessage) {
		super(context);
		
		try {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_message, null);
			popupWindow.setContentView(popupView);
			
			mBtnMemoShare = popupView.findViewById(R.id.btn_popup_message_share);
			mBtnMemoRegrab = popupView.findViewById(R.id.btn_popup_message_regrab);
			mBtnMemoDelete = popupView.findViewById(R.id.btn_popup_message_delete);
			mBtnMemoReport = popupView.findViewById(R.id.btn_popup_message_report);
			
			// The share button's visibility is never set here, so it keeps whatever the layout
			// gives it.
			if(isOwner) {
				mBtnMemoRegrab.setVisibility(View.GONE);
				mBtnMemoDelete.setVisibility(View.VISIBLE);
				mBtnMemoReport.setVisibility(View.GONE);
			}
			else {
				mBtnMemoRegrab.setVisibility(View.VISIBLE);
				mBtnMemoDelete.setVisibility(View.GONE);
				
				// isContentMessage is consulted only when isOwner is false; owners never see report.
				if(isContentMessage)
					mBtnMemoReport.setVisibility(View.VISIBLE);
				else
					mBtnMemoReport.setVisibility(View.GONE);
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * Like MemoPopup, this is not guarded, so null buttons left by a failed constructor make it
	 * throw.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mBtnMemoShare.setOnClickListener(listener);
		mBtnMemoRegrab.setOnClickListener(listener);
		mBtnMemoDelete.setOnClickListener(listener);
		mBtnMemoReport.setOnClickListener(listener);
	}
	
}
