/*
 * Shows the grid writing window and collects its result. showRevisionWindow inflates grid_dialog,
 * points the seven buttons at onClick and gives the revision view a new MyHandler. It must run
 * before any click or message, because it sets every view field that onClick and MyHandler read.
 * Each call after the window has closed replaces those fields with fresh views. Cell images arrive
 * as messages on the thread that called showRevisionWindow. onClick edits the text, opens pen
 * settings, cancels, or saves and calls the listener.
 */
package com.almetix.iapprevisionw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.brilelix.goa.R;

import com.almetix.iapprevision.iAppRevisionEditView;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevisionw.IConstant;
import com.almetix.iapprevisionw.OnFinishListener;

/**
 * Grid revision: each character written in the grid cell is inserted into the edit view (message
 * 2015 from the cell's view); save hands the edit view's image to the OnFinishListener.
 */
public class RevisionGridDialog implements View.OnClickListener, IConstant {

	/**
	 * Used to inflate the layout, to read display metrics and as the parent of the settings
	 * dialog.
	 */
	private Activity activity;
	private String copyRight;
	private String userName;
	private String fieldName;
	private DisplayMetrics dm;
	/**
	 * Null until the first show; it stops a second window from opening while this one is showing.
	 */
	private AlertDialog revision_dialog;
	private View dialog_view;
	private iAppRevisionView revisionView;
	private iAppRevisionEditView editText;
	private Button grid_save_btn;
	/**
	 * May be null; save then only closes the window.
	 */
	private OnFinishListener finishListener;

	public RevisionGridDialog(Activity activity, String copyRight, String userName, String fieldName) {
		this.activity = activity;
		this.copyRight = copyRight;
		this.userName = userName;
		this.fieldName = fieldName;
		dm = this.activity.getResources().getDisplayMetrics();
	}

	@SuppressLint("InflateParams")
	public void showRevisionWindow() {
		// A second call while the window is showing returns at once, keeping the current views and
		// handler.
		if (revision_dialog != null && revision_dialog.isShowing())
			return;
		dialog_view = LayoutInflater.from(activity).inflate(R.layout.grid_dialog, null);
		revisionView = (iAppRevisionView) dialog_view.findViewById(R.id.grid_get_revision);
		editText = (iAppRevisionEditView) dialog_view.findViewById(R.id.grid_revisionEditView);
		grid_save_btn = (Button) dialog_view.findViewById(R.id.grid_save_btn);
		// Enabled when the first cell arrives.
		grid_save_btn.setEnabled(false);
		// Every id must exist in grid_dialog, or findViewById returns null and setOnClickListener
		// throws.
		int[] buttons = { R.id.grid_save_btn, R.id.grid_cancel_btn, R.id.grid_clear_btn, R.id.grid_undo_btn,
				R.id.grid_space_btn, R.id.grid_enter_btn, R.id.grid_set_btn };
		for (int id : buttons) {
			dialog_view.findViewById(id).setOnClickListener(this);
		}

		revisionView.setCopyRight(activity, copyRight);
		// Two thirds of the screen width, e.g. 1080 px gives 720.
		revisionView.setShowSize((int) (dm.widthPixels / 1.5));
		// The handler is bound to the calling thread's Looper, so this must run on a thread that
		// has one (the UI thread).
		revisionView.setRevisionHandler(new MyHandler());
		// Arguments are colour, width, then pen type, the same order the settings callback uses
		// below.
		revisionView.configSign(Color.BLACK, 30.0f, 0);
		revisionView.setGridStyle(true);
		revisionView.setGridStyleAutoSaveTime(500);

		revision_dialog = new AlertDialog.Builder(activity).create();
		revision_dialog.setView(dialog_view);
		revision_dialog.show();
		// With this set, neither the back key nor a touch outside closes the window; only save and
		// cancel do.
		revision_dialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grid_save_btn:// grid保存按钮
			// When no image comes back, the method returns and the window stays open.
			Bitmap bitmap = editText.saveRevisionValidImage(userName, true);
			if (bitmap == null)
				return;
			// The window is dismissed before the listener runs.
			if (revision_dialog != null)
				revision_dialog.dismiss();
			if (finishListener != null) {
				// Reports type "0", the value RevisionNormalDialog uses for its cover mode.
				finishListener.setOnFinish(revisionView, bitmap, "0");
			}
			break;
		case R.id.grid_cancel_btn:// grid取消按钮
			// Cancel closes the window without calling the listener.
			revisionView.cancelRevisionHandler();
			if (revision_dialog != null)
				revision_dialog.dismiss();
			break;
		case R.id.grid_clear_btn:// grid清除按钮
			editText.clearEditText();
			break;
		case R.id.grid_undo_btn:// grid撤销按钮
			editText.undoEditText();
			break;
		case R.id.grid_space_btn:// grid插入几个空
			// The space size is set again before each insert.
			editText.setSpaceSize(10);
			editText.spaceEditText();
			break;
		case R.id.grid_enter_btn:// grid插入换行
			editText.enterEditText();
			break;
		case R.id.grid_set_btn:// grid设置格式按钮
			// A new settings dialog on each click; its choice goes to the grid view through
			// configSign.
			RevisionSettingDialog markSettingDialog = new RevisionSettingDialog(
					activity, new RevisionSettingDialog.OnSignChangedListener() {
						@Override
						public void changed(int color, int type, int size) {
							revisionView.configSign(color, size, type);
						}
					});
			// The width slider spans 30 steps above the pen's minimum width.
			markSettingDialog.setProgress(30);
			// These are the same keys RevisionNormalDialog uses for handwriting, so both dialogs
			// share one field's stored pen.
			markSettingDialog.setKeyName(fieldName + "sign_color", fieldName + "sign_type", fieldName + "sign_size");
			markSettingDialog.show();
			break;
		}
	}

	/**
	 * Inner class, so it reads this dialog's editText and save button directly.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 2015: a grid cell image is ready to be inserted
			if (msg.what == 2015) {
				// Any 2015 message enables save, even one whose bitmap is missing.
				grid_save_btn.setEnabled(true);
				Bundle data = msg.getData();
				Bitmap bitmap = data.getParcelable("bitmap");
				if (bitmap != null) {
					// Fitted to the line height less 8 pixels, never enlarged.
					float fitSize = editText.getLineHeight() - 8;
					// Example: line height 48 gives fitSize 40; a 100x80 cell scales by min(0.4,
					// 0.5) = 0.4, while a 30x20 cell keeps scale 1.
					float scale = Math.min(1, Math.min(fitSize / bitmap.getHeight(), fitSize / bitmap.getWidth()));
					// An image that already fits is inserted as it is.
					if (scale != 1) {
						bitmap = editText.scaleBitmap(bitmap, scale);
					}
					editText.insertScaleBitmap(bitmap);
				}
			}
		}
	}

	public void setOnFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}
}
