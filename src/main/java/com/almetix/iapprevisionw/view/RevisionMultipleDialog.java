/*
 * Presents one modal dialog with three ways to capture a revision: a freehand signature pad, a
 * typed-word pad (both shown in a shared panel) and a grid panel that builds up text from
 * handwritten cells. showRevisionWindow inflates a fresh layout, binds every view into fields,
 * wires this object as the click listener for every button, and opens in handwriting mode. onClick
 * then routes each button by its id, with revision_mode, isSaving and isEarseMode as the state
 * shared between the handlers. A finished image is passed to the registered OnFinishListener after
 * the dialog is dismissed.
 */
package com.almetix.iapprevisionw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brilelix.goa.R;

import com.almetix.iapprevision.iAppRevisionEditView;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevisionw.IConstant;
import com.almetix.iapprevisionw.OnFinishListener;

@SuppressWarnings("deprecation")
public class RevisionMultipleDialog implements View.OnClickListener, IConstant {

	private Button demo_save_revision;

	private Button demo_cancel_revision;
	private View dialog_view;
	private TextView revision_tx;
	private TextView wordRevision_tx;
	private Button pen_btn;
	private RelativeLayout undo_layout;
	private RelativeLayout redo_layout;
	private Button clear_btn;
	private Button undo_btn;
	private Button redo_btn;
	private Button save_btn;
	private TextView gridRevision_tx;
	private Button close_btn;
	private Button earse_btn;
	private RelativeLayout earse_layout;
	private Activity activity;
	private String copyRight;
	private String userName;
	private Button grid_save_btn;
	private Button grid_cancel_btn;
	private Button grid_clear_btn;
	private Button grid_undo_btn;
	private Button grid_space_btn;
	private Button grid_enter_btn;
	private Button grid_setting_btn;
	/**
	 * Set only by setSignView, setWordView and setGridView (values 1, 2 or 6), and read by
	 * onClick, create, save and setViewState to choose which view methods to call.
	 */
	private int revision_mode;
	private DisplayMetrics dm;
	private AlertDialog revision_dialog;
	private iAppRevisionEditView editText;

	/**
	 * May stay null; every use checks it first, so a dialog with no listener still closes but
	 * passes its image to no one.
	 */
	private OnFinishListener finishListener;

	private TextView common_word;

	/**
	 * Tracks the erase toggle locally so each press of earse_btn alternates between enterEarseMode
	 * and cancelEarseMode on the shared pad.
	 */
	private boolean isEarseMode;

	/**
	 * True once create has put a preview on screen; while set, the three mode tabs ignore clicks
	 * so the preview stays in place until it is saved or cancelled.
	 */
	private boolean isSaving;

	private String fieldName;

	private RelativeLayout multiple_sign_word;

	private RelativeLayout multiple_grid;

	private iAppRevisionView demo_revision_view;

	private iAppRevisionView revisionView;

	private LinearLayout manager_btn_layout;

	/**
	 * Caches the display metrics once; initDialogViewListener later sizes the grid view from their
	 * width.
	 */
	public RevisionMultipleDialog(Activity activity, String copyRight,
			String userName, String fieldName) {
		this.activity = activity;
		this.copyRight = copyRight;
		this.userName = userName;
		dm = this.activity.getResources().getDisplayMetrics();
		this.fieldName = fieldName;
	}

	/**
	 * A second call while the dialog is visible does nothing; otherwise each call inflates a new
	 * layout and rebinds every view field to it, so no listener or state carries over from an
	 * earlier window.
	 */
	@SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void showRevisionWindow() {

		if (revision_dialog != null && revision_dialog.isShowing())
			return;
		// A new view starts with no preview and outside erase mode.
		isSaving = false;
		isEarseMode = false;
		dialog_view = LayoutInflater.from(activity).inflate(
				R.layout.multiple_dialog, null);
		// Views must be bound before listeners are attached, because initDialogViewListener
		// dereferences the fields this step fills.
		initDialogView(dialog_view);
		initDialogViewListener();
		revision_dialog = new AlertDialog.Builder(activity).create();
		revision_dialog.setView(dialog_view);
		setSignView();
		revision_dialog.show();
		// With cancelling turned off, the dialog closes only through the close, cancel or save
		// paths in onClick.
		revision_dialog.setCancelable(false);
	}

	@SuppressLint("InlinedApi")
    private void initDialogView(View view) {
		// The layout holds two sibling panels: multiple_sign_word for handwriting and text, and
		// multiple_grid for grid input; the lookups below search inside whichever panel owns each
		// control.
		multiple_sign_word = (RelativeLayout) view
				.findViewById(R.id.multiple_sign_word);
		multiple_grid = (RelativeLayout) view.findViewById(R.id.multiple_grid);
		revision_tx = (TextView) view.findViewById(R.id.revision);
		wordRevision_tx = (TextView) view.findViewById(R.id.word_revision);
		gridRevision_tx = (TextView) view.findViewById(R.id.grid_revision);

		manager_btn_layout = (LinearLayout) multiple_sign_word
				.findViewById(R.id.manager_btns);
		undo_layout = (RelativeLayout) manager_btn_layout
				.findViewById(R.id.undo_layout);
		redo_layout = (RelativeLayout) manager_btn_layout
				.findViewById(R.id.redo_layout);
		pen_btn = (Button) manager_btn_layout.findViewById(R.id.pen_btn);
		clear_btn = (Button) manager_btn_layout.findViewById(R.id.clear_btn);
		undo_btn = (Button) manager_btn_layout.findViewById(R.id.undo_btn);
		redo_btn = (Button) manager_btn_layout.findViewById(R.id.redo_btn);
		save_btn = (Button) manager_btn_layout.findViewById(R.id.save_btn);
		close_btn = (Button) manager_btn_layout.findViewById(R.id.close_btn);
		earse_layout = (RelativeLayout) manager_btn_layout
				.findViewById(R.id.earse_layout);
		earse_btn = (Button) manager_btn_layout.findViewById(R.id.earse_btn);
		common_word = (TextView) multiple_sign_word
				.findViewById(R.id.common_expression);
		// Registered here rather than in initDialogViewListener, so the common-phrase label is
		// live from inflation onward.
		common_word.setOnClickListener(this);

		demo_save_revision = (Button) multiple_sign_word
				.findViewById(R.id.multiple_save_revision);
		demo_cancel_revision = (Button) multiple_sign_word
				.findViewById(R.id.multiple_cancel_revision);
		demo_revision_view = (iAppRevisionView) multiple_sign_word
				.findViewById(R.id.multiple_revision_view);

		revisionView = (iAppRevisionView) multiple_grid
				.findViewById(R.id.grid_get_revision);
		editText = (iAppRevisionEditView) multiple_grid
				.findViewById(R.id.grid_revisionEditView);
		grid_setting_btn = (Button) multiple_grid
				.findViewById(R.id.grid_set_btn);
		grid_save_btn = (Button) multiple_grid.findViewById(R.id.grid_save_btn);
		// Stays disabled until MyHandler receives its first grid image, so an empty grid cannot be
		// saved.
		grid_save_btn.setEnabled(false);
		grid_cancel_btn = (Button) multiple_grid
				.findViewById(R.id.grid_cancel_btn);
		grid_clear_btn = (Button) multiple_grid
				.findViewById(R.id.grid_clear_btn);
		grid_undo_btn = (Button) multiple_grid.findViewById(R.id.grid_undo_btn);
		grid_space_btn = (Button) multiple_grid
				.findViewById(R.id.grid_space_btn);
		grid_enter_btn = (Button) multiple_grid
				.findViewById(R.id.grid_enter_btn);

	}

	private void initDialogViewListener() {

		revision_tx.setOnClickListener(this);
		wordRevision_tx.setOnClickListener(this);
		gridRevision_tx.setOnClickListener(this);

		revisionView.setCopyRight(activity, copyRight);
		// The grid view's show size is two thirds of the screen width; on a 1080-pixel-wide
		// screen, 1080 / 1.5 gives 720.
		revisionView.setShowSize((int) (dm.widthPixels / 1.5));
		// The handler is an inner class, so grid images it receives are inserted into this
		// dialog's editText.
		revisionView.setRevisionHandler(new MyHandler());
		revisionView.configSign(Color.BLACK, 30.0f, 0);
		revisionView.setGridStyle(true);
		revisionView.setGridStyleAutoSaveTime(500);

		demo_revision_view.setCopyRight(activity, copyRight);
		demo_revision_view.configSign(Color.BLACK, 10.0f, 0);
		demo_revision_view.setFieldName(fieldName);

		pen_btn.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		earse_btn.setOnClickListener(this);

		demo_save_revision.setOnClickListener(this);
		demo_cancel_revision.setOnClickListener(this);

		grid_save_btn.setOnClickListener(this);
		grid_cancel_btn.setOnClickListener(this);
		grid_clear_btn.setOnClickListener(this);
		grid_undo_btn.setOnClickListener(this);
		grid_space_btn.setOnClickListener(this);
		grid_enter_btn.setOnClickListener(this);
		grid_setting_btn.setOnClickListener(this);

	}

	// revision_mode: 1 = handwriting, 2 = text, 6 = grid
	private void setSignView() {
		multiple_grid.setVisibility(View.GONE);
		multiple_sign_word.setVisibility(View.VISIBLE);
		manager_btn_layout.setVisibility(View.VISIBLE);
		common_word.setVisibility(View.GONE);
		earse_layout.setVisibility(View.VISIBLE);
		undo_layout.setVisibility(View.VISIBLE);
		redo_layout.setVisibility(View.VISIBLE);
		demo_revision_view.useWriteSign();
		revision_mode = 1;
		setViewState();
	}

	/**
	 * Reuses the same panel and pad as handwriting, but hides erase, undo and redo and shows the
	 * common-phrase label.
	 */
	private void setWordView() {
		multiple_grid.setVisibility(View.GONE);
		multiple_sign_word.setVisibility(View.VISIBLE);
		manager_btn_layout.setVisibility(View.VISIBLE);
		earse_layout.setVisibility(View.GONE);
		undo_layout.setVisibility(View.GONE);
		redo_layout.setVisibility(View.GONE);
		common_word.setVisibility(View.VISIBLE);
		demo_revision_view.useWordSign();
		revision_mode = 2;
		setViewState();
	}

	/**
	 * Only swaps panels; the grid controls keep whatever state they had from earlier in this
	 * window.
	 */
	private void setGridView() {
		multiple_sign_word.setVisibility(View.GONE);
		multiple_grid.setVisibility(View.VISIBLE);
		revision_mode = 6;
		setViewState();
	}

	/**
	 * Resets all three tabs to black on white, then highlights the one matching revision_mode; a
	 * value outside 1, 2 and 6 leaves every tab unhighlighted.
	 */
	private void setViewState() {
		revision_tx.setBackgroundColor(Color.WHITE);
		revision_tx.setTextColor(Color.BLACK);
		wordRevision_tx.setBackgroundColor(Color.WHITE);
		wordRevision_tx.setTextColor(Color.BLACK);
		gridRevision_tx.setBackgroundColor(Color.WHITE);
		gridRevision_tx.setTextColor(Color.BLACK);
		switch (revision_mode) {
		case 1:
			revision_tx.setBackgroundColor(Color.BLUE);
			revision_tx.setTextColor(Color.WHITE);
			break;
		case 2:
			wordRevision_tx.setBackgroundColor(Color.BLUE);
			wordRevision_tx.setTextColor(Color.WHITE);
			break;
		case 6:
			gridRevision_tx.setBackgroundColor(Color.BLUE);
			gridRevision_tx.setTextColor(Color.WHITE);
			break;

		}
	}

	/**
	 * Returns the largest factor, at most 1, that fits both sides within fitSize, picking the
	 * smaller of the two per-side factors. Example: a 100x50 bitmap with fitSize 40 gives height
	 * 40/50 = 0.8 and width 40/100 = 0.4, so 0.4 is returned; a bitmap no larger than fitSize on
	 * either side returns 1.
	 */
	private float getFitScale(Bitmap bitmap, float fitSize) {
		float scaleHeight = 1;
		float scaleWidth = 1;
		if (bitmap.getHeight() > fitSize) {
			scaleHeight = fitSize / bitmap.getHeight();
		}
		if (bitmap.getWidth() > fitSize) {
			scaleWidth = fitSize / bitmap.getWidth();
		}
		return scaleHeight > scaleWidth ? scaleWidth : scaleHeight;
	}

	/**
	 * Turns the current pad contents into a preview: it hides the editing tools, shows the confirm
	 * and cancel buttons and sets isSaving. If the pad yields no bitmap, or the mode is neither 1
	 * nor 2, it only logs an error and the dialog stays editable.
	 */
	private void create() {
		Bitmap bitmap = null;
		if (revision_mode == 1) {
			bitmap = demo_revision_view.saveValidSign();
		} else if (revision_mode == 2) {
			bitmap = demo_revision_view.saveValidWord();
		}

		if (bitmap != null) {
			demo_revision_view.showRevisionImage(bitmap, false);
			manager_btn_layout.setVisibility(View.GONE);
			common_word.setVisibility(View.GONE);
			demo_save_revision.setVisibility(View.VISIBLE);
			demo_cancel_revision.setVisibility(View.VISIBLE);
			isSaving = true;
		} else {
			Log.e("tbz", "签批内容为空");
		}
	}

	/**
	 * Dismisses the dialog before notifying the listener, then tags the result "1" for text mode
	 * and "0" otherwise. When no bitmap is produced it only logs and leaves the preview open.
	 */
	private void save() {
		Bitmap bitmap = demo_revision_view.saveRevisionValidImage(userName,
				true);
		if (bitmap != null) {
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			if (finishListener != null) {
				if (revision_mode == 1) {
					finishListener.setOnFinish(demo_revision_view, bitmap, "0");
				} else if (revision_mode == 2) {
					finishListener.setOnFinish(demo_revision_view, bitmap, "1");
				} else {
					finishListener.setOnFinish(demo_revision_view, bitmap, "0");
				}
			}
		} else {
			Log.e("tbz", "签批内容为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.revision:
			if (!isSaving) {
				setSignView();
			}

			break;
		case R.id.word_revision:
			if (!isSaving) {
				setWordView();
			}

			break;
		case R.id.grid_revision:
			if (!isSaving) {
				setGridView();
			}

			break;
		case R.id.pen_btn:
			// Handwriting and text each get a settings dialog with its own listener type; in grid
			// mode this button does nothing.
			if (revision_mode == 1) {
				RevisionSettingDialog markSettingDialog = new RevisionSettingDialog(
						activity, new RevisionSettingDialog.OnSignChangedListener() {

							@Override
							public void changed(int color, int type, int size) {
								// The listener reports (color, type, size) but configSign takes
								// (color, size, type), so the last two are swapped here on
								// purpose.
								demo_revision_view.configSign(color, size, type);
							}
						});
				markSettingDialog.setProgress(30);
				// Keys are built by appending a suffix to fieldName, so a fieldName of "memo"
				// gives "memosign_color", keeping settings apart for each field.
				markSettingDialog.setKeyName(fieldName + "sign_color",
						fieldName + "sign_type", fieldName + "sign_size");
				markSettingDialog.show();
			} else if (revision_mode == 2) {
				RevisionSettingDialog markSettingDialog = new RevisionSettingDialog(
						activity, new RevisionSettingDialog.OnWordChangedListener() {

							@Override
							public void changed(int color, int size) {
								demo_revision_view.configWord(color, size,
										Typeface.DEFAULT);

							}

						});
				markSettingDialog.setProgress(50);
				markSettingDialog.setKeyName(fieldName + "word_color",
						fieldName + "word_type", fieldName + "word_size");
				markSettingDialog.show();
			}
			break;
		case R.id.clear_btn:
			if (revision_mode == 1) {
				demo_revision_view.clearSign();
			} else if (revision_mode == 2) {
				demo_revision_view.clearWord();
			}

			break;
		case R.id.undo_btn:
			// Undo and redo are only visible in handwriting mode, so these calls are only
			// reachable there.
			demo_revision_view.undoSign();
			break;
		case R.id.redo_btn:
			demo_revision_view.redoSign();
			break;
		case R.id.save_btn:
			create();
			break;
		case R.id.close_btn:
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			break;
		case R.id.earse_btn:
			if (!isEarseMode) {
				demo_revision_view.enterEarseMode();
				isEarseMode = true;
			} else {
				demo_revision_view.cancelEarseMode();
				isEarseMode = false;
			}

			break;
		case R.id.multiple_save_revision:
			save();
			break;
		case R.id.multiple_cancel_revision:
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			break;
		// Returning instead of breaking on a null bitmap keeps the dialog open, so the user can
		// keep writing.
		case R.id.grid_save_btn:// grid保存按钮
			Bitmap bitmap = editText.saveRevisionValidImage(userName, true);
			if (bitmap == null)
				return;
			if (revision_dialog != null)
				revision_dialog.dismiss();
			if (finishListener != null) {
				finishListener.setOnFinish(revisionView, bitmap, "0");
			}
			break;
		case R.id.grid_cancel_btn:// grid取消按钮
			// The grid handler is cancelled before dismissal on this path; the save path above
			// does not cancel it.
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
			// Sets the space width before each insertion, so every press inserts the same amount
			// of space.
			editText.setSpaceSize(10);
			editText.spaceEditText();
			break;
		case R.id.grid_enter_btn:// grid插入换行
			editText.enterEditText();
			break;
		// Uses the same sign setting keys as handwriting mode, so handwriting and grid share
		// stored pen settings for a field, but the change applies to the grid view.
		case R.id.grid_set_btn:// grid设置格式按钮
			RevisionSettingDialog markSettingDialog = new RevisionSettingDialog(
					activity, new RevisionSettingDialog.OnSignChangedListener() {
						@Override
						public void changed(int color, int type, int size) {
							revisionView.configSign(color, size, type);
						}
					});
			markSettingDialog.setProgress(30);
			markSettingDialog.setKeyName(fieldName + "sign_color", fieldName
					+ "sign_type", fieldName+"sign_size");
			markSettingDialog.show();
			break;
		case R.id.common_expression:
			showCommonWordMenu(common_word);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 2015: a grid cell image is ready to be inserted
			if (msg.what == 2015) {
				grid_save_btn.setEnabled(true);
				Bundle data = msg.getData();
				Bitmap bitmap = data.getParcelable("bitmap");
				if (bitmap != null) {
					// Images are fitted to 8 pixels below the line height; with a 48-pixel line,
					// fitSize is 40, so a 100x50 cell image is scaled by 0.4 to 40x20 before
					// insertion.
					float fitScale = getFitScale(bitmap,
							editText.getLineHeight() - 8);
					if (fitScale != 1) {
						bitmap = editText.scaleBitmap(bitmap, fitScale);
					}
					editText.insertScaleBitmap(bitmap);
				}

			}
		}
	}

	@SuppressLint("NewApi")
    private void showCommonWordMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(activity, v);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.popup_menu_common_word, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						demo_revision_view.setCommonText(menuItem.toString());
						return true;
					}
				});

		popupMenu.show();
	}

	/**
	 * Replaces any earlier listener; it may be set before or after the window is shown, since it
	 * is read only when a save completes.
	 */
	public void setOnFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}
}
