/*
 * A handwriting view built on AlmeTixView that stores pen settings under configurable preference
 * key names. Each constructor creates a settings helper with the current key names. Undo, redo and
 * clear go straight to the base view. Pen width, color and type are read back from the private
 * "pen_info" preferences, with out-of-range values replaced by defaults. resetPenSetting fetches
 * stored values through the helper and applies them with setPenInfo.
 */
package com.almetix.iappoffice.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.kinggridsign.AlmeTixView;

/**
 * 手写基类、手写设置类
 */
public class OfficeHandwriteView extends AlmeTixView {

    /**
     * Pen type codes. TYPE_BALLPEN (0) is also the fallback type in getPenType and
     * resetPenSetting.
     */
    public final static int TYPE_BALLPEN = 0; //原笔
    public final static int TYPE_BRUSHPEN = 1; //毛笔
    public final static int TYPE_PENCIL = 2; //铅笔
    public final static int TYPE_WATERPEN = 3; //荧光笔

    private static final String TAG = "PDFHandwritingController";

    private Context context;

    // 手写设置类
    private AlmetixSignConfig almetixSignConfig;
    // 手写SDK值名称
    private String kgSignSizeName = "penMaxSize";
    private String kgSignColorName =  "penColor";
    private String kgSignTypeName = "penType";

    public OfficeHandwriteView(Context context) {
        super(context);
        init(context);
    }

    public OfficeHandwriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
	    this.context = context;
        // The key fields are initialised before the constructor body runs, so the helper receives
        // the default names. Renaming them later with setPenSettingInfoName changes only lookups
        // that pass the current fields.
        almetixSignConfig = new AlmetixSignConfig(context,this,kgSignSizeName, kgSignColorName, kgSignTypeName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 设置笔头颜色、粗细、类型*/
    public void setPenInfo(float size, int color,int type) {
        // Color, size and type are applied in that order through the base view's setters.
        setPenColor(color);
        setPenSize(size);
        setPenType(type);
    }

    public void doUndoHandwriteInfo() {
        undo();
    }

    /**
     * Saving is allowed only when the base view reports strokes, so an empty canvas returns false.
     */
    public boolean canSave() {
        return !isEmpty();
    }

    public void doRedoHandwriteInfo() {
        redo();
    }

    public void doSettingHandwriteInfo() {
        almetixSignConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The arguments come in the order type, size, color, which differs from the field order.
     */
    public void setPenSettingInfoName(String kgSignTypeName,String signSizeName,String colorName) {
        this.kgSignTypeName = kgSignTypeName;
        this.kgSignSizeName = signSizeName;
        this.kgSignColorName = colorName;
    }

    public void doClearHandwriteInfo() {
        clear();
    }

    public void resetPenSetting() {
        float size;
        int color;
        int type;
        if (almetixSignConfig != null) {
            size = almetixSignConfig.getPenMaxSizeFromXML(kgSignSizeName);
            color = almetixSignConfig.getPenColorFromXML(kgSignColorName);
            type = almetixSignConfig.getPenTypeFromXML(kgSignTypeName);
        }else {
            // These defaults are used when no helper exists: a fixed width, black and ballpen.
            size = 31.949999f;
            color = Color.BLACK;
            type = TYPE_BALLPEN;
        }
        setPenInfo(size, color,type);
    }

    protected float getPenWidth() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Activity.MODE_PRIVATE);
        // Stored widths below 2 become 10. For example, 1.5 returns 10 and 3 returns 3. A missing
        // key also gives 10.
        return sharedPreferences.getFloat(kgSignSizeName, 10) < 2 ? 10 : sharedPreferences.getFloat(kgSignSizeName, 10);
    }

    @Override
    public int getPenColor() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Activity.MODE_PRIVATE);
        int color = Color.BLACK;
        // A stored 0 (fully transparent) is replaced by black, as is a missing key.
        if (sharedPreferences.getInt(kgSignColorName, Color.BLACK) != 0) {
            color = sharedPreferences.getInt(kgSignColorName, Color.BLACK);
        } else {
            color = Color.BLACK;
        }
        return color;
    }

    @Override
    public int getPenType() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pen_info", Activity.MODE_PRIVATE);
        int type = TYPE_BALLPEN;
        // A stored 0 and a missing key both give TYPE_BALLPEN, so the else branch matches the
        // value read.
        if (sharedPreferences.getInt(kgSignTypeName, TYPE_BALLPEN) != 0) {
            type = sharedPreferences.getInt(kgSignTypeName, TYPE_BALLPEN);
        } else {
            type = TYPE_BALLPEN;
        }
        return type;
    }

    public void setCopyRight(Activity activity,String copyRightString) {
        setAuthorization(activity,context, IAppOffice.copyRight,"2","","");
    }

}
