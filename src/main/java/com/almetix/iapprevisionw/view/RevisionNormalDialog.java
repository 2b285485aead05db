/*
 * Shows one field's writing window and returns what was written. showRevisionWindow stores the
 * mode, sizes the writing area, sets it up for text or for handwriting and wires the six buttons.
 * onClick and save branch on the stored type, so showRevisionWindow must run before either. The
 * pen button opens a RevisionSettingDialog keyed by the field name, so each field keeps its own
 * stored settings. save closes the window and hands the bitmap and type to the listener.
 */
package com.almetix.iapprevisionw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brilelix.goa.R;

import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevisionw.IConstant;
import com.almetix.iapprevisionw.OnFinishListener;

/**
 * One field's revision window, its writing area sized by the field's height to width ratio. Type 0
 * covers the field (the whole area is saved), 1 floats over it (only the handwriting is saved), 2
 * replaces it with text. The listener gets the bitmap and the type.
 */
public class RevisionNormalDialog implements View.OnClickListener, IConstant {

	/**
	 * Log tag used when save finds nothing written.
	 */
	private static final String TAG = "RevisionNormalDialog";
	private Activity activity;
	private AlertDialog revision_dialog;
	private iAppRevisionView demo_revision_view;	//签批view
	private View dialog_view;
	/**
	 * Read once in the constructor; its width sizes the writing area.
	 */
	private DisplayMetrics dm;

	private String copyRight;		//版权ID
	private String userName;		//用户名
	private String fieldName;		//要签名的域
	/**
	 * Writing-area height is its width times this value.
	 */
	private float ratio;			//域的高宽比
	/**
	 * Set by showRevisionWindow and read by every later click and by save.
	 */
	private int type;				//0 覆盖 1 浮动 2 替换

	/**
	 * May be null; save then only closes the window.
	 */
	private OnFinishListener finishListener;

	public RevisionNormalDialog(Activity activity, String copyRight, String userName, String fieldName, float ratio) {
		this.activity = activity;
		this.copyRight = copyRight;
		this.userName = userName;
		this.fieldName = fieldName;
		this.ratio = ratio;
		dm = activity.getResources().getDisplayMetrics();
	}

	/**
	 * 展现签批窗口
	 * @param type 签批模式 0 覆盖 1 浮动 2 替换
	 */
	@SuppressLint("InflateParams")
	public void showRevisionWindow(int type) {
		// While the window is showing, a second call changes nothing, not even the type.
		if (revision_dialog != null && revision_dialog.isShowing()) {
			return;
		}
		// Stored first, because the setup below and every later click branch on it.
		this.type = type;
		dialog_view = LayoutInflater.from(activity).inflate(R.layout.normal_dialog, null);
		demo_revision_view = (iAppRevisionView) dialog_view.findViewById(R.id.normal_revision_view);
		// The writing area is 90% of the screen width and as high as the ratio makes it.
		int width = (int) (dm.widthPixels * 0.9);
		// Example: a 1080 px screen gives 972 px width; ratio 0.25 makes it 243 px high.
		demo_revision_view.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * ratio)));
		demo_revision_view.setCopyRight(activity, copyRight);
		demo_revision_view.setFieldName(fieldName);
		if (type == 2) {
			// Text mode starts at black, size 40; the word settings slider later allows 20 to 70.
			demo_revision_view.configWord(Color.BLACK, 40, Typeface.DEFAULT);
			demo_revision_view.useWordSign();
			// Undo and redo act on strokes only.
			dialog_view.findViewById(R.id.undo_btn).setVisibility(View.GONE);
			dialog_view.findViewById(R.id.redo_btn).setVisibility(View.GONE);
		} else {
			// Handwriting starts black, width 10, pen type 0.
			demo_revision_view.configSign(Color.BLACK, 10.0f, 0);
			demo_revision_view.useWriteSign();
		}
		// Each id is cast to Button, so the layout must hold a Button for every one of them.
		int[] buttons = { R.id.pen_btn, R.id.clear_btn, R.id.undo_btn, R.id.redo_btn, R.id.save_btn, R.id.close_btn };
		for (int id : buttons) {
			((Button) dialog_view.findViewById(id)).setOnClickListener(this);
		}

		revision_dialog = new AlertDialog.Builder(activity).create();
		revision_dialog.setView(dialog_view);
		revision_dialog.show();
		// Back key and outside touches don't close the window; only save and close do.
		revision_dialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pen_btn:
			// Text mode gets colour and size settings; the other two modes get colour, pen type
			// and width.
			if (type == 2) {
				RevisionSettingDialog wordSettingDialog = new RevisionSettingDialog(activity,
						new RevisionSettingDialog.OnWordChangedListener() {
							@Override
							public void changed(int color, int size) {
								demo_revision_view.configWord(color, size, Typeface.DEFAULT);
							}
						});
				// Sizes run from 20 to 20 + 50 = 70.
				wordSettingDialog.setProgress(50);
				// The type key is passed but never read or written in word mode.
				wordSettingDialog.setKeyName(fieldName + "word_color", fieldName + "word_type", fieldName + "word_size");
				wordSettingDialog.show();
			} else {
				RevisionSettingDialog signSettingDialog = new RevisionSettingDialog(activity,
						new RevisionSettingDialog.OnSignChangedListener() {
							@Override
							public void changed(int color, int type, int size) {
								demo_revision_view.configSign(color, size, type);
							}
						});
				// Widths run from the pen's minimum to 30 above it, e.g. 70 to 100 for type 1.
				signSettingDialog.setProgress(30);
				signSettingDialog.setKeyName(fieldName + "sign_color", fieldName + "sign_type", fieldName + "sign_size");
				signSettingDialog.show();
			}
			break;
		case R.id.clear_btn:
			// Clears only what the current mode writes.
			if (type == 2) {
				demo_revision_view.clearWord();
			} else {
				demo_revision_view.clearSign();
			}
			break;
		case R.id.undo_btn:
			// Undo and redo are reachable only in modes 0 and 1; mode 2 hides both buttons.
			demo_revision_view.undoSign();
			break;
		case R.id.redo_btn:
			demo_revision_view.redoSign();
			break;
		case R.id.save_btn:
			save();
			break;
		case R.id.close_btn:
			// Closing does not call the listener, so nothing is returned.
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * An empty revision keeps the window open.
	 */
	private void save() {
		// Checks the mode's own content first; null means nothing was written.
		Bitmap bitmap = type == 2 ? demo_revision_view.saveValidWord() : demo_revision_view.saveValidSign();
		if (bitmap == null) {
			Log.e(TAG, "签批内容为空");
			return;
		}
		// Cover mode swaps in the image of the whole area, while mode 1 keeps the handwriting-only
		// bitmap and mode 2 the text bitmap.
		if (type == 0) {
			bitmap = demo_revision_view.saveRevisionImage(userName, false);	//覆盖：整个签批区域
		}
		// The window is dismissed before the listener runs.
		if (revision_dialog != null) {
			revision_dialog.dismiss();
		}
		if (finishListener != null) {
			// The type is passed as "0", "1" or "2".
			finishListener.setOnFinish(demo_revision_view, bitmap, String.valueOf(type));
		}
	}

	public void setOnFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}
}
