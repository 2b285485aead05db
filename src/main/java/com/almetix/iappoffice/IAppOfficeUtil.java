/*
 * Wraps an IAppOffice document control for one Activity. The constructor registers one receiver
 * for eight broadcast actions, builds and configures the control, then copies the iAppOffice.wee
 * asset into a WEE folder on external storage. After that, openLocalFile, openWebFile and
 * createLocalFile set file fields on the control and ask it to open. The read-only, revise-mode
 * and user-name setters store their value and push it to the control at once. unInitIAppOffice
 * unregisters the receiver and releases the control; the receiver only logs each action it gets.
 */
package com.almetix.iappoffice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.almetix.iappoffice.file.FileUtil;

import java.io.File;

public class IAppOfficeUtil {
	
	static final String COPYRIGHT_VALUE_FORTRY = "SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLiUHbjadYueX9v51H9GgnjUhmNW1xPkB++KQqSv/VKLDsR8V6RvNmv0xyTLOrQoGzAT81iKFYb1SZ/Zera1cjGwQSq79AcI/N/6DgBIfpnlwiEiP2am/4w4+38lfUELaNFry8HbpbpTqV4sqXN1WpeJ7CHHwcDBnMVj8djMthFaapMFm/i6swvGEQ2JoygFU368sLBQG57FhM8Bkq7aPAVnSivRuSlEWh/3amWqlmf53x6aD2yiupr6ji7hzsE6/Q8+8WcsrGVLl3zOGriO8JAgfD/aknj9SAdcbqTXUmtPiVWEbHWAH22+t7LdPt+jEN7FwOixTutkXFqN7Z6YvH2Kcd2k72+1SjzDw0qWe3PQeSgCNRP4FpYjl8hG/IVrYXAg6SVLcb1PurpgdtpX/jJOW8fXpxdRHfEuWC1PB9ruQ=";
	
	/**
	 * Evaluated once, when the class loads; EXTENSION_PATH is built from it.
	 */
	public static String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath().toString();

	private static final String TAG = "IAppOfficeUtil";
	
	final static String BROADCAST_FILE_NOT_FIND = "com.almetix.notfind.office";
	final static String BROADCAST_FILE_SAVE_PIC = "com.almetix.iappoffice.save.pic";
	final static String BROADCAST_FILE_SHOWHANDWRITE = "com.almetix.iappoffice.showHandwrite";
	
	/**
	 * Folder that loadWeeFile creates if needed and copies iAppOffice.wee into.
	 */
	private final String EXTENSION_PATH = SDCARD_ROOT_PATH + "/WEE";

	private boolean isReadOnly;
	private boolean isReviseMode;
	
	private Activity activity;
	private IAppOffice iappoffice;
	private GetReceiver getRec;

	/**
	 * Pushed to the control in initIAppOffice and kept in step by setUserName afterwards.
	 */
	private String userName = "admin";
	
	/**
	 * Order matters: getRec must exist before unInitIAppOffice can unregister it, and iappoffice
	 * must exist before any setter or open method runs.
	 */
	public IAppOfficeUtil(Activity activity) {
		this.activity = activity;
		registerIntentFilters();
		initIAppOffice();
		loadWeeFile();
	}
	
	private void initIAppOffice(){
		iappoffice = new IAppOffice(activity);	
		IAppOffice.copyRight = COPYRIGHT_VALUE_FORTRY;
		iappoffice.setCopyRight(IAppOffice.copyRight);
		// 初始化金格控件服务
		int result = iappoffice.init();
		// Only a return of 1 counts as success; any other value is just logged, so the object is
		// still built and later calls go ahead regardless.
		if(1==result){
			Log.d(TAG, "iappoffice init success");
		}else{
			Log.d(TAG, "iappoffice init failed");
		}
		
		//----------------其他参数
		iappoffice.setIsReviseMode(isReviseMode);
		// At construction both flags still hold their false defaults; setReadOnly and
		// setReviseMode change them later.
		iappoffice.setReadOnly(isReadOnly);
		iappoffice.setModuleType("information");
		iappoffice.setUserName(userName);
		iappoffice.setText("");
		iappoffice.setURLRequestProperty("Content-Type",
          "multipart/form-data");
	}
	
	/**
	 * Call it once: getRec is unregistered here, and a second unregisterReceiver call for the same
	 * receiver throws IllegalArgumentException.
	 */
	public void unInitIAppOffice(){
		activity.unregisterReceiver(getRec);
		if (iappoffice != null) {	
			iappoffice.unInit();
		}	
	}
	
	/**
	 * mkdirs' result is not checked, and copy failures are printed and swallowed, so construction
	 * finishes even if the asset never reaches EXTENSION_PATH.
	 */
	private void loadWeeFile(){
		File file = new File(EXTENSION_PATH);
		if (!file.exists()){
			file.mkdirs();
		}
		try {
			FileUtil.copyAssetsFileToSDCard(activity, "iAppOffice.wee", EXTENSION_PATH + "/iAppOffice.wee");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广播接收器，用来判断用户点击了那个按钮，虚拟按键等
	 */
	public void registerIntentFilters() {

		// 硬件按键
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.almetix.iappoffice.back");

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.almetix.iappoffice.home");

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.almetix.iappoffice.save");

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.almetix.iappoffice.close");

		IntentFilter filter5 = new IntentFilter();
		filter5.addAction(BROADCAST_FILE_NOT_FIND);

		IntentFilter filter6 = new IntentFilter();
		filter6.addAction(BROADCAST_FILE_SAVE_PIC);

		IntentFilter filter7 = new IntentFilter();
		filter7.addAction(BROADCAST_FILE_SHOWHANDWRITE);

		IntentFilter filter8 = new IntentFilter();
		filter8.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// One receiver is registered with eight single-action filters, so the single
		// unregisterReceiver call in unInitIAppOffice removes it from all of them.
		getRec = new GetReceiver();
		activity.registerReceiver(getRec, filter1);
		activity.registerReceiver(getRec, filter2);
		activity.registerReceiver(getRec, filter3);
		activity.registerReceiver(getRec, filter4);
		activity.registerReceiver(getRec, filter5);
		activity.registerReceiver(getRec, filter6);
		activity.registerReceiver(getRec, filter7);
		activity.registerReceiver(getRec, filter8);

	}

	public class GetReceiver extends BroadcastReceiver {

		public GetReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Each case only logs; no action changes any field or calls the control.
			switch (action) {
			case "com.almetix.iappoffice.back":
				Log.d(TAG, "BACK_DOWN");
				break;
			case "com.almetix.iappoffice.home":
				Log.d(TAG, "HOME_DOWN");
				break;
			case "com.almetix.iappoffice.save":
				Log.d(TAG, "FILE_SAVE");
				break;
			case "com.almetix.iappoffice.close":
				Log.d(TAG, "FILE_CLOSE");
				break;
			case BROADCAST_FILE_SAVE_PIC:
				Log.d(TAG, "FILE_SAVE_PIC");
				break;
			case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
				Log.d(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				break;
			case BROADCAST_FILE_NOT_FIND:
				Log.d(TAG, "FILE_NOT_FIND");
				break;
			case BROADCAST_FILE_SHOWHANDWRITE:
				Log.d(TAG, "FILE_SHOWHANDWRITE");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 本地打开文件
	 */
	public void openLocalFile(String filePath, String fileType) {
		Log.e(TAG, "openLocalFile");
		// A missing path shows a toast and returns before any control field is set.
		if(!FileUtil.fileIsExists(filePath)){
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Local opens use setPGFType(false) and appOpen(true); openWebFile uses the opposite pair.
		iappoffice.setPGFType(false);
		iappoffice.setFileName(filePath);
		iappoffice.setFileType(fileType);
		iappoffice.appOpen(true);
	}
	
	/**
	 * 网络打开文件
	 */
	public void openWebFile(String webUrl, String recordId, String fileType) {
		Log.e(TAG, "openWebFile");
		iappoffice.setPGFType(true);
		iappoffice.setRecordId(recordId);
		iappoffice.setFileType(fileType);
		iappoffice.setEditType(0);
		// recordId and fileType are joined with no separator: "42" and ".doc" give "42.doc".
		iappoffice.setFileName(recordId + fileType);
		iappoffice.setWebUrl(webUrl);
		iappoffice.appOpen(false);
	}
	
	/**
	 * 新建并打开文件
	 */
	public void createLocalFile(String filePath, String fileType){
		Log.e(TAG, "newAndOpen");
		// The reverse of openLocalFile's check: a new file is made only when the path does not
		// exist yet; otherwise only a toast is shown.
		if(!FileUtil.fileIsExists(filePath)){
			iappoffice.setPGFType(false);
			iappoffice.setFileName(filePath);
			iappoffice.setFileType(fileType);
			iappoffice.newAndOpen();
		}else {
			Toast.makeText(activity, "该文件名的文件已经存在，请重新命名", Toast.LENGTH_SHORT).show();
		}
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
		iappoffice.setUserName(this.userName);
	}
	
	public boolean isReviseMode() {
		return isReviseMode;
	}
	
	/**
	 * Returns this so calls can be chained, unlike setReadOnly and setUserName, which return
	 * nothing.
	 */
	public IAppOfficeUtil setReviseMode(boolean isReviseMode) {
		this.isReviseMode = isReviseMode;
		// The new mode reaches the control at once, as do setReadOnly and setUserName.
		iappoffice.setIsReviseMode(this.isReviseMode);
		return this;
	}
	
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		iappoffice.setReadOnly(this.isReadOnly);
	}
}
