/*
 * Shows the dialoginfo layout in a system-level dialog that ignores outside touches, using the
 * processDialog theme where the builder supports it; dismiss closes it.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.almetix.iappoffice.R;

public class MessageDialog {
	private AlertDialog mDialog; // 弹出框
	private Context mContext;
	
	public MessageDialog(Context context){
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	public void showDialog() {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(mContext,
					R.style.processDialog);
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		}
		View  mView = LayoutInflater.from(mContext).inflate(R.layout.dialoginfo,
				null);
		mDialog = builder.create();
		mDialog.setView(mView, 0, 0, 0, 0);
		mDialog.getWindow().setType(
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 系统级别
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);// 点击对话框外部不关闭
	}
	
	public void dismiss(){
		// Does nothing if showDialog was never called. Calling showDialog twice replaces the
		// reference, so only the latest dialog is closed.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
