/*
 * Lets the user pick a pen or a text style for a revision view. The constructor used decides the
 * mode: only one listener is set, and show tests signListener to choose between handwriting and
 * text. setProgress and setKeyName must be called before show, which reads both. show loads the
 * stored values, clamps them and builds a size slider, a colour grid and, for handwriting, a
 * pen-type grid. These controls change only the current* fields, so their edits reach storage and
 * the listener only on OK. Cancel discards them.
 */
package com.almetix.iapprevisionw.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.brilelix.goa.R;

import com.almetix.iapprevisionw.IConstant;

/**
 * Pen settings of a revision view: colour, pen type and width for handwriting, or colour and size
 * for text. The settings start from what is stored in "pen_info" under the key names given; OK
 * stores the choice there and hands it to the listener.
 */
public class RevisionSettingDialog implements IConstant {

	/**
	 * Inflates the layout, opens the preferences and creates the grid cells.
	 */
	private Activity activity;
	private OnSignChangedListener signListener;	//手写设置回调
	private OnWordChangedListener wordListener;	//文字设置回调
	/**
	 * Opened anew on each show, so it picks up whatever another dialog committed under the same
	 * keys.
	 */
	private SharedPreferences sharedPreferences;
	private DisplayMetrics dm;

	/**
	 * Slider maximum: the number of steps above minSize.
	 */
	private int progress = 30;		//宽度可调范围
	/**
	 * These defaults are used when setKeyName is never called.
	 */
	private String colorName = "color_name";
	private String typeName = "type_name";
	private String sizeName = "size_name";

	/**
	 * Working choice: changed by the grids and slider, written only on OK.
	 */
	private int currentColor;
	private int currentType;
	private int currentSize;
	/**
	 * Added to the slider position to give currentSize; it changes when the pen type does.
	 */
	private int minSize;			//当前笔型（或文字）的最小宽度

	/**
	 * Ten swatches in grid order; index 4 is the colour used when none is stored.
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

	//钢笔、毛笔、铅笔、水彩笔的最小宽度与名称，下标即笔型
	private static final int[] PEN_MIN_SIZES = { 2, 70, 5, 30 };
	private static final String[] PEN_NAMES = { "钢笔", "毛笔", "铅笔", "水彩笔" };
	/**
	 * Same order as PEN_MIN_SIZES and PEN_NAMES; these images fill the pen-type grid.
	 */
	private static final int[] PEN_IMAGES = { R.drawable.ballpen, R.drawable.brushpen, R.drawable.pencil, R.drawable.waterpen };
	private static final int WORD_MIN_SIZE = 20;	//文字最小字号

	/**
	 * Arguments come as colour, type, size; the callers reorder them for configSign(color, size,
	 * type).
	 */
	public interface OnSignChangedListener {
		void changed(int color, int type, int size);
	}

	public interface OnWordChangedListener {
		void changed(int color, int size);
	}

	/**
	 * Setting signListener puts the dialog in handwriting mode.
	 */
	public RevisionSettingDialog(Activity activity, OnSignChangedListener listener) {
		this.activity = activity;
		this.signListener = listener;
		dm = activity.getResources().getDisplayMetrics();
	}

	/**
	 * Only wordListener is set, so show runs in text mode.
	 */
	public RevisionSettingDialog(Activity activity, OnWordChangedListener listener) {
		this.activity = activity;
		this.wordListener = listener;
		dm = activity.getResources().getDisplayMetrics();
	}

	/**
	 * 设置宽度可调范围（最小宽度之上）
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * 设置键名
	 * @param colorname 笔色键名
	 * @param typename 笔型键名（文字设置不用）
	 * @param sizename 笔宽或字号键名
	 */
	public void setKeyName(String colorname, String typename, String sizename) {
		// In text mode the type name is neither read nor written.
		colorName = colorname;
		typeName = typename;
		sizeName = sizename;
	}

	public void show() {
		sharedPreferences = activity.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		final boolean isSign = signListener != null;

		View view = LayoutInflater.from(activity).inflate(R.layout.revision_setting_dialog, null);
		final TextView width_textView = (TextView) view.findViewById(R.id.txt_width);
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_line_size);
		final TextView lineshow = (TextView) view.findViewById(R.id.line_demo);
		GridView penColor = (GridView) view.findViewById(R.id.pen_color);
		GridView penType = (GridView) view.findViewById(R.id.pen_type);

		currentColor = sharedPreferences.getInt(colorName, m_penColors[4]);
		currentType = isSign ? sharedPreferences.getInt(typeName, 0) : 0;
		// A stored type outside 0..3 falls back to 0, so the pen arrays are always indexed in
		// range.
		if (currentType < 0 || currentType >= PEN_MIN_SIZES.length) {
			currentType = 0;
		}
		minSize = isSign ? PEN_MIN_SIZES[currentType] : WORD_MIN_SIZE;
		// The stored size is clamped into [minSize, minSize + progress].
		currentSize = Math.min(Math.max((int) sharedPreferences.getFloat(sizeName, minSize), minSize), minSize + progress);

		seekBar.setMax(progress);
		// The slider position is the size's distance above the minimum.
		seekBar.setProgress(currentSize - minSize);
		width_textView.setText(sizeLabel());
		lineshow.setBackgroundColor(currentColor);
		final LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lineshow.getLayoutParams();
		// The sample line is two thirds of the size high, e.g. size 30 gives 20 px.
		linearParams.height = (int) (currentSize / 1.5);
		lineshow.setLayoutParams(linearParams);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires for setProgress calls from code, not only for user drags.
				currentSize = progress + minSize;
				width_textView.setText(sizeLabel());
				linearParams.height = (int) (currentSize / 1.5);
				lineshow.setLayoutParams(linearParams);
			}
		});

		final CellAdapter colorAdapter = new CellAdapter(m_penColors, true);
		// A stored colour missing from the palette gives -1, so no cell is highlighted.
		colorAdapter.selected = indexOf(m_penColors, currentColor);
		penColor.setAdapter(colorAdapter);
		penColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	//颜色选择
				currentColor = m_penColors[position];
				lineshow.setBackgroundColor(currentColor);
				colorAdapter.selected = position;
				colorAdapter.notifyDataSetChanged();
			}
		});

		if (isSign) {
			final CellAdapter typeAdapter = new CellAdapter(PEN_IMAGES, false);
			typeAdapter.selected = currentType;
			penType.setAdapter(typeAdapter);
			penType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	//笔型选择
					// A new type starts at its own minimum width.
					currentType = position;
					// A new type starts at its own minimum width.
					minSize = PEN_MIN_SIZES[position];
					currentSize = minSize;
					// If the slider was elsewhere, onProgressChanged fires and recomputes the size
					// from the new minSize.
					seekBar.setProgress(0);
					width_textView.setText(sizeLabel());
					typeAdapter.selected = position;
					typeAdapter.notifyDataSetChanged();
				}
			});
		} else {
			// Text has no pen type, so the type grid is hidden.
			penType.setVisibility(View.GONE);	//文字没有笔型
		}

		new AlertDialog.Builder(activity)
				.setTitle(isSign ? R.string.rev_pen_setting : R.string.rev_word_setting)
				.setView(view)
				.setPositiveButton(R.string.rev_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt(colorName, currentColor);
						// Stored as a float, which show reads back with getFloat.
						editor.putFloat(sizeName, currentSize);
						if (isSign) {
							// The type is stored only in handwriting mode.
							editor.putInt(typeName, currentType);
							// commit writes synchronously, so the value is stored before the
							// listener runs.
							editor.commit();
							signListener.changed(currentColor, currentType, currentSize);
						} else {
							editor.commit();
							wordListener.changed(currentColor, currentSize);
						}
					}
				})
				.setNegativeButton(R.string.rev_cancel, null)
				.show();
	}

	private String sizeLabel() {
		// Example: pen type 0 at width 12 gives the pen name, the width label and 12; text mode
		// gives the size label and the size.
		return (signListener != null ? PEN_NAMES[currentType] + "宽度：" : "字号：") + currentSize;
	}

	/**
	 * Linear scan that returns the first match, or -1 when there is none.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	/**
	 * 颜色或笔型格子，选中的格子换背景
	 */
	private class CellAdapter extends BaseAdapter {
		/**
		 * Colours or drawable ids, depending on isColor.
		 */
		private final int[] items;
		private final boolean isColor;
		/**
		 * Position to highlight; -1 highlights none.
		 */
		private int selected;

		CellAdapter(int[] items, boolean isColor) {
			this.items = items;
			this.isColor = isColor;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; new ones are 48 dp square with 3 dp padding, e.g. 96 px
			// and 6 px at density 2.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				int size = (int) (48 * dm.density);
				int pad = (int) (3 * dm.density);
				imageView = new ImageView(activity);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(pad, pad, pad, pad);
			}
			if (isColor) {
				imageView.setImageDrawable(new ColorDrawable(items[position]));
			} else {
				imageView.setImageResource(items[position]);
			}
			// Set on every bind, because a recycled cell keeps its old background.
			imageView.setBackgroundResource(selected == position ? R.drawable.selected_bg : R.drawable.unselected_bg);
			return imageView;
		}
	}
}
