/*
 * Stand-in for the revision SDK's iAppRevisionView (not served by any registry here): a
 * handwriting and text view. Sign mode draws strokes (pen colour, width, type; eraser; undo, redo,
 * clear), word mode takes typed text or a common phrase; a shown image is the preview that the
 * save calls return. In grid style each written cell is handed to the revision handler as message
 * 2015 (bundle "bitmap") once the pen has rested for the auto-save time. setCopyRight keeps the key
 * unverified.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class iAppRevisionView extends View {
    /** Whether a shown image may be zoomed; the stand-in shows images unzoomed either way. */
    public static boolean isRevisionImgCanZoom = true;

    private final List<Path> strokes = new ArrayList<Path>();
    private final List<Paint> paints = new ArrayList<Paint>();
    private final List<Path> undonePaths = new ArrayList<Path>();
    private final List<Paint> undonePaints = new ArrayList<Paint>();
    private Path current;
    private int penColor = Color.BLACK;
    private float penWidth = 10;
    private int penType;
    private boolean earseMode;
    private boolean wordMode;
    private final StringBuilder word = new StringBuilder();
    private final TextPaint wordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private boolean imageWritable;
    private boolean gridStyle;
    private int autoSaveTime = 1000;
    private int showSize;
    private Handler revisionHandler;
    private final Handler timer = new Handler();
    private String copyRight;
    private String fieldName;
    private final Runnable gridSave = new Runnable() {
        @Override
        public void run() {
            Bitmap cell = saveValidSign();
            if (cell != null && revisionHandler != null) {
                Message msg = revisionHandler.obtainMessage(2015);
                Bundle data = new Bundle();
                data.putParcelable("bitmap", cell);
                msg.setData(data);
                revisionHandler.sendMessage(msg);
                clearSign();
            }
        }
    };

    public iAppRevisionView(Context context) {
        this(context, null);
    }

    public iAppRevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        wordPaint.setColor(Color.BLACK);
        wordPaint.setTextSize(40);
    }

    /** The key is kept as given and never checked. */
    public void setCopyRight(Context context, String copyRight) {
        this.copyRight = copyRight;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** type: 0 ballpoint, 1 brush, 2 pencil, 3 watercolour. */
    public void configSign(int color, float width, int type) {
        penColor = color;
        penWidth = width;
        penType = type;
    }

    public void configWord(int color, int size, Typeface typeface) {
        wordPaint.setColor(color);
        wordPaint.setTextSize(size);
        wordPaint.setTypeface(typeface);
        invalidate();
    }

    public void useWriteSign() {
        wordMode = false;
        invalidate();
    }

    public void useWordSign() {
        wordMode = true;
        invalidate();
    }

    /** The phrase becomes the written text. */
    public void setCommonText(String text) {
        word.setLength(0);
        word.append(text);
        invalidate();
    }

    public void clearSign() {
        strokes.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        image = null;
        invalidate();
    }

    public void clearWord() {
        word.setLength(0);
        image = null;
        invalidate();
    }

    public void undoSign() {
        if (!strokes.isEmpty()) {
            undonePaths.add(strokes.remove(strokes.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            invalidate();
        }
    }

    public void redoSign() {
        if (!undonePaths.isEmpty()) {
            strokes.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
    }

    public void enterEarseMode() {
        earseMode = true;
    }

    public void cancelEarseMode() {
        earseMode = false;
    }

    /** Shows the image in place of the writing; unless writable, touches are ignored meanwhile. */
    public void showRevisionImage(Bitmap bitmap, boolean writable) {
        image = bitmap;
        imageWritable = writable;
        invalidate();
    }

    /** The strokes cropped to their ink, or null when nothing is drawn. */
    public Bitmap saveValidSign() {
        RectF bounds = new RectF();
        for (int i = 0; i < strokes.size(); i++) {
            RectF b = new RectF();
            strokes.get(i).computeBounds(b, true);
            b.inset(-paints.get(i).getStrokeWidth(), -paints.get(i).getStrokeWidth());
            bounds.union(b);
        }
        if (strokes.isEmpty()) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(Math.max(getWidth(), (int) bounds.right + 1),
                Math.max(getHeight(), (int) bounds.bottom + 1), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(full));
        return crop(full);
    }

    /** The written text, or null when there is none. */
    public Bitmap saveValidWord() {
        if (word.length() == 0) {
            return null;
        }
        Layout layout = wordLayout();
        int width = 1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, (int) Math.ceil(layout.getLineWidth(i)));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The shown image, else the text in word mode or the strokes; with the user's name below it when
     * withName. Null when there is nothing.
     */
    public Bitmap saveRevisionValidImage(String userName, boolean withName) {
        Bitmap content = image != null ? image : wordMode ? saveValidWord() : saveValidSign();
        return content == null || !withName ? content : withName(content, userName);
    }

    /** The whole writing area as shown (never null). */
    public Bitmap saveRevisionImage(String userName, boolean withName) {
        Bitmap full = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(full));
        return withName ? withName(full, userName) : full;
    }

    /** The edge of the square writing area (grid style). */
    public void setShowSize(int size) {
        showSize = size;
        requestLayout();
    }

    public void setRevisionHandler(Handler handler) {
        revisionHandler = handler;
    }

    public void setGridStyle(boolean gridStyle) {
        this.gridStyle = gridStyle;
    }

    public void setGridStyleAutoSaveTime(int millis) {
        autoSaveTime = millis;
    }

    /** No cell is handed on after this. */
    public void cancelRevisionHandler() {
        timer.removeCallbacks(gridSave);
        revisionHandler = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showSize > 0) {
            setMeasuredDimension(resolveSize(showSize, widthMeasureSpec), resolveSize(showSize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image != null && !imageWritable) {
            return false;
        }
        if (wordMode) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this, 0);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                timer.removeCallbacks(gridSave);
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                strokes.add(current);
                paints.add(strokePaint());
                undonePaths.clear();
                undonePaints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        current.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    current.lineTo(event.getX(), event.getY());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    current = null;
                    if (gridStyle) {
                        timer.postDelayed(gridSave, autoSaveTime);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return wordMode;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                word.append(text);
                invalidate();
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                word.setLength(Math.max(0, word.length() - beforeLength));
                invalidate();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!wordMode) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            word.setLength(Math.max(0, word.length() - 1));
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            word.append('\n');
        } else if (event.getUnicodeChar() != 0) {
            word.append((char) event.getUnicodeChar());
        } else {
            return super.onKeyDown(keyCode, event);
        }
        invalidate();
        return true;
    }

    private Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(penWidth);
        if (earseMode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(Math.max(penWidth, 20));
        } else if (penType == 2) {
            paint.setAlpha(160);
        } else if (penType == 3) {
            paint.setAlpha(90);
        } else if (penType == 1) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
        }
        return paint;
    }

    private void drawStrokes(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        for (int i = 0; i < strokes.size(); i++) {
            canvas.drawPath(strokes.get(i), paints.get(i));
        }
        canvas.restoreToCount(layer);
    }

    private void drawContent(Canvas canvas) {
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, null);
        }
        if (wordMode) {
            if (image == null) {
                wordLayout().draw(canvas);
            }
        } else {
            drawStrokes(canvas);
        }
    }

    private Layout wordLayout() {
        int width = getWidth() > 0 ? getWidth() : (int) Math.ceil(Layout.getDesiredWidth(word, wordPaint)) + 1;
        return new StaticLayout(word, wordPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    private static Bitmap withName(Bitmap content, String userName) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        int width = Math.max(content.getWidth(), (int) Math.ceil(paint.measureText(userName)));
        Bitmap bitmap = Bitmap.createBitmap(width, content.getHeight() + 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(content, 0, 0, null);
        canvas.drawText(userName, 0, content.getHeight() + 22, paint);
        return bitmap;
    }

    /** The part holding non-transparent pixels, or null when there is none. */
    private static Bitmap crop(Bitmap full) {
        int w = full.getWidth(), h = full.getHeight();
        int[] px = new int[w * h];
        full.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(px[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : Bitmap.createBitmap(full, left, top, right - left + 1, bottom - top + 1);
    }
}
