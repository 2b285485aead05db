/*
 * Shows a full-screen handwriting dialog around an iAppRevisionView, with a pen settings panel
 * whose color, width and pen type are remembered in the "pen_info" SharedPreferences file.
 * showRevisionWindow inflates the layout, wires the buttons, then builds the settings panel; the
 * panel reads the stored values, clamps the width and configures the drawing view. The panel's
 * listeners write each change back at once. The toolbar save button first shows a preview and
 * swaps the toolbar for confirm and cancel buttons. Confirming turns the view into a bitmap,
 * dismisses the dialog and hands the view and bitmap to the registered OnFinishListener.
 */
package com.almetix.iapprevisionw.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.brilelix.goa.R;

import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevisionw.IConstant;
import com.almetix.iapprevisionw.OnFinishListener;

/**
 * A single onClick below serves all eight buttons, dispatching on the clicked view's id.
 */
public class RevisionFullScreenDialog implements View.OnClickListener,IConstant{

	private static final String TAG = "RevisionFullScreenDialog" ;
	private Activity activity ;				//当前界面activity
	private AlertDialog revision_dialog ;		//全屏签名dialog
	private iAppRevisionView demo_revision_view ;	//签批view
	private Button demo_save_sign ;				//保存签批
	private Button demo_cancel_sign ;			//取消保存	
		
	private View dialog_view ;
	private SharedPreferences sharedPreferences;				//读xml
    private SharedPreferences.Editor editor;					//写xml
	
    /**
     * Filled from the display in the constructor; the adapters multiply by its density to turn
     * fixed sizes into pixels.
     */
    private DisplayMetrics dm = new DisplayMetrics();		//屏幕参数
    
   //setting
	private LinearLayout pensetting_layout;
	private LinearLayout manager_btn_layout;
	
	private Button pen_btn;			//笔触设置
	private TextView pen_txt;			//笔触设置文字显示
	private Button undo_btn;			//撤销
	private Button redo_btn;			//重做
	private Button clear_btn;		//清除
	private Button save_btn;			//保存
	private Button close_btn;		//关闭
	private Button earse_btn ;		//擦除
	
    private boolean isEarseMode ;	//是否擦除模式
	
	/**
	 * currentColor and currentWidth hold the last chosen values, and every configSign call passes
	 * all three settings, so changing one setting keeps the other two.
	 */
	private int currentColor;
	private int currentWidth;
	private OnFinishListener finishListener ;		//回调函数

	/*
	 *设置默认颜色值
	 */
	private static final int[] m_penColors = { 
		Color.argb(255, 44, 152, 140),
		Color.argb(255, 48, 115, 170), 
		Color.argb(255, 139, 26, 99),
		Color.argb(255, 112, 101, 89),
		Color.argb(255, 40, 36, 37), 
		
		Color.argb(255, 226, 226, 226),
		Color.argb(255, 219, 88, 50), 
		Color.argb(255, 129, 184, 69), 
		Color.argb(255, 255, 0, 0),
		Color.argb(255, 0, 255, 0)
		};	
	
	/**
	 * Doubles as the seek bar maximum, so a type's widths span minPenSize to minPenSize +
	 * progress, e.g. pencil 5..35 with the default 30.
	 */
	private int progress = 30 ;		//签批笔触宽度可调范围
	
	//四种笔型与宽度的默认设置
	private final int BRUSH_DEFAULT_PENSIZE = 70;
	/**
	 * These are the per-type minimum widths that getPenTypeString picks; type indices 0 to 3
	 * follow the order of mThumbIds in ImageAdapter.
	 */
	private final int BALL_DEFAULT_PENSIZE = 2;
	private final int PENCIL_DEFAULT_PENSIZE = 5;
	private final int WATER_DEFAULT_PENSIZE = 30;
	/**
	 * Shared mutable state, overwritten on every getPenTypeString call, so it always reflects the
	 * last type passed there.
	 */
	private int minPenSize;//当前笔型的最小宽度
	
	private String copyRight ;		//版权ID 
	private String userName ;		//用户名
	private String fieldName;		//要签名的域

	private int currentType;		//当前笔型
	
	/**
	 * Preference keys, replaceable through setKeyName; they are read when the panel is built and
	 * on every write.
	 */
	private String penColorName = "color_name" ;
	private String penSizeName = "size_name";
	private String penTypeName = "type_name";
	
	private ColorAdapter colorAdapter;
	private ImageAdapter imgAdapter;
	
	/**
	 * 构造方法
	 * @param activity 当前界面
	 */
	public RevisionFullScreenDialog(Activity activity, String copyRight, String userName, String fieldName){
		this.activity = activity ;
        this.copyRight = copyRight;	
        this.userName = userName ;
        this.fieldName = fieldName ;
		// Fills dm once; the adapters read its density later.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	}
	
	/**
	 * 展现全屏签名窗口
	 */
	public void showRevisionWindow(){
		
		// Each call inflates a new layout and builds a new dialog, so this guard stops a second
		// window while one is visible; fields such as currentColor carry over between showings,
		// while the new view starts outside erase mode.
		if (revision_dialog != null && revision_dialog.isShowing()) {
			return ;
		}
		isEarseMode = false ;
		
		// Inflated with no parent, since the dialog becomes its container through setView.
		dialog_view = LayoutInflater.from(activity).inflate(R.layout.full_sign_dialog, null);
		
		//初始化控件
		initDialogView(dialog_view);
		
		//初始化监听事件
		initDialogViewListener();
		
		//设置笔型设置页面
		initPensettingView(dialog_view);
		
		revision_dialog = new AlertDialog.Builder(activity).create();
	
		revision_dialog.setView(dialog_view);
		revision_dialog.show();
		// With cancelling disabled, the dialog closes only through the close button, the
		// cancel-save button or a successful save.
		revision_dialog.setCancelable(false);
	
	}
		
	/**
	 * 初始化dialogView控件
	 * @param view 签名窗口布局view
	 */
	private void initDialogView(View view){	
		// The toolbar buttons are looked up inside action_btns because create() later hides that
		// whole layout in one step.
		manager_btn_layout = (LinearLayout) view.findViewById(R.id.action_btns);
		
		pen_btn = (Button) manager_btn_layout.findViewById(R.id.pen_btn);
		pen_btn.setVisibility(View.GONE);	//隐藏按钮
		pen_txt = (TextView) manager_btn_layout.findViewById(R.id.pen_txt);
		pen_txt.setVisibility(View.GONE);	//隐藏
		clear_btn = (Button) manager_btn_layout.findViewById(R.id.clear_btn);
		undo_btn = (Button) manager_btn_layout.findViewById(R.id.undo_btn);
		redo_btn = (Button) manager_btn_layout.findViewById(R.id.redo_btn);
		save_btn = (Button) manager_btn_layout.findViewById(R.id.save_btn);
		close_btn = (Button) manager_btn_layout.findViewById(R.id.close_btn);
		earse_btn = (Button) manager_btn_layout.findViewById(R.id.earse_btn);
		demo_revision_view = (iAppRevisionView) view.findViewById(R.id.fullscreen_handwrite_view);
		demo_save_sign = (Button) view.findViewById(R.id.demo_save_sign);
		demo_cancel_sign = (Button) view.findViewById(R.id.demo_cancel_sign);
		
	}
	
	/**
	 * 初始化dialogView监听事件
	 */
	private void initDialogViewListener(){
		demo_revision_view.setCopyRight(activity, copyRight);	//设置标识
		// Starting pen of black, width 10 and type 0; initPensettingView replaces it with the
		// stored settings right after this method returns.
		demo_revision_view.configSign(Color.BLACK, Float.parseFloat("10"), 0);	//默认笔色，笔宽，笔型
		demo_revision_view.setFieldName(fieldName);
		clear_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		earse_btn.setOnClickListener(this);
		demo_save_sign.setOnClickListener(this);
		demo_cancel_sign.setOnClickListener(this);
		
	}
	
	/***
	 * 初始化笔型
	 */
	private void initPensettingView(View view){
		// Must come first, because the getters below read the sharedPreferences field that init
		// assigns.
		init();
		
		pensetting_layout = (LinearLayout) view.findViewById(R.id.pen_setting_panel);
		final TextView width_textView = (TextView) pensetting_layout.findViewById(R.id.txt_width);
		final SeekBar   seekBar = (SeekBar) pensetting_layout.findViewById(R.id.seek_line_size);
		final TextView lineshow = (TextView) pensetting_layout.findViewById(R.id.line_demo);

		seekBar.setMax(progress);
		
		// With nothing stored yet, these fall back to m_penColors[4], width 2 and type 0.
		currentColor = getPenColorFromXML(penColorName);	//默认显示黑色
		// The width is stored as a float, and this cast truncates it, e.g. 15.7 becomes 15.
		int  width  = (int)getPenSizeFromXML(penSizeName);		//默认宽度2
		int type = getPenTypeFromXML(penTypeName);	//默认钢笔
		currentType = type;
		// getPenTypeString also sets minPenSize for this type, so it must run before the
		// clamping below, which reads it.
		String penName = getPenTypeString(type);	//设置当前笔型
		
		// Clamps the stored width into [minPenSize, minPenSize + progress]. With the
		// brush (70) and progress 30 the range is 70..100, so the stored default of 2 becomes 70
		// and the seek bar starts at 0.
		if (width < minPenSize ) {	//处理最小值
			width = minPenSize;
		}
		
		if (width > minPenSize + progress ) {		//处理最大值
			width = minPenSize + progress;
		}
		
		width_textView.setText(penName + "宽度:" + width);		//显示当前笔型宽度
		// The seek bar holds only the offset above the minimum, e.g. a pencil width of 12 gives
		// progress 7.
		seekBar.setProgress(width - minPenSize);			//Demo显示
		lineshow.setBackgroundColor(currentColor);			//Demo颜色显示背景
		
		final LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) lineshow.getLayoutParams();	//Demo动态大小显示
		// The height scales with the width and is truncated, e.g. a width of 30 gives 20 px and a
		// width of 2 gives 1.
		linearParams.height = (int)(width/1.5);		//当前笔宽必须在设置范围之内，最小值width = minPenSize, 最大值width = minPenSize + progress
		lineshow.setLayoutParams(linearParams);
		
		currentWidth = width;												//保存当前Demo宽度值
		demo_revision_view.configSign(currentColor, currentWidth, currentType);	//签批view使用记忆的笔色，笔宽，笔型
		
		// Calls to setProgress from code, such as the one in the pen type handler, also reach
		// onProgressChanged when the value changes, so the width is saved on either path.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		//滚动条滑动事件
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {		//滚动对应数值
				// Called for its side effect: it resets minPenSize to the current type's
				// minimum before the offset below is added.
				String penName = getPenTypeString(currentType);					//设置当前笔型	
				
				linearParams.height = (int)((progress + minPenSize)/1.5);	//Demo窗口高度
				lineshow.setLayoutParams(linearParams);							//Demo窗口高度
				
				// For example, a pencil (minimum 5) at progress 10 gives width 15 and a demo
				// height of 10.
				currentWidth = progress + minPenSize;						//保存当前Demo宽度值
				// This commits on every progress step, writing the preference synchronously each
				// time.
				setPenSizeToXML(currentWidth);
				width_textView.setText(penName + "宽度：" +   (progress + minPenSize) );	//显示当前笔型宽度
				
				demo_revision_view.configSign(currentColor, currentWidth, currentType);	//设置当前设置笔型笔
			}
		});
		
		GridView penColor = (GridView) pensetting_layout.findViewById(R.id.pen_color);
		colorAdapter = new ColorAdapter(activity);
		Log.d(TAG, "currentColor = " + currentColor);
		// getColorId returns -1 when the stored color is not in the palette; no cell then matches,
		// so none is highlighted.
		Log.d(TAG, "color id = " + getColorId(currentColor));
		colorAdapter.setSelected(getColorId(currentColor));//加入记忆功能 
		penColor.setAdapter(colorAdapter);
		penColor.requestFocus();
		penColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {//颜色选择事件
				// The grid has exactly m_penColors.length cells, so the position indexes the
				// palette directly.
				currentColor = m_penColors[position];
				setPenColorToXML(currentColor);
				Log.d(TAG, "onItemClick currentColor = " + currentColor);
				lineshow.setBackgroundColor(currentColor);
		
				demo_revision_view.configSign(currentColor, currentWidth, currentType);		
				// notifyDataSetChanged makes getView run again, which moves the highlight to the
				// new cell.
				colorAdapter.setSelected(position);
				colorAdapter.notifyDataSetChanged();
			}
		});
		
		
		GridView penType = (GridView) pensetting_layout.findViewById(R.id.pen_type);
		imgAdapter = new ImageAdapter(activity);
		imgAdapter.setSelectedId(currentType);	//加入记忆功能
		penType.setAdapter(imgAdapter);
		penType.requestFocus();
		penType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {	//笔型选择事件	
				// The grid position is the type index, because ImageAdapter lists ballpoint,
				// brush, pencil and watercolor in the same order as getPenTypeString's cases 0 to
				// 3.
				currentType = position;
				setPenTypeToXML(currentType);
				// Must run before width is computed, because it switches minPenSize to the newly
				// chosen type.
				String penName = getPenTypeString(currentType);	//设置当前笔型
				
				// Switching type resets the width to the new type's minimum rather than keeping
				// the old width, e.g. choosing watercolor gives width 30 and seek offset 0.
				int width = 0;
				
				if (minPenSize > 0) {
					width = minPenSize;
				}
				
				if (width > minPenSize + progress ) {	//处理最大值
					width = minPenSize + progress;
				}
				
				width_textView.setText(penName + "宽度：" + width );	//切换笔型修改笔型当前宽度值及默认宽度值
				
				linearParams.height = (int)(width/1.5);	//Demo宽度大小随宽度值变化
				lineshow.setLayoutParams(linearParams);	//设置demo大小
				
				// If the previous offset was not 0, this also fires onProgressChanged, which saves
				// the same width again.
				seekBar.setProgress(width - minPenSize);	//分割默认值显示
				currentWidth = width;	//分割后默认值显示
				setPenSizeToXML(currentWidth);
				demo_revision_view.configSign(currentColor, currentWidth, currentType);	//设置当前笔色，笔宽，笔型
				
				//标识选重
				imgAdapter.setSelectedId(position);
				imgAdapter.notifyDataSetChanged();
			}
		});
	}
		
	/***
	 * 获取当前笔型名称，并设置该笔型的最小宽度
	 * @param type
	 * @return
	 */
	private String getPenTypeString(int type){
		// Returns the display name and sets minPenSize as a side effect; any type other than
		// 1, 2 or 3 falls back to the ballpoint minimum of 2.
		String penName = "";
		switch (type) {
			case 1:	//毛笔
				minPenSize = BRUSH_DEFAULT_PENSIZE;
				penName = "毛笔";
				break;
			
			case 2:	//铅笔
				minPenSize = PENCIL_DEFAULT_PENSIZE;
				penName = "铅笔";
				break;
				
			case 3:	//水彩
				minPenSize = WATER_DEFAULT_PENSIZE;
				penName = "水彩笔";
				break;

			default:	//钢笔
				minPenSize = BALL_DEFAULT_PENSIZE;
				penName = "钢笔";
				break;
			}	
		
		return penName;
	}
	
	private void init(){
		
		// A private preferences file; the single editor created here is reused by all three
		// setters.
		sharedPreferences = activity.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	
	/**
	 * commit writes synchronously on the calling thread, and each setter persists one key.
	 */
	private void setPenColorToXML(int color){
		editor.putInt(penColorName, color);
		editor.commit();
	}

	/**
	 * The width is kept as a float even though it is always set from an int; getPenSizeFromXML
	 * reads it back with a default of 2.
	 */
	private void setPenSizeToXML(float size){

		editor.putFloat(penSizeName, size);
		editor.commit();
	}

	private void setPenTypeToXML(int type){
		editor.putInt(penTypeName, type);
		editor.commit();
	}
	
	private int getPenColorFromXML(String colorname){
		return sharedPreferences.getInt(colorname, m_penColors[4]);
	}
	
	private float getPenSizeFromXML(String sizename){
		return sharedPreferences.getFloat(sizename, 2);
	}

	private int getPenTypeFromXML(String typename){
		return sharedPreferences.getInt(typename, 0);
	}
	
	/**
	 * 设置签批笔宽
	 */
	public void setProgress(int progress) {
		// The seek bar maximum is taken from this field only when the panel is built, while the
		// pen type handler reads the field at click time.
		this.progress = progress;
	}
	
	/**
	 * 设置键名
	 * @param colorname 默认笔色键名
	 * @param typename 默认笔型键名
	 * @param sizename 默认笔宽键名
	 */
	public void setKeyName(String colorname, String typename, String sizename) {
		// The parameters come in the order color, type, size, but the assignments run color, size,
		// type; the new keys apply to the next read or write.
		penColorName = colorname;
		penSizeName = sizename;
		penTypeName = typename;
		
	}
		
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_btn:
			demo_revision_view.clearSign();	//清除签批内容
			break;
			
		case R.id.undo_btn:
			demo_revision_view.undoSign();	//撤销
			break;
			
		case R.id.redo_btn:
			demo_revision_view.redoSign();	//重做
			break;
			
		case R.id.save_btn:
			// This only produces a preview; the dialog stays open until the confirm or cancel
			// button is used.
			create() ;
			break;
			
		case R.id.close_btn:
			if (revision_dialog != null) {	//关闭签名
				revision_dialog.dismiss();
			}
			break;
			
		case R.id.earse_btn:	//擦除事件
			// Erase mode is a toggle, and showRevisionWindow resets the flag to false for each
			// newly inflated view.
			if (!isEarseMode) {	//进入擦除模式
				demo_revision_view.enterEarseMode();
				isEarseMode = true ;
			}else {	//退出擦除模式
				demo_revision_view.cancelEarseMode();
				isEarseMode = false ;
			}
			break;
		case R.id.demo_save_sign:	//保存签批
			save() ;
			break ;
			
		case R.id.demo_cancel_sign:	//取消保存
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			break ;
		default:
			break;
		}
	}
	
	/**
	 * 显示签批预览图片
	 */
	private void create(){
		// A null bitmap means there is nothing to preview, so the toolbar stays as it is and only
		// an error is logged.
		Bitmap  bitmap = demo_revision_view.saveValidSign();
		if (bitmap != null) {
			
			demo_revision_view.showRevisionImage(bitmap, false);
			// The toolbar is hidden and the confirm and cancel buttons are shown, so the next step
			// has to go through save() or a dismissal.
			manager_btn_layout.setVisibility(View.GONE);
			demo_save_sign.setVisibility(View.VISIBLE);
			demo_cancel_sign.setVisibility(View.VISIBLE);
		}else {
			Log.e(TAG, "签批内容为空");
		}
	
	}
	
	
	/**
	 * 保存签批
	 */
	private void save(){
		// The user name is passed to the image call; if it returns null, the dialog stays open and
		// no callback runs.
		Bitmap  bitmap = demo_revision_view.saveRevisionValidImage(userName, false);
		if (bitmap != null) {
			
			if (revision_dialog != null) {
				revision_dialog.dismiss();
			}
			
			if (finishListener != null) {
				// The dialog is dismissed before the callback runs, and the callback gets the same
				// view instance along with the bitmap.
				finishListener.setOnFinish(demo_revision_view, bitmap, "0");
			}
		}else {
			Log.e(TAG, "签批内容为空");
		}
	
	}
	
	
	/**
	 * 获取颜色值在m_penColors中的下标，找不到时返回-1
	 * @param color
	 * @return
	 */
	private int getColorId(int color) {
		// An exact ARGB comparison over the ten palette colors.
		for (int i = 0; i < m_penColors.length ; i++) {
			if (color == m_penColors[i])
				return i;
		}
		
		return -1;
	}
	
	/**
	 * 笔型设置颜色Adapter
	 */
	public class ColorAdapter extends BaseAdapter {
		private Context context;
		/**
		 * This is 0 until setSelected is called, so the first color is highlighted by default.
		 */
		private int selectedPos;		//颜色默认值

		public ColorAdapter(Context context) {
			this.context = context;
		}
 
		/**
		 * 传值选中
		 * @param position pos
		 */
		public void setSelected(int position) {
			selectedPos = position;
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

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// For example, a density of 2 gives 120 px cells with 6 px padding.
				int size = (int) (60 * dm.density);
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				int sp3 = (int) (3 * dm.density);
				imageView.setPadding(sp3, sp3, sp3, sp3);
			} else {
				// Recycled cells are reused as they are, so the image and the background below are
				// set on every call to keep a recycled cell from showing a stale highlight.
				imageView = (ImageView) convertView;
			}

			imageView.setImageDrawable(new ColorDrawable(m_penColors[position]));	//显示笔触颜色
			if (selectedPos == position) {
				imageView.setBackgroundResource(R.drawable.selected_bg);
			} else {
				imageView.setBackgroundResource(R.drawable.unselected_bg);
			}
			return imageView;
		}
	}
	
	/**
	 * 笔型默认设置四种（钢笔、毛笔、铅笔、水彩笔）适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * This is 0 until setSelectedId is called, which is also the ballpoint type.
		 */
		private int selectedId;	//默认值

		public ImageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * 设置选中的笔型
		 * @param id
		 */
		public void setSelectedId(int id) {
			selectedId = id;	
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
			
				// The padding is 5 scaled by density, e.g. 10 px at a density of 2; the cell
				// itself wraps its image.
				int sp5 = (int) (5 * dm.density);
				
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(sp5, sp5, sp5, sp5);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			if (selectedId == position) {//笔触选重
				imageView.setBackgroundResource(R.drawable.selected_bg);
			} else {
				imageView.setBackgroundResource(R.drawable.unselected_bg);
			}
			return imageView;
		}

		/**
		 * The order here defines the type indices that getPenTypeString and the stored pen type
		 * use.
		 */
		private Integer[] mThumbIds = {	//笔型默认图
				R.drawable.ballpen, R.drawable.brushpen,
				R.drawable.pencil, R.drawable.waterpen ,
		};
	}
	
	/**
	 * 注册签批完成回调事件
	 * @param finishListener
	 */
	public void setOnFinishListener(OnFinishListener finishListener){
		// This may be set at any time before the confirm button is pressed; with no listener,
		// save() only dismisses the dialog.
		this.finishListener  = finishListener ;
	}


}
