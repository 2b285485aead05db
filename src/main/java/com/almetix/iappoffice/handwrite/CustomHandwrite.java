package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.iappoffice.constant;
import com.almetix.kinggridsign.AlmeTixView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CustomHandwrite implements constant{
	private AlmeTixView almeTixView;
	private AlertDialog mSettingDialog;
	private AlertDialog mDialog;

	/**
	 * Folder that saveToPng writes signature images into.
	 */
	private String imgfoldpath;
	/**
	 * Text shown in the register_company view of the dialog.
	 */
	private String register;

	private AlmetixSignConfig ksConfig = null;
	// handwrite view win button
	private Button penButton;
	private Button okButton;
	private Button clearButton;
	private Button closeButton;
	private Button redoButton;
	private Button undoButton;
	private TextView registerCompany;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Reset to 0 at the start of showHandwrite, so the pen setup there always runs.
	 */
	private int handwriteType = 0;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public CustomHandwrite(Activity activity,Context context,String path,String register) {
		this.mActivity = activity;
		this.mContext = context;
		this.imgfoldpath = path;
		this.register = register;
	}
	
	/**
	 * This constructor leaves mActivity null, yet showHandwrite passes mActivity to
	 * setAuthorization and AlmetixSignConfig.
	 */
	public CustomHandwrite(Context context,String path,String register) {
		this.mContext = context;
		this.imgfoldpath = path;
		this.register = register;
	}


	
    
	@SuppressLint("NewApi")
	public void showHandwrite(){
		AlertDialog.Builder builder = null;
		// Every getIdentifier lookup uses this package, so layouts, ids and the style resolve from
		// the host app's resources by name.
		String tPackageName = mContext.getPackageName();
		Log.v("zxg", "1、mContext = " + mContext);
		// getIdentifier returns 0 when "processDialog" is absent; if the two-argument Builder
		// constructor does not exist on the device, NoSuchMethodError falls back to the unthemed
		// one.
		try{
			builder = new AlertDialog.Builder(mContext,mContext.getResources().getIdentifier("processDialog", "style", tPackageName));
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		}	
		String mModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
		if(mModel.length()<4){
			mModel.length();
		}
		Log.d("Kevin","mModel : "+mModel);
		handwriteType = 0;
		View view = LayoutInflater.from(mContext).inflate(
				mContext.getResources().getIdentifier("handwrite", "layout", tPackageName), null);
		almeTixView = (AlmeTixView)view.findViewById(mContext.getResources().getIdentifier("writing_canvas", "id", tPackageName));
		Log.v("zxg", "mContext = " + mContext);
		almeTixView.setAuthorization(mActivity, mActivity, IAppOffice.copyRight, "2", "", "");

		// Pen settings are kept in the app-private "pen_info" preference file.
		sharedPreferences = mContext.getSharedPreferences(
				"pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		penButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_pen", "id", tPackageName));
		penButton.setOnClickListener(onBtnClickListener);
		
		okButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_save", "id", tPackageName));
		okButton.setOnClickListener(onBtnClickListener);
		
		clearButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_clear", "id", tPackageName));
		clearButton.setOnClickListener(onBtnClickListener);
		
		closeButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_close", "id", tPackageName));
		closeButton.setOnClickListener(onBtnClickListener);
		
		redoButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_redo", "id", tPackageName));
		redoButton.setOnClickListener(onBtnClickListener);
		
		undoButton = (Button)view.findViewById(mContext.getResources().getIdentifier("btn_undo", "id", tPackageName));
		undoButton.setOnClickListener(onBtnClickListener);
		
		registerCompany = (TextView)view.findViewById(mContext.getResources().getIdentifier("register_company", "id", tPackageName));
		registerCompany.setText(register);
		
		// The same three key names given here are passed again to the getters below to read each
		// pen setting.
		ksConfig = new AlmetixSignConfig(mActivity,mContext,almeTixView
				,"penMaxSize"
				,"penColor"
				,"penType"
				,ViewGroup.LayoutParams.WRAP_CONTENT
				,ViewGroup.LayoutParams.WRAP_CONTENT);
		

		float penSize = ksConfig.getPenMaxSizeFromXML("penMaxSize");
		
		int thai = 0;
		
		if (penSize < 13) {
			thai = -1;
		} else if (penSize == 13f) {
		} else {
			thai = 1;
		}
		
		
		if (handwriteType == 0) {
			almeTixView.setPenType(ksConfig.getPenTypeFromXML("penType"));
			almeTixView.setPenSize(penSize);
			almeTixView.setPenColor(ksConfig.getPenColorFromXML("penColor"));
		}
		
		mDialog = builder.create();
		mDialog.setView(view, 0, 0, 0 ,0);
		// Makes the dialog a system-alert window rather than one tied to the Activity; Android
		// allows this only with the SYSTEM_ALERT_WINDOW permission.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		DisplayMetrics m = new DisplayMetrics();
		mDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(m);
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
		// On a 1080x1920 screen this asks for 972x1152 pixels at 95% opacity.
		p.width = (int) (m.widthPixels * 0.9);
		p.height = (int) (m.heightPixels * 0.6);
		p.alpha = 0.95f;
		mDialog.getWindow().setAttributes(p);
		
		mDialog.show();
		
		// After show the layout is set again: integer math gives the same width (1080*9/10 = 972),
		// but height becomes WRAP_CONTENT, replacing the 60% set above.
		int dialogWidth = m.widthPixels * 9/10;
		mDialog.getWindow().setLayout(
				dialogWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the save and close buttons dismiss through this class; taps outside are ignored.
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	public View.OnClickListener onBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids are resolved by name on every click and compared with the clicked view's id, one
			// button per branch.
			if(v.getId()==mContext.getResources().getIdentifier("btn_pen", "id", mContext.getPackageName())){
				ksConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}else if(v.getId()==mContext.getResources().getIdentifier("btn_save", "id", mContext.getPackageName())){
				// Whatever format is passed here, saveToPng writes the cropped image as PNG under
				// a name like "tmpimg1234.png".
				Bitmap bitmap = almeTixView.exportToBitmap(true, Bitmap.CompressFormat.JPEG , false);
				String fileName = "tmpimg";
				fileName += System.currentTimeMillis() + ".png";
				// A null export shows "empty" as a toast and leaves the dialog open for more
				// drawing.
				if(bitmap != null){  
					saveToPng(cutImage(bitmap), fileName);
					// saveToPng catches its own IO errors, so the dialog closes whether or not the
					// file was written.
					dismiss();
				}else{
					Toast.makeText(mContext, "签批内容为空", Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId()==mContext.getResources().getIdentifier("btn_clear", "id", mContext.getPackageName())){
				almeTixView.clear();
			}else if(v.getId()==mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName())){
				dismiss();
			}else if(v.getId()==mContext.getResources().getIdentifier("btn_redo", "id", mContext.getPackageName())){
				almeTixView.redo();
			}else if(v.getId()==mContext.getResources().getIdentifier("btn_undo", "id", mContext.getPackageName())){
				almeTixView.undo();
			}
		}
	};

	/**
	 * dismiss handwrite dialog
	 */
	public void dismiss(){
		if(ksConfig != null){
			ksConfig.dismiss();
		}
		
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	// Each bound stops at the last blank row or column before the drawn content
	public static Bitmap cutImage(Bitmap bitmap) { 
		int x = 0;
		int y = 0;
		int color;
		int up = 0;
		int left = 0;
		int right = bitmap.getWidth()-1;
		int bottom = bitmap.getHeight()-1;

		// A nonzero pixel is anything but fully transparent black. Trace: 10 columns wide, content
		// only in columns 3 to 6; left becomes 0, 1, 2 and stops, and the right scan gives 9, 8,
		// 7, so width is 7 - 2 = 5 starting at column 2.
		for (x = 0; x < bitmap.getWidth(); x++) {
			color = 0;
			for (y = 0; y < bitmap.getHeight(); y++) {
				if(bitmap.getPixel(x,y)!=0){
					color = bitmap.getPixel(x,y);
					break;
				}
			}
			if(color!=0){
				break;
			}
			left = x;
		}
		for (y = 0; y < bitmap.getHeight(); y++) {
			color = 0;
			for (x = 0; x < bitmap.getWidth(); x++) {
				if(bitmap.getPixel(x,y) != 0 ){
					color = bitmap.getPixel(x, y);
					break;
				}
			}
			if(color!=0){
				break;
			}
			up = y;
		}
		for (x = bitmap.getWidth() - 1; x >= 0; x--) {
			color = 0;
			for (y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x,y)!=0) {
					color = bitmap.getPixel(x, y);
					break;
				}
			}
			if(color!=0){
				break;
			}
			right = x;
		}
		for (y = bitmap.getHeight() - 1; y >= 0; y--) {
			color = 0;
			for (x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y)!=0) {
					color = bitmap.getPixel(x, y);
					break;
				}
			}
			if(color!=0){
				break;
			}
			bottom = y;
		}
		// If no pixel is nonzero, left ends at width-1 and right at 0, so the width is not
		// positive and createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(bitmap, left, up, right - left, bottom - up);
	}

	/**
	 * fileName is taken relative to imgfoldpath; an existing file of that name is overwritten.
	 */
	private void saveToPng(Bitmap bitmap, String fileName) {
		File file = new File(imgfoldpath, fileName);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// No file to write to (a missing or read-only folder): nothing is saved or broadcast.
			e.printStackTrace();
			return;
		}
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbb=====" + imgfoldpath);
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbb=====" + bitmap);
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbbooooo=====" + fOut);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			// The broadcast goes out only after flush and close succeed; an IOException from
			// either prints and sends nothing.
			fOut.flush();
			fOut.close();
			Intent intent = new Intent();
			// The written file's own path, with or without a "/" at the end of imgfoldpath.
			intent.putExtra("imgpath", file.getPath());
			// Receivers of "com.almetix.imgpath" read the saved path from the "imgpath" extra.
			intent.setAction("com.almetix.imgpath");
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	
}
