/*
 * Extends the signing view with pen settings kept in the "pen_info" preferences. Construction
 * creates an AlmetixSignConfig bound to this view; its dialog, opened by doSettingHandwriteInfo,
 * writes the chosen size, color and type when it is closed. resetPenSetting reads those values
 * back and applies them through setPenInfo, while the getter overrides reread the file on every
 * call. The undo, redo, clear and save-check methods forward to the base view.
 */
package com.almetix.iappoffice.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almetix.kinggridsign.AlmeTixView;

/**
 * Handwriting view whose pen color and type getters read the "pen_info" preferences under the key
 * names held here, the same file AlmetixSignConfig writes.
 */
public class AlmeTixView1 extends AlmeTixView {
	private static final String TAG = "PDFHandwritingController"; // 日志TAG
	/**
	 * 圆珠笔
	 */
	public final static int TYPE_BALLPEN = 0;
	/**
	 * 刷笔
	 */
	public final static int TYPE_BRUSHPEN = 1;
	/**
	 * 铅笔
	 */
	public final static int TYPE_PENCIL = 2;
	/**
	 * 水彩笔
	 */
	public final static int TYPE_WATERPEN = 3;
	/**
	 * 简单手写配置保存控件
	 */
	private AlmetixSignConfig almetixSignConfig;
	/**
	 * 手写大小保存名字
	 */
	private String kgSignSizeName = "penMaxSize";
	/**
	 * 手写颜色保存名字
	 */
	private String kgSignColorName = "penColor";
	/**
	 * 手写笔触保存名字
	 */
	private String kgSignTypeName = "penType";
	private Context context;

	public AlmeTixView1(Context context) {
		super(context);
		init(context);
	}

	public AlmeTixView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 初始化手写配置
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		// The width and height are not used by this constructor.
		almetixSignConfig = new AlmetixSignConfig(this.context, this,
				this.kgSignSizeName, this.kgSignColorName, this.kgSignTypeName,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置手写显示的（颜色，大小，笔触）信息
	 * 
	 * @param size
	 *            手写大小
	 * @param argb
	 *            手写颜色
	 * @param pentype
	 *            手写笔触
	 */
	public void setPenInfo(float size, int argb, int pentype) {
		// Applies color, size and type to the base view in that order; nothing here writes them to
		// preferences.
		setPenColor(argb);
		setPenSize(size);
		setPenType(pentype);
	}

	public void doUndoHandwriteInfo() {
		undo();
	}

	public boolean canSave() {
		// Saving is allowed only when the base view reports ink, so an empty canvas gives false.
		return !isEmpty();
	}

	public void doRedoHandwriteInfo() {
		redo();
	}

	public void doSettingHandwriteInfo() {
		almetixSignConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置手写配置的保存名字
	 * 
	 * @param kgSignTypeName
	 *            手写笔触保存名字
	 * @param kgSignSizeName
	 *            手写大小保存名字
	 * @param kgSignColorName
	 *            手写颜色保存名字
	 */
	public void setPenSettingInfoName(String kgSignTypeName,
			String kgSignSizeName, String kgSignColorName) {
		// Only this view's own lookups use the new names. The config object created in init keeps
		// the names it got at construction, so its dialog still saves under those.
		this.kgSignTypeName = kgSignTypeName;
		this.kgSignSizeName = kgSignSizeName;
		this.kgSignColorName = kgSignColorName;
	}

	public void doClearHandwriteInfo() {
		clear();
	}

	public void resetPenSetting() {
		// These fallbacks apply only when no config object exists. Otherwise each value comes from
		// preferences with the config's own defaults: width 10, color red, type ballpen.
		float size = 31.949999f;
		int argb = Color.BLACK;
		int type = TYPE_BALLPEN;
		if (almetixSignConfig != null) {
			size = almetixSignConfig.getPenMaxSizeFromXML(kgSignSizeName);
			argb = almetixSignConfig.getPenColorFromXML(kgSignColorName);
			type = almetixSignConfig.getPenTypeFromXML(kgSignTypeName);
		}
		setPenInfo(size, argb, type);
	}

	protected float getPenWidth() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		// A stored width below 2, or a missing one, yields 10. For example, a saved 1.5 gives 10
		// and a saved 5 gives 5.
		float w = sharedPreferences.getFloat(kgSignSizeName, 10.0f);
		return (!(w < 2) ? sharedPreferences.getFloat(kgSignSizeName, 10.0f)
				: 10.0f);
	}

	@Override
	public int getPenColor() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		// A stored zero, which is fully transparent, is replaced by black, as is a missing key.
		int c = sharedPreferences.getInt(kgSignColorName, Color.BLACK);
		return ((c != 0) ? sharedPreferences.getInt(kgSignColorName, Color.BLACK)
				: Color.BLACK);
	}

	@Override
	public int getPenType() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		// A missing key and a stored 0 both give TYPE_BALLPEN; any other stored integer is
		// returned unchanged.
		int t = sharedPreferences.getInt(kgSignTypeName, TYPE_BALLPEN);
		return ((t != 0) ? sharedPreferences.getInt(kgSignTypeName, TYPE_BALLPEN)
				: TYPE_BALLPEN);
	}

	public void setCopyRight(Activity activity,String copyRight) {
		setAuthorization(activity, context, copyRight, "1", "", "");
	}
}
