/*
 * Builds the memo action menu from the popup_memo layout inside the inherited window. Owners get
 * edit and delete, other users get report, and share keeps its layout visibility. One click
 * listener serves all four buttons, so callers tell them apart by the clicked view.
 */
package com.quaronix.wepware.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.R;

public class MemoPopup extends BasePopup {
	private final String tag = "PopupMemo";
	
	public MaterialButton mBtnMemoShare;
	public MaterialButton mBtnMemoEdit;
	public MaterialButton mBtnMemoDelete;
	public MaterialButton mBtnMemoReport;
	
	public MemoPopup(Context context, boolean isOwner) {
		super(context);
		
		try {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_memo, null);
			popupWindow.setContentView(popupView);
			
			mBtnMemoShare = popupView.findViewById(R.id.btn_popup_memo_share);
			mBtnMemoEdit = popupView.findViewById(R.id.btn_popup_memo_edit);
			mBtnMemoDelete = popupView.findViewById(R.id.btn_popup_memo_delete);
			mBtnMemoReport = popupView.findViewById(R.id.btn_popup_memo_report);
			
			if(isOwner) {
				mBtnMemoEdit.setVisibility(View.VISIBLE);
				mBtnMemoDelete.setVisibility(View.VISIBLE);
				mBtnMemoReport.setVisibility(View.GONE);
			}
			else {
				mBtnMemoEdit.setVisibility(View.GONE);
				mBtnMemoDelete.setVisibility(View.GONE);
				mBtnMemoReport.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * If inflation failed in the constructor the buttons are null, and this method throws, since
	 * nothing here catches it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mBtnMemoShare.setOnClickListener(listener);
		mBtnMemoEdit.setOnClickListener(listener);
		mBtnMemoDelete.setOnClickListener(listener);
		mBtnMemoReport.setOnClickListener(listener);
	}
	
}
