/*
 * Shows a full-screen handwriting dialog over a rendered document page, where the user signs, pans
 * and zooms, changes pages and toggles which users' signature layers are drawn. Clicks are handled
 * on the UI thread, while saving, page changes and layer redraws each run on a new worker thread
 * that reports back through myHandler with PROGRESSBAR_* messages; those handler cases redraw the
 * page and re-enable the buttons. Strokes are exported from the pad, mapped onto a fixed-size page
 * canvas by getScaledImage using the page view's current matrix, merged with an earlier file for
 * the same user and page when one exists, and written as GIF or PNG under the FileUtil's sign
 * directory. setFileUtil has to be called before showHandwrite, which reads the page count from
 * fileUtil. The fields page, path, bitmap, isExists, isClear and sourceBmp are shared between the
 * UI thread and the workers.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.iappoffice.R;
import com.almetix.iappoffice.constant;
import com.almetix.iappoffice.file.AnimatedGifEncoder;
import com.almetix.iappoffice.file.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CustomSignature implements constant{
	/**
	 * Page image view; its image matrix supplies the zoom and pan that getScaledImage undoes when
	 * mapping strokes onto the page.
	 */
	private ScaleImageView imgView;
	/**
	 * Composed page written by worker threads and shown by the handler cases when it is not null.
	 */
	private Bitmap sourceBmp;
	/**
	 * Read from the shown dialog's display metrics; initImageView fits the page to screenW.
	 */
	private int screenW, screenH;
	// 手写的Button
	private Button penButton = null;
	private Button okButton = null;
	private Button clearButton = null;
	private Button closeButton = null;
	private Button wmButton = null;
	private Button redoButton = null;
	private Button undoButton = null;
	private Button preButton = null;
	private Button nextButton = null;
	private Button signDeleteBtn = null;
	// 手机型号
	private String mModel;
	private AlmetixSignConfig ksConfig = null;
	/**
	 * Reset to 0 at the start of showHandwrite, so the pen settings from ksConfig are applied on
	 * every show.
	 */
	private int handwriteType = 0;
	/**
	 * 1 means signing mode with the pad in front, 0 means pan mode; toggled by the write_move
	 * button.
	 */
	private int scrollFlag = 1;
	/**
	 * Total page count, replaced only when fileUtil reports a nonzero count; page_next clamps page
	 * to it.
	 */
	private int pages;
	private int page;
	private boolean isGif;
	/**
	 * Taken from fileUtil.getSignDir() in setFileUtil; prefix for both page images and signature
	 * files.
	 */
	private String directory;
	// 手写板
	private AlmeTixView1 almeTixView;
	/**
	 * Target of the current save; writeGif also opens this field, so it must be set before any
	 * writeGif call.
	 */
	private String path;
	private int imgWidth, imgHeight;
	private Bitmap bitmap = null;
	/**
	 * True when path is already listed in markImgList, which makes the save merge with the
	 * existing file instead of replacing it.
	 */
	private boolean isExists = false;
	private String userName;
	private Context mContext;
	private AlertDialog mDialog;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private SlidingDrawerPanel mSlidingDrawer;
	private TextView zoomText;
	private ProgressBar progressBar;
	/**
	 * Set by the delete button; the next save then overwrites instead of merging, and the value is
	 * passed to FileUtil when the page is recomposed.
	 */
	private boolean isClear;
	private LinearLayout linearLayout;
	private CheckBox showAll;
	private LinearLayout listLinearLayout;
	private ArrayList<String> checkedNameList;
	private boolean isChecked;
	/**
	 * True while the showAll checkbox pushes its state to the per-user boxes, so their listener
	 * calls only record the state and do not each start a redraw.
	 */
	private boolean isAll = false;
	/**
	 * Number of per-user checkboxes; their ids are the indexes 0 to childCount - 1.
	 */
	private int childCount;
	private View view;
	/**
	 * Set when a save registered a new file; PROGRESSBAR_HIDE then rebuilds the user list.
	 */
	private boolean isUpdate;
	/**
	 * Value 2 makes getScaledImage use a 1123 by 794 canvas instead of 794 by 1123; also passed to
	 * getCompoundBitmap.
	 */
	private int typeFlag = 0;
	private final int PROGRESSBAR_SHOW = 1;
	private final int PROGRESSBAR_HIDE = 2;
	private final int PROGRESSBAR_HIDE_UPDATE = 3;
	private final int PROGRESSBAR_HIDE_RESIGN = 4;
	private final int SAVE_BMP_GIF = 5;
	
	/**
	 * Value 1 makes a save close the dialog and send the save broadcast.
	 */
	private int editType = 0;
	/**
	 * Set on the save click and consumed by PROGRESSBAR_HIDE, so the dialog closes only after the
	 * worker has written the file.
	 */
	private boolean closeOnSave;

	/**
	 * Only stores the arguments; the dialog and its views exist only after showHandwrite.
	 * isChecked starts true, so all layers are drawn at first.
	 */
	public CustomSignature(Context context, int page, String userName) {
		this.mContext = context;
		this.page = page;
		this.userName = userName;
		isClear = false;
		isChecked = true;
		checkedNameList = new ArrayList<String>();
	}

	@SuppressLint("NewApi")
	public void showHandwrite() {
		AlertDialog.Builder builder;
		// Builders without the styled constructor throw NoSuchMethodError, so the unstyled builder
		// is used as a fallback.
		try {
			builder = new AlertDialog.Builder(mContext, R.style.processDialog);
		} catch (java.lang.NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		}
		handwriteType = 0;
		mDialog = builder.create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown as a system alert window rather than attached to an activity window.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		view = LayoutInflater.from(mContext).inflate(R.layout.handwrite_signature, null);

		// 滑动
		wmButton = (Button) view.findViewById(R.id.write_move);
		wmButton.setBackgroundResource(R.drawable.o_bg_zoom);
		wmButton.setOnClickListener(onBtnClickListener);
		zoomText = (TextView) view.findViewById(R.id.zoomText);
		almeTixView = (AlmeTixView1) view.findViewById(R.id.writing_canvas);
		sharedPreferences = mContext.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// 按钮
		penButton = (Button) view.findViewById(R.id.btn_pen);
		penButton.setOnClickListener(onBtnClickListener);
		okButton = (Button) view.findViewById(R.id.btn_save);
		okButton.setOnClickListener(onBtnClickListener);
		clearButton = (Button) view.findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(onBtnClickListener);
		closeButton = (Button) view.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(onBtnClickListener);
		redoButton = (Button) view.findViewById(R.id.btn_redo);
		redoButton.setOnClickListener(onBtnClickListener);
		undoButton = (Button) view.findViewById(R.id.btn_undo);
		undoButton.setOnClickListener(onBtnClickListener);
		//删除印章手写按钮
		signDeleteBtn = (Button) view.findViewById(R.id.btn_sign_delete);
		signDeleteBtn.setOnClickListener(onBtnClickListener);
		//页
		preButton = (Button) view.findViewById(R.id.page_pre);
		preButton.setOnClickListener(onBtnClickListener);
		nextButton = (Button) view.findViewById(R.id.page_next);
		nextButton.setOnClickListener(onBtnClickListener);

		// 手写配置文件
		ksConfig = new AlmetixSignConfig(mContext, almeTixView, "penMaxSize", "penColor", "penType", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		float penSize = ksConfig.getPenMaxSizeFromXML("penMaxSize"); // 笔迹宽度

		// Always true here, since handwriteType was reset to 0 just above.
		if (handwriteType == 0) {
			almeTixView.setPenSize(penSize); // 宽度
			almeTixView.setPenColor(ksConfig.getPenColorFromXML("penColor"));// 颜色
			almeTixView.setPenType(ksConfig.getPenTypeFromXML("penType"));
			almeTixView.setAuthorization(null, mContext, IAppOffice.copyRight, "2", "",
					"");
		}

		imgView = (ScaleImageView) view.findViewById(R.id.pageImg);
		mSlidingDrawer = (SlidingDrawerPanel) view.findViewById(R.id.leftPanel1);

		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setIndeterminate(false);
		progressBar.setBackgroundColor(Color.argb(0x00, 0x80, 0x80, 0x80));

		linearLayout = (LinearLayout) view.findViewById(R.id.panelContent);
		showAll = (CheckBox) linearLayout.findViewById(R.id.showAll);
		showAll.setOnCheckedChangeListener(onCheckedChangeListener);
		listLinearLayout = (LinearLayout) linearLayout.findViewById(R.id.checkedlist);

		// The content view is set after show(), and the screen size is then read from the shown
		// dialog's window.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		mDialog.setContentView(view);
		DisplayMetrics dm = new DisplayMetrics();
		mDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		Log.d("bb", "dwdw=" + screenW + "dhdh=" + screenH);

		// Loads the saved signature paths for the starting page before any save compares against
		// them.
		markImgList = getMarkImgPath(page);
		int pageCount = fileUtil.getPages();
		if (pageCount != 0) {
			pages = pageCount;
		}
	}

	/**
	 * Scales the page uniformly to screen width; for screenW 1080 and an image 794 by 1123, s is
	 * about 1.360 and the result is 1080 by about 1527.
	 */
	public void initImageView(Bitmap bmp) {
		Log.d("bb", "initImageView start.");
		imgWidth = bmp.getWidth();
		imgHeight = bmp.getHeight();
		float s = screenW / (float) imgWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(s, s);
		Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
		imgView.setImageBitmap(newBitmap);
		Log.d("bb", "initImageView end.");
	}

	/**
	 * Disabled during background work and re-enabled by the handler cases or by an empty save; if
	 * called before showHandwrite the null buttons throw, and the exception is only logged.
	 */
	private void setButtonsEnabled(boolean flag) {
		try {
			penButton.setEnabled(flag);
			okButton.setEnabled(flag);
			clearButton.setEnabled(flag);
			closeButton.setEnabled(flag);
			redoButton.setEnabled(flag);
			undoButton.setEnabled(flag);
			signDeleteBtn.setEnabled(flag);
			preButton.setEnabled(flag);
			nextButton.setEnabled(flag);
			wmButton.setEnabled(flag);
			linearLayout.setEnabled(flag);
		} catch (Exception e) {
			Log.d("bb", "exception=" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		// Dispatches on the view id; the save and page buttons start worker threads and return
		// without waiting for them.
		public void onClick(View v) {
			Log.d("bb", "gurrent page is " + page + ", count is " + pages);
			if (v.getId() == R.id.btn_pen) {
				ksConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else if (v.getId() == R.id.btn_save) {
				setButtonsEnabled(false);
				// saveToGif only starts a thread (none for an empty pad). With editType 1 the
				// broadcast and the dismiss wait for the file: PROGRESSBAR_HIDE closes the dialog.
				closeOnSave = editType == 1 && !almeTixView.isEmpty();
				saveToGif();
				// With editType 1 and an empty pad nothing is written, so the dialog closes at
				// once.
				if(editType == 1 && !closeOnSave){
					closeDialog();
				}

			} else if (v.getId() == R.id.btn_clear) {
				almeTixView.clear();
			} else if (v.getId() == R.id.btn_close) {
				// Dismisses without saving and without the broadcast.
				mDialog.dismiss();
			} else if (v.getId() == R.id.btn_redo) {
				almeTixView.redo();
			} else if (v.getId() == R.id.btn_undo) {
				almeTixView.undo();
			} else if (v.getId() == R.id.write_move) {
				// Back to signing mode: the pad and the layer drawer return to the front. The else
				// branch enters pan mode, hides the drawer and discards unsaved strokes.
				if (scrollFlag == 0) {
					scrollFlag = 1;
					zoomText.setText(R.string.zoom_text);
					wmButton.setBackgroundResource(R.drawable.o_bg_zoom);
					imgView.setFlag(true);
					mSlidingDrawer.setVisibility(View.VISIBLE);
					almeTixView.bringToFront();
					mSlidingDrawer.bringToFront();
				} else {
					scrollFlag = 0;
					zoomText.setText(R.string.sign_text);
					wmButton.setBackgroundResource(R.drawable.o_bg_sign);
					imgView.bringToFront();
					mSlidingDrawer.setVisibility(View.GONE);
					almeTixView.clear();
					imgView.setFlag(true);
				}
			} else if(v.getId() == R.id.btn_sign_delete){
				setButtonsEnabled(false);
				// isClear makes the recomposed page and the next save ignore this user's existing
				// file.
				isClear = true;
				almeTixView.clear();
				updateReSignBitmap();
			}
			else if(v.getId() == R.id.page_pre){
				//上一页
				if(page <= 1){
					page = 1;
					saveToGif();
					return;
				}
				// The save of the current page happens inside updateImageView before the page
				// changes.
				updateImageView(page - 1);
			} else if(v.getId() == R.id.page_next){
				if(page >= pages){
					page = pages;
					saveToGif();
					return;
				}
				updateImageView(page + 1);
			}

		}
	};

	/**
	 * Sends the save broadcast, then dismisses; used both directly and from PROGRESSBAR_HIDE after
	 * a save.
	 */
	private void closeDialog() {
		Intent intent = new Intent();
		intent.setAction("com.almetix.iappoffice.fullsignature.save");
		mContext.sendBroadcast(intent);
		mDialog.dismiss();
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
			setButtonsEnabled(false);
			isChecked = isCheck;
			String checkedName = btn.getText().toString();
			int id = btn.getId();
			// Only per-user boxes update FileUtil's checked list; the showAll box itself is not a
			// user.
			if (id != R.id.showAll) {
				fileUtil.updateCheckedList(checkedName, isChecked);
			}
			if(isAll){
				return;
			}
			
			// One redraw per change: for showAll it starts before the child boxes are updated
			// below.
			updateCheckedBitmap(checkedName,id);
			
			if (id == R.id.showAll) {
				// Child boxes are found by the index ids from updateSliderDrawer; the current
				// user's box has no index id, so its lookup gives null and is skipped.
				for (int j = 0; j < childCount; j++) {
					isAll = true;
					CheckBox checkBox = (CheckBox) listLinearLayout.findViewById(j);
					if (checkBox != null) {
						checkBox.setChecked(isChecked);
					}
				}
				isAll = false;
			}

		}
	};

	/**
	 * 发送消息给Handle
	 * 
	 * @param what
	 */
	private void sendMsgToHandler(int what) {
		// Workers call this to post to myHandler, which runs on the looper of the thread that
		// built this object.
		Message message = new Message();
		message.what = what;
		myHandler.sendMessage(message);
	}

	/**
	 * Saves the strokes for the current page first, then loads page newPage on a worker thread. The page
	 * field is updated only after both steps, so the save path still names the old page.
	 */
	private synchronized void updateImageView(int newPage) {
		// synchronized covers only creating and starting the thread; the save and load run
		// unlocked on the worker.
		setButtonsEnabled(false);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);
				// An empty pad skips the save and goes straight to loading the new page.
				if (!almeTixView.isEmpty()) {
					// Built from the old page number. It has to be built before page = newPage further
					// down.
					path = directory + "" + userName + page + ".gif";

					bitmap = almeTixView.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
					if (markImgList != null) {
						int found = 0;
						for (int m = 0; m < markImgList.length; m++) {
							if (markImgList[m] != null) {
								if (markImgList[m].equals(path)) {
									found = 1;
								}
							}
						}
						if (found == 1) {
							isExists = true;
						} else {
							isExists = false;
						}
					} else {
						isExists = false;
					}
					Log.d("bb", "11=" + String.valueOf(bitmap));
					// Merge branch: the mapped strokes are combined with the file already at path;
					// isClear is not reset in this branch.
					if (isExists && !isClear) {
						bitmap = getScaledImage(bitmap);
						Bitmap bmp = BitmapFactory.decodeFile(path);
						bitmap = fileUtil.createBmp(bmp, bitmap);
						if (isGif) {
							writeGif(bitmap);
						} else {
							try {
								Log.d("bb", "isExists true 11=" + String.valueOf(bitmap));
								FileOutputStream out = new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						bitmap = getScaledImage(bitmap);

						Log.d("bb", "24=" + String.valueOf(bitmap));
						if (isGif) {
							writeGif(bitmap);
						} else {
							try {
								FileOutputStream out = new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// A new file is registered with FileUtil for the old page, and isUpdate
						// makes the user list refresh.
						if (!isExists) {
							fileUtil.markImagePath(path, userName, page);
							isUpdate = true;
						} else {
							isUpdate = false;
						}
						if (isClear) {
							isClear = false;
						}
					}
				}

				// Page images are named by number only, for example directory + "3.gif", while
				// signature files are directory + userName + page + ".gif".
				String pagePath = directory + newPage + ".gif";
				Log.d("bb", "pagePath=" + pagePath);
				sourceBmp = fileUtil.getCompoundBitmap(newPage, pagePath, false, typeFlag);
				// The mark list is reloaded for the new page before page changes, so the next save
				// compares against the right list.
				markImgList = getMarkImgPath(newPage);

				page = newPage;
				Log.d("bb", "updateImageView page= " + page);
				// PROGRESSBAR_HIDE_UPDATE shows the new page, rebuilds the user list and checks
				// showAll.
				sendMsgToHandler(PROGRESSBAR_HIDE_UPDATE);

			}
		};
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Maps a pad-sized stroke bitmap onto a blank page canvas of fixed size, undoing the page
	 * view's zoom and pan.
	 */
	private Bitmap getScaledImage(Bitmap bmp) {
		Log.d("bb", "Scaled Image start.");
		float[] values = new float[9];
		// Entries 0, 2 and 5 of an Android Matrix are the x scale, x translation and y
		// translation.
		imgView.getImageMatrix().getValues(values);
		Log.d("bb", "s=" + values[0] + "x=" + values[2] + "y=" + values[5]);

		Matrix matrix = new Matrix();
		int width,height;
		if(typeFlag == 2){
			width = 1123;
			height = 794;
		}else{
			width = 794;
			height = 1123;
		}
		float w = bmp.getWidth();
		float h = bmp.getHeight();
		// For a pad 1080 wide and width 794, scale is about 0.735; at zoom 2 the stroke factor
		// becomes 0.735 / 2, about 0.368. The x scale is used for both axes.
		float scale = width/w;
		matrix.postScale((1 / values[0]) * scale, (1 / values[0])*scale);
		// The pan offset is undone with its sign: a pan of -200 at zoom 2 with scale 0.735 gives
		// xz = 100 * 0.735 = 73.5 on the page canvas, an image moved right or down gives a
		// negative offset.
		float xz = -(values[2] / values[0])*scale;
		float y = -(values[5] / values[0])*scale;
		Log.d("bb", "xz=" + xz + ", y=" + y);
		Log.d("bb", "ww=" + bmp.getWidth() + ", hh=" + bmp.getHeight());
		// Strokes that fall outside the canvas after the offset are clipped.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(newBitmap, xz, y, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		Log.d("bb", "Scaled Image end.");
		return b;
	}

	/**
	 * 保存之前加载的 的当前页
	 */
	@SuppressLint("NewApi")
	private synchronized void saveToGif() {
		// An empty pad starts no thread and sends no handler message; only the buttons are
		// re-enabled.
		if (almeTixView.isEmpty()) {
			setButtonsEnabled(true);
		} else {
			// Built on the UI thread from the current page before the worker starts.
			path = directory + "" + userName + page + ".gif";

			Log.d("bb", "saveToGif bengin page path=" + path);
			
			Runnable runnable = new Runnable() {
				public void run() {
					sendMsgToHandler(PROGRESSBAR_SHOW);
					bitmap = almeTixView.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
					if (markImgList != null) {
						int found = 0;
						for (int m = 0; m < markImgList.length; m++) {
							if (markImgList[m] != null) {
								if (markImgList[m].equals(path)) {
									found = 1;
								}
							}
						}
						if (found == 1) {
							isExists = true;
						} else {
							isExists = false;
						}
					} else {
						isExists = false;
					}
					
					
					Log.d("bb", "11=" + String.valueOf(bitmap));

					if (isExists && !isClear) {
						bitmap = getScaledImage(bitmap);

						Bitmap bmp = BitmapFactory.decodeFile(path);

						bitmap = fileUtil.createBmp(bmp, bitmap);
						if (isGif) {
							writeGif(bitmap);
						} else {
							try {
								Log.d("bb", "isExists true 11=" + String.valueOf(bitmap));
								FileOutputStream out = new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						bitmap = getScaledImage(bitmap);

						Log.d("bb", "24=" + String.valueOf(bitmap));
						if (isGif) {
							writeGif(bitmap);
						} else {
							try {
								FileOutputStream out = new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (!isExists) {
							fileUtil.markImagePath(path, userName, page);
							isUpdate = true;
						} else {
							isUpdate = false;
						}
						if (isClear) {
							isClear = false;
						}
					}
					// After the write, the page is recomposed from the checked layers into
					// sourceBmp for PROGRESSBAR_HIDE to show.
					sourceBmp = fileUtil.getReSignBitmap(page, userName, isChecked, isClear);
                    try {
						FileOutputStream out = new FileOutputStream("/sdcard/" + "sssss.gif");
						sourceBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// PROGRESSBAR_HIDE also clears the pad and performs a pending close.
					sendMsgToHandler(PROGRESSBAR_HIDE);
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * Writes one frame to the path field; pixels matching opaque black are written as the
	 * transparent color.
	 */
	private synchronized void writeGif(Bitmap bmp) {
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.setTransparent(Color.argb(255, 0, 0, 0));
		encoder.start(path);
		encoder.addFrame(bmp);
		encoder.finish();
	}

	/**
	 * 更新checkbox对应的手写图片
	 * 
	 * @param checkedName
	 */
	private synchronized void updateCheckedBitmap(String checkedName, int id) {
		// Captures the name and id at call time; page, isChecked and isClear are read when the
		// thread runs.
		class MyRunnable implements Runnable {
			private String name;
			private int id;

			public MyRunnable(String name, int id) {
				this.name = name;
				this.id = id;
			}

			@Override
			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);
				sourceBmp = fileUtil.getCheckedBitmap(page, userName, isChecked, isClear, name, id);
				sendMsgToHandler(PROGRESSBAR_HIDE_RESIGN);
			}

		}
		Thread t = new Thread(new MyRunnable(checkedName, id));
		t.start();
	}

	/**
	 * Recomposes the page with the current isClear; unlike a save it does not reset isClear.
	 */
	private synchronized void updateReSignBitmap() {
		Runnable runnable = new Runnable() {
			public void run() {
				sendMsgToHandler(PROGRESSBAR_SHOW);
				sourceBmp = fileUtil.getReSignBitmap(page, userName, isChecked, isClear);
				sendMsgToHandler(PROGRESSBAR_HIDE_RESIGN);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * Rebuilds one checkbox per user name from FileUtil, all checked; an empty or null list leaves
	 * childCount at 0.
	 */
	public void updateSliderDrawer() {
		listLinearLayout.removeAllViewsInLayout();
		childCount = 0;
		checkedNameList = fileUtil.getCheckNameList();
		if (checkedNameList == null || checkedNameList.isEmpty()) {
			return;
		}
		int nameNum = checkedNameList.size();
		for (int i = 0; i < nameNum; i++) {
			CheckBox checkBox = new CheckBox(mDialog.getContext());
			checkBox.setText(checkedNameList.get(i));
			checkBox.setChecked(true);
			checkBox.setTextColor(Color.BLACK);
			// The current user's box is disabled and gets no index id, so it cannot be toggled and
			// the showAll loop skips it.
			if (checkedNameList.get(i).equals(userName)) {
				checkBox.setEnabled(false);
			}else{
				checkBox.setId(i);
			}
			checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
			listLinearLayout.addView(checkBox);
		}
		childCount = nameNum;
	}

	private FileUtil fileUtil;

	/**
	 * Also caches the sign directory; later changes inside fileUtil are not picked up.
	 */
	public void setFileUtil(FileUtil fileUtil) {
		this.fileUtil = fileUtil;
		directory = fileUtil.getSignDir();
	}

	/**
	 * Saved signature paths for the current page, compared with path by exact string equality.
	 */
	private String[] markImgList;

	/**
	 * Returns null when no FileUtil is set yet, which the saves treat as no existing file.
	 */
	private String[] getMarkImgPath(int page) {
		if (fileUtil == null) {
			return null;
		}
		return fileUtil.getAllMarkImgPath(page);
	}

	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("bb", "myHandler handleMessage");
			switch (msg.what) {
			// Blocks drawing while a worker reads or clears the pad.
			case PROGRESSBAR_SHOW:
				progressBar.bringToFront();
				progressBar.setVisibility(View.VISIBLE);
				almeTixView.setCanDraw(false);
				Log.d("bb", "progressBar show");
				break;
			// After saveToGif: the list is refreshed only when a new file was added, the pad is
			// cleared, and a pending close runs last so the broadcast follows the written file.
			case PROGRESSBAR_HIDE:
				if (isUpdate) {
					updateSliderDrawer();
				}
				if (sourceBmp != null) {
					imgView.setFlag(true);
					initImageView(sourceBmp);
				}
				progressBar.setVisibility(View.GONE);
				almeTixView.clear();
				almeTixView.setCanDraw(true);
				setButtonsEnabled(true);
				Log.d("bb", "progressBar gone");
				if (closeOnSave) {
					closeOnSave = false;
					closeDialog();
				}
				break;
			// After a page change; the list and showAll are refreshed only when the new page
			// loaded. Checking showAll fires its listener, and so a redraw, only if it was
			// unchecked.
			case PROGRESSBAR_HIDE_UPDATE:
				if (sourceBmp != null) {
					imgView.setFlag(true);
					initImageView(sourceBmp);
					updateSliderDrawer();
					showAll.setChecked(true);
				}
				progressBar.setVisibility(View.GONE);
				almeTixView.clear();
				almeTixView.setCanDraw(true);
				setButtonsEnabled(true);
				Log.d("bb", "progressBar gone update");
				break;
			// After a layer toggle or delete; unlike the other hide cases, the pad is not cleared.
			case PROGRESSBAR_HIDE_RESIGN:
				if (sourceBmp != null) {
					imgView.setFlag(true);
					initImageView(sourceBmp);
				}
				progressBar.setVisibility(View.GONE);
				almeTixView.setCanDraw(true);
				setButtonsEnabled(true);
				Log.d("bb", "progressBar gone resign");
				break;
			// Writes the last exported bitmap to path on the UI thread.
			case SAVE_BMP_GIF:
				if(bitmap != null){
					writeGif(bitmap);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * @param isGif
	 *            the isGif to set
	 */
	public void setGifFlag(boolean isGif) {
		this.isGif = isGif;
	}
	
	public void setEditType(int editType){
		this.editType = editType;
	}

	public void refreshDialog() {
	}

	/**
	 * Should be set before saves and page loads, which read it on worker threads.
	 */
	public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
	}

}
