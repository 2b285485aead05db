/*
 * Holds the pen settings dialog for a signing view and the "pen_info" preferences that store its
 * choices. showSettingWindow builds the layout through initSettingView, which loads the saved
 * type, color and width into the working fields changeType, changeColor and changeWidth. The color
 * grid, the type grid and the seek bar then edit those fields. The close button calls dismiss,
 * which pushes the working values to the view and commits them to preferences. The getters read
 * the same file, and AlmeTixView1 also uses them to restore the pen.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.kinggridsign.AlmeTixView;

/**
 * PDF手写控件配置
 */
class AlmetixSignConfig {
	/**
	 * These values must match the position order of the ImageAdapter icons and AlmeTixView1's
	 * TYPE_ constants, because a grid position is stored directly as the type.
	 */
	private static final int TYPE_BALLPEN = 0;
	private static final int TYPE_BRUSHPEN = 1;
	private static final int TYPE_PENCIL = 2;
	private static final int TYPE_WATERPEN = 3;

	private Context context;
	private AlmeTixView almetixView;
	private PopupWindow mSettingWindow;
	private Resources resources;
	private String packageName;
	// 当前所用画笔颜色
	private int changeColor;
	// 当前所用画笔宽度
	private float changeWidth;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private AlertDialog mDialog; // 弹出框，显示手写设置
	private Activity activity=null;

	// 画笔颜色选择器的颜色
	private static final int[] m_penColors = new int[] {
			Color.argb(0xFF, 0x2C, 0x98, 0x8C), Color.argb(0xFF, 0x30, 0x73, 0xAA),
			Color.argb(0xFF, 0x8B, 0x1A, 0x63), Color.argb(0xFF, 0x70, 0x65, 0x59),
			Color.argb(0xFF, 0x28, 0x24, 0x25), Color.argb(0xFF, 0xE2, 0xE2, 0xE2),
			Color.argb(0xFF, 0xDB, 0x58, 0x32), Color.argb(0xFF, 0x81, 0xB8, 0x45),
			Color.argb(0xFF, 0xFF, 0X00, 0X00), Color.argb(0xFF, 0X00, 0XFF, 0X00) };

	private int minPenSize;// 画笔的默认宽度
	private int changeType = TYPE_BALLPEN;// 当前所用画笔类型
	private String pen = "";
	private String penMaxSizeName = "penMaxSize";
	private String penColorName = "penColor";
	private String penTypeName = "penType";
	/**
	 * The seek bar maps progress p to width minPenSize + p, so widths run from the type
	 * default to the default plus progress. For example, brush with progress 10 gives 70..80.
	 */
	private final int DEFAULT_PROGRESS = 10;// 宽度进度条的默认范围
	private final int BRUSH_DEFAULT_PENSIZE = 70;// 刷笔的默认宽度
	private final int BALL_DEFAULT_PENSIZE = 2;// 圆珠笔的默认宽度
	private final int PENCIL_DEFAULT_PENSIZE = 5;// 铅笔的默认宽度
	private final int WATER_DEFAULT_PENSIZE = 30;// 水彩笔的默认宽度

	/**
	 * 控制画笔宽度的进度条最大值，默认为10
	 */
	private int progress = DEFAULT_PROGRESS;// progress控制最大宽度

	/**
	 * Works like the seven-argument constructor but also sets the seek bar range. An empty or null
	 * key name keeps the default name.
	 */
	public AlmetixSignConfig(Context context, AlmeTixView almetixView,
			String penMaxSizeName, String penColorName, String penTypeName,
			int width, int height, int progress) {
		this.context = context;
		this.almetixView = almetixView;
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;
		this.progress = progress;
		init();
	}

	/**
	 * Opens only the preferences; with no view attached, this instance serves the getters and
	 * setters for stored values.
	 */
	public AlmetixSignConfig(Context context) {
		this.context = context;
		init();
	}

	public AlmetixSignConfig(Context context, AlmeTixView almetixView,
			String penMaxSizeName, String penColorName, String penTypeName,
			int width, int height) {
		this.context = context;
		this.almetixView = almetixView;
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;
		init();
	}
	
	public AlmetixSignConfig(Activity activity,Context context, AlmeTixView almetixView,
			String penMaxSizeName, String penColorName, String penTypeName,
			int width, int height) {
		this.activity = activity;
		this.context = context;
		this.almetixView = almetixView;
				
		if (!TextUtils.isEmpty(penMaxSizeName))
			this.penMaxSizeName = penMaxSizeName;
		if (!TextUtils.isEmpty(penColorName))
			this.penColorName = penColorName;
		if (!TextUtils.isEmpty(penTypeName))
			this.penTypeName = penTypeName;
		init();
	}

	@SuppressLint("NewApi")
	public void showSettingWindow(int width, int height) {
		AlertDialog.Builder builder;
		// Applies the style named processDialog, looked up by name. On platforms that lack the
		// two-argument builder constructor, the NoSuchMethodError falls back to the default theme.
		try {
			builder = new AlertDialog.Builder(context,
					context.getResources().getIdentifier("processDialog",
							"style", context.getPackageName()));
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(context);
		}
		// Must run before the dialog is shown, because it fills the working fields and also sets
		// the resources and packageName fields that the grid adapters read.
		View mView = initSettingView(width, height);
		mDialog = builder.create();
		mDialog.setView(mView, 0, 0, 0, 0);
		// The system alert type lets the dialog appear at system level rather than inside an
		// activity window.
		mDialog.getWindow().setType(
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 系统级别
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);// 点击对话框外部不关闭
	}

	private void init() {
		// Every read and write in this class goes through this one preferences file, which
		// AlmeTixView1's getters also read.
		sharedPreferences = context.getSharedPreferences(
				"pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 将界面选取的画笔的类型、颜色、粗细应用到手写控件并填充到XML文件中
	 */
	public void dismiss() {
		// Does nothing until showSettingWindow has built the dialog, since before that the working
		// fields hold no loaded values.
		if (mDialog != null) {
			almetixView.setPenColor(changeColor);
			almetixView.setPenSize(changeWidth);
			almetixView.setPenType(changeType);
			
			// Authorization receives the activity when one was supplied and the stored context
			// otherwise.
			if(activity!=null){
				almetixView.setAuthorization(null, activity, IAppOffice.copyRight, "2", "", "");
			}else{
				almetixView.setAuthorization(null, context, IAppOffice.copyRight, "2", "", "");
			}

			// Each setter commits on its own, so three synchronous writes happen here, after the
			// view has already been updated.
			setPenTypeToXML(changeType);
			setPenColorToXML(changeColor);
			setPenMaxSizeToXML(changeWidth);
			mDialog.dismiss();
		}
	}

	/**
	 * 初始化手写选择界面，显示画笔类型，画笔颜色，画笔大小。
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private View initSettingView(int width, int height) {
		// These fields are kept because ColorAdapter and ImageAdapter resolve their layouts and
		// drawables through them.
		resources = context.getResources();
		packageName = context.getPackageName();
		// Resources are found by name at run time, so the pensetting layout must contain these ids
		// for the views below to be found.
		int controlLayoutId = resources.getIdentifier("pensetting", "layout",
				packageName);
		int width_id = resources.getIdentifier("width", "id", packageName);
		int bar_id = resources.getIdentifier("seekset", "id", packageName);
		int text_id = resources.getIdentifier("textshow", "id", packageName);
		int closeButtonId = resources.getIdentifier("btn_close_setting", "id",
				packageName);

		View mView = LayoutInflater.from(context).inflate(controlLayoutId,
				null);
		final TextView width_textView = (TextView) mView.findViewById(width_id);
		final SeekBar mSeekBar = (SeekBar) mView.findViewById(bar_id);
		final TextView lineshow = (TextView) mView.findViewById(text_id);
		Button closeButton = (Button) mView.findViewById(closeButtonId);
		// Set before setProgress so that the initial progress is clamped against the current
		// range.
		mSeekBar.setMax(progress);// 控制画笔最大宽度

		// 从XML读取画笔颜色与宽度
		int newColor = getPenColorFromXML(penColorName);
		// The stored float width is truncated, so 12.7 becomes 12. An unknown stored type falls
		// through to the ballpen defaults below.
		int newWidth = (int) getPenMaxSizeFromXML(penMaxSizeName);

		// 根据画笔类型确定默认宽度
		changeType = getPenTypeFromXML(penTypeName);
		if (changeType == TYPE_BRUSHPEN) {
			minPenSize = BRUSH_DEFAULT_PENSIZE;
			pen = "毛笔";
		} else if (changeType == TYPE_PENCIL) {
			minPenSize = PENCIL_DEFAULT_PENSIZE;
			pen = "铅笔";
		} else if (changeType == TYPE_WATERPEN) {
			minPenSize = WATER_DEFAULT_PENSIZE;
			pen = "水彩笔";
		} else {
			minPenSize = BALL_DEFAULT_PENSIZE;
			pen = "钢笔";
		}

		// 给画笔宽度选择器赋宽度
		if (newWidth < minPenSize)
			newWidth = minPenSize;
		// Together with the check above, this keeps the width within
		// minPenSize..minPenSize+progress so it fits the seek bar. For example, a pencil with a
		// stored 20 and range 10 gives 15 at progress 10, and a brush with the default 10 gives 70
		// at progress 0.
		if (newWidth > (minPenSize + progress))
			newWidth = (minPenSize + progress);
		width_textView.setText(pen + "宽度:" + newWidth);
		// The listener is attached later, so this initial setProgress triggers no width update.
		mSeekBar.setProgress(newWidth - minPenSize);
		lineshow.setBackgroundColor(newColor);

		// 给关闭按钮设置监听器，使用该按钮可关闭画笔设置界面
		closeButton.setOnClickListener(new View.OnClickListener() {
			// Closing through this button is what saves: dismiss applies and stores the working
			// values.
			public void onClick(View v) {
				if (mDialog != null)
					dismiss();
			}
		});

		// 设置线条预览的高度
		final RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) lineshow
				.getLayoutParams();
		// The preview line is two thirds of the width, truncated; for example, width 15 gives
		// height 10.
		linearParams.height = (int) (newWidth / 1.5);
		lineshow.setLayoutParams(linearParams);

		// Seeded with the loaded values, so closing without any change stores the loaded color and
		// the clamped width back.
		changeColor = newColor;
		changeWidth = newWidth;

		// 给进度条设置监听器
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// This progress parameter is the bar position and hides the range field. The width is
			// always minPenSize plus it, so a watercolor pen at 4 gives 34.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {// 移动时改变预览线条的样式
				linearParams.height = (int) ((minPenSize + progress) / 1.5);
				lineshow.setLayoutParams(linearParams);
				changeWidth = minPenSize + progress;
				width_textView.setText(pen + "宽度：" + (progress + minPenSize));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// 设置画笔颜色选择按钮的监听器
		int resId = resources.getIdentifier("pen_color_selector", "id",
				packageName);
		GridView colorGridView = (GridView) mView.findViewById(resId);
		colorGridView.setAdapter(new ColorAdapter(context));
		colorGridView.requestFocus();
		colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The grid position indexes the palette directly; this holds because
				// ColorAdapter's count is the palette length.
				changeColor = m_penColors[position];
				lineshow.setBackgroundColor(changeColor);
			}
		});

		resId = resources.getIdentifier("pen_type_selector", "id", packageName);
		// 设置画笔类型选择器的监听器
		GridView gv = (GridView) mView.findViewById(resId);
		gv.setAdapter(new ImageAdapter(context));
		gv.requestFocus();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Picking a type resets the width to that type's default at progress 0; for
				// example, brush sets 70.
				changeType = position;
				if (position == TYPE_BRUSHPEN) {
					minPenSize = BRUSH_DEFAULT_PENSIZE;
					pen = "毛笔";
				} else if (position == TYPE_PENCIL) {
					minPenSize = PENCIL_DEFAULT_PENSIZE;
					pen = "铅笔";
				} else if (position == TYPE_WATERPEN) {
					minPenSize = WATER_DEFAULT_PENSIZE;
					pen = "水彩笔";
				} else {
					minPenSize = BALL_DEFAULT_PENSIZE;
					pen = "钢笔";
				}
				int newWidth = minPenSize > 0 ? minPenSize : 0;
				if (newWidth > (minPenSize + progress))
					newWidth = (minPenSize + progress);
				width_textView.setText(pen + "宽度：" + newWidth);
				linearParams.height = (int) (newWidth / 1.5);
				lineshow.setLayoutParams(linearParams);
				mSeekBar.setProgress(newWidth - minPenSize);
				changeWidth = newWidth;
			}
		});
		return mView;
	}

	/**
	 * 将画笔的颜色值写入XML文件
	 * 
	 * @param newColor
	 */
	private void setPenColorToXML(int newColor) {
		editor.putInt(penColorName, newColor);
		editor.commit();
	}

	/**
	 * 将画笔宽度值写入XML文件
	 * 
	 * @param width
	 */
	private void setPenMaxSizeToXML(float width) {
		editor.putFloat(penMaxSizeName, width);
		editor.commit();
	}

	/**
	 * 将画笔类型索引值写入XML文件
	 * 
	 * @param newType
	 */
	private void setPenTypeToXML(int newType) {
		editor.putInt(penTypeName, newType);
		editor.commit();
	}

	/**
	 * 从XML文件中获取画笔颜色值
	 * 
	 * @param penColorName
	 * @return
	 */
	public int getPenColorFromXML(String penColorName) {
		// A missing color gives red here, while AlmeTixView1.getPenColor gives black.
		return sharedPreferences.getInt(penColorName, Color.RED);
	}

	/**
	 * 从XML文件中获取画笔类型索引值
	 * 
	 * @param penTypeName
	 * @return
	 */
	public int getPenTypeFromXML(String penTypeName) {
		// Uses the same default as AlmeTixView1.getPenType, so with nothing stored both sides
		// report ballpen.
		return sharedPreferences.getInt(penTypeName, TYPE_BALLPEN);
	}

	/**
	 * 从XML文件中获取画笔宽度值
	 * 
	 * @param penMaxSizeName
	 * @return
	 */
	public float getPenMaxSizeFromXML(String penMaxSizeName) {
		// A missing width gives 10, the same default AlmeTixView1.getPenWidth uses.
		return sharedPreferences.getFloat(penMaxSizeName, 10.0f);
	}

	/**
	 * 设置画笔宽度进度条的最大值
	 * 
	 * @param progress
	 */
	public void setPenSettingProgress(int progress) {
		// Takes effect the next time the dialog is built, since setMax reads this field only in
		// initSettingView.
		this.progress = progress;
	}

	/**
	 * Shows one swatch per palette entry, in palette order, so cell positions match m_penColors
	 * indexes.
	 */
	public class ColorAdapter extends BaseAdapter {
		public ColorAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return m_penColors.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// A recycled cell keeps its image view in a ViewHolder tag, which skips the name
			// lookup and findViewById.
			if (view == null) {
				int resId = resources.getIdentifier("pencolor", "layout",
						packageName);
				view = LayoutInflater.from(context).inflate(resId, null);
				viewHolder = new ViewHolder();
				resId = resources.getIdentifier("pen_color", "id", packageName);
				viewHolder.color_imageView = (ImageView) view
						.findViewById(resId);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.color_imageView.setImageDrawable(new ColorDrawable(
					m_penColors[position]));
			return view;
		}

		private Context context;
	}

	/**
	 * Caches the swatch image view of one color cell.
	 */
	class ViewHolder {
		ImageView color_imageView;
	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * These field initializers read the outer resources and packageName, so this adapter must
		 * be created after initSettingView has set them.
		 */
		int ballpenId = resources.getIdentifier("ballpen", "drawable",
				packageName);
		int brushpenId = resources.getIdentifier("brushpen", "drawable",
				packageName);
		int pencilId = resources
				.getIdentifier("pencil", "drawable", packageName);
		int waterpenId = resources.getIdentifier("waterpen", "drawable",
				packageName);
		/** 画笔类型图标 **/
		private Integer[] mThumbIds = { ballpenId, brushpenId, pencilId,
				waterpenId, };

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new cell is a plain image view with 8-pixel padding; a reused cell only gets
				// its image swapped.
				convertView = new ImageView(mContext);
				((ImageView) convertView).setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				((ImageView) convertView).setAdjustViewBounds(false);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((ImageView) convertView).setPadding(8, 8, 8, 8);
			}
			((ImageView) convertView).setImageResource(mThumbIds[position]);
			return convertView;
		}
	}
}
