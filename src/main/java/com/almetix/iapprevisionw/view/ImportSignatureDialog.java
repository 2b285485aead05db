/*
 * Shows a centered popup in which the named user picks a stamp from a list fetched from the
 * server, enters a password and loads that stamp into a revision view; confirming passes the saved
 * bitmap to a listener. Network calls run on worker threads and report back only through message
 * codes to a Handler, which fills the spinner, updates the prompt text and sets hasStamp.
 * showSignatureWindow builds the views through getPopupView before any worker starts, because the
 * handler writes to views assigned there.
 */
package com.almetix.iapprevisionw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.brilelix.goa.R;

import com.almetix.iapprevision.iAppRevisionUtil;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.DocumentParams;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;

import java.io.File;

public class ImportSignatureDialog {
	
	private Context context = null;
	private PopupWindow mPopupWindow = null;
	private int canvas_width;
	private int canvas_height;
	private Spinner choose_signature_spinner;
	private iAppRevisionView show_stamp_view;
	private TextView prompt_textView;
	/**印章名称*/
	private String mark_name;
	/** 服务URL */
	private String url;
	private InputMethodManager inputMethodManager; 
	private String userName; //用户名
	/**
	 * Set only after a loaded stamp image decodes into a bitmap; the OK button refuses to finish
	 * while it is false, so content drawn by hand alone is not accepted.
	 */
	private boolean hasStamp = false;
	private iAppRevision_iWebRevision appRevision_iWebRevision;
	/**
	 * Written by the list worker thread and read later by the handler and the spinner listener;
	 * stays null if the request returns nothing.
	 */
	private String[] signatureList_arr = null;
	/**获取印章成功*/
	private final int MSG_WHAT_GET_SIGATURE_SUCCESS = 1;
	/**获取印章失败*/
	private final int MSG_WHAT_GET_SIGATURE_FAILED = 2;
	/**获取印章列表成功*/
	private final int MSG_WHAT_GET_SIGATURELIST_SUCCESS = 3;
	/**获取印章列表失败*/
	private final int MSG_WHAT_GET_SIGATURELIST_FAILED = 4;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GET_SIGATURE_SUCCESS:
				// The loaded image is read back from this path; if no file exists there, nothing
				// is shown and the prompt keeps its previous text.
				String userMarkPath = appRevision_iWebRevision.getSignaturePath();
				File userMarkFile = new File(userMarkPath);
				if (userMarkFile.exists()) {
					Bitmap bitmap = iAppRevisionUtil.getBitmapFromFile(userMarkFile);
					if (bitmap != null) {
						show_stamp_view.showRevisionImage(bitmap, false);
						hasStamp = true;
						prompt_textView.setText("打开成功！");
					} else {
						prompt_textView.setTextColor(Color.RED);
						prompt_textView.setText("打开失败:格式或其他错误！");
					}
				}
				break;
			case MSG_WHAT_GET_SIGATURE_FAILED:
				prompt_textView.setTextColor(Color.RED);
				prompt_textView.setText("打开失败:签名或密码错误！");
				break;
			case MSG_WHAT_GET_SIGATURELIST_SUCCESS:
				// The adapter wraps the array stored by the worker before it posted this message.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, signatureList_arr);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				choose_signature_spinner.setAdapter(adapter);
				break;
			case MSG_WHAT_GET_SIGATURELIST_FAILED:
				prompt_textView.setTextColor(Color.RED);
				prompt_textView.setText("获取签章列表异常，请检查网络再重试！");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The context is later cast to Activity in showSignatureWindow, so it has to be an Activity.
	 */
	public ImportSignatureDialog(iAppRevision_iWebRevision appRevision_iWebRevision, String url, Context context,
			int canvas_width, int canvas_height, String userName) {
		this.context = context;
		this.canvas_height = canvas_height;
		this.canvas_width = canvas_width;
		this.url = url;
		inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.userName = userName;
		this.appRevision_iWebRevision = appRevision_iWebRevision;
	}
	
	/**
	 * 显示输入签名的窗口
	 */
	public void showSignatureWindow() {
		View view = getPopupView();
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(android.R.style.Widget_PopupWindow);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		// Shown over the host's window: the popup's own view has no window token yet.
		mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// This is a static flag on iAppRevisionView, so switching it off affects every revision
		// view, not only show_stamp_view.
		iAppRevisionView.isRevisionImgCanZoom = false;
	}
	
	/**
	 * 获取签章列表
	 */
	private void getSignatureList() {
		// The request runs off the main thread; its result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The list request goes to the shared documentId, so it is pointed at this url.
				DocumentParams.documentId = url;
				signatureList_arr = appRevision_iWebRevision.getSignatureList();
				// A null list and an empty list are both reported as a failure.
				if (signatureList_arr == null || signatureList_arr.length <= 0) {
					handler.sendEmptyMessage(MSG_WHAT_GET_SIGATURELIST_FAILED);
				} else {
					// Defaults the stamp name to the first entry, so stamping works even if the
					// user never changes the spinner.
					mark_name = signatureList_arr[0];
					handler.sendEmptyMessage(MSG_WHAT_GET_SIGATURELIST_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * 当前窗口绑定的layout
	 */
	@SuppressLint("InflateParams")
	private View getPopupView() {
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.import_signature_layout, null);
		TextView title = (TextView) view.findViewById(R.id.titile_prompt);
		RelativeLayout sign_canvas_rl = (RelativeLayout) view.findViewById(R.id.sign_canvas);
		choose_signature_spinner = (Spinner) view.findViewById(R.id.choose_signature);
		prompt_textView = (TextView) view.findViewById(R.id.prompt_info);
		final  EditText pwd_edittext = (EditText) view.findViewById(R.id.pwd_edittext);
		Button close_btn = (Button) view.findViewById(R.id.close);
		Button ok_btn = (Button) view.findViewById(R.id.ok);
		show_stamp_view = (iAppRevisionView) view.findViewById(R.id.show_stamp_btn);
		final Button stamp_btn = (Button) view.findViewById(R.id.sign_btn);
		
		title.setText("请"+userName+"签名盖章");
		// The signing area is sized to the canvas width and height given to the constructor.
		LayoutParams params = new LayoutParams(canvas_width, canvas_height);
		sign_canvas_rl.setLayoutParams(params);
		// Runs every time the popup view is built, so each showSignatureWindow call fetches the
		// list again.
		getSignatureList();
		choose_signature_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {   
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can fire before the list exists, so a null array leaves mark_name
                // unchanged.
                if (signatureList_arr != null) {
                	mark_name = signatureList_arr[position];
                }
            }   
            @Override   
            public void onNothingSelected(AdapterView<?> parent) {   
            }   
        });  
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image is saved before hasStamp is checked, so the toast appears either when
				// nothing was saved or when no stamp was loaded.
				Bitmap bitmap = show_stamp_view.saveRevisionImage(userName, false);
				if (bitmap != null && hasStamp) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					if (signatureListener != null) {
						signatureListener.onCloseWidndow(bitmap);
					}
				} else {
					Toast.makeText(context, "没有保存内容", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		stamp_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moving focus onto the button takes it away from the password field before the
				// keyboard is hidden.
				stamp_btn.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(stamp_btn.getWindowToken(), 0);
				// The password is read here on the UI thread, and the worker below only sees this
				// final copy.
				final String pwd = pwd_edittext.getText().toString().trim();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Loads the chosen stamp to external storage; any result containing
						// "error" counts as failure, for example a wrong password.
						String result = appRevision_iWebRevision.loadSignatureImage(url, userName, mark_name, pwd,
								Environment.getExternalStorageDirectory().toString());
						if (result.contains("error")) {
							handler.sendEmptyMessage(MSG_WHAT_GET_SIGATURE_FAILED);
						} else {
							handler.sendEmptyMessage(MSG_WHAT_GET_SIGATURE_SUCCESS);
						}
					}
				}).start();
			}
		});
		return view;
	}
	
	/**
	 * Optional; when it is null, OK still dismisses the popup but hands the bitmap to no one.
	 */
	private OnSignatureListener signatureListener = null;

	public void setSignatureListener(OnSignatureListener signatureListener) {
		this.signatureListener = signatureListener;
	}

	/**
	 * onCloseWidndow is called with the saved stamp bitmap after the popup has been dismissed.
	 */
	public interface OnSignatureListener {
		public void onCloseWidndow(Bitmap bitmap);
	}
}
