/*
 * Stand-in for the handwriting SDK's AlmeTixView (not served by any registry here): a drawing
 * View that records touch strokes with the pen colour, size and type set when each stroke starts,
 * with undo, redo, clear and export to a bitmap. setAuthorization keeps the key unverified and changes
 * nothing.
 */
package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlmeTixView extends View {

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private int penColor = Color.BLACK;
    private float penSize = 10f;
    private int penType;
    private boolean canDraw = true;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public AlmeTixView(Context context) {
        super(context);
    }

    public AlmeTixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The licence key is not checked here: nothing is unlocked or changed by it. */
    public void setAuthorization(Activity activity, Context context, String copyRight, String type,
            String a, String b) {
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenSize(float size) {
        penSize = size;
    }

    public void setPenType(int type) {
        penType = type;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getPenType() {
        return penType;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public synchronized boolean isEmpty() {
        return strokes.isEmpty();
    }

    public synchronized void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public synchronized void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public synchronized void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    /**
     * The strokes over a transparent view-sized bitmap (the flags and format change nothing
     * here); null when nothing is drawn.
     */
    public synchronized Bitmap exportToBitmap(boolean a, Bitmap.CompressFormat format, boolean b) {
        if (strokes.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw || !isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        synchronized (this) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                stylePaint(current.paint);
                current.path.moveTo(x, y);
                // a tap leaves a dot
                current.path.lineTo(x + 0.1f, y);
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            }
        }
        invalidate();
        return true;
    }

    /** Types: 0 ball pen, 1 brush (wide, round), 2 pencil (lighter), 3 water pen (translucent). */
    private void stylePaint(Paint paint) {
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(penSize);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(penType == 3 ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        if (penType == 2) {
            paint.setAlpha(0xB0);
        } else if (penType == 3) {
            paint.setAlpha(0x80);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
    }
}
