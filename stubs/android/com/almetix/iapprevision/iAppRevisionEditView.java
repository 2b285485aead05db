/*
 * Stand-in for the revision SDK's iAppRevisionEditView (not served by any registry here): an
 * EditText holding inserted handwriting bitmaps, blanks and line breaks, rendered into one image by
 * saveRevisionValidImage.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class iAppRevisionEditView extends EditText {
    private int spaceSize = 10;

    public iAppRevisionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return iAppRevisionUtil.scaleBitmap(bitmap, scale);
    }

    /** Inserts the bitmap at the cursor. */
    public void insertScaleBitmap(Bitmap bitmap) {
        SpannableString s = new SpannableString("\uFFFC");
        s.setSpan(new ImageSpan(getContext(), bitmap), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert(s);
    }

    /** The width in pixels of the blank spaceEditText inserts. */
    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    public void spaceEditText() {
        insertScaleBitmap(Bitmap.createBitmap(spaceSize, 1, Bitmap.Config.ARGB_8888));
    }

    public void enterEditText() {
        insert("\n");
    }

    /** Removes what is before the cursor. */
    public void undoEditText() {
        int end = getSelectionEnd();
        if (end > 0) {
            getText().delete(end - 1, end);
        }
    }

    public void clearEditText() {
        setText("");
    }

    /**
     * The content drawn on white, with the user's name below it when withName; null when empty.
     */
    public Bitmap saveRevisionValidImage(String userName, boolean withName) {
        Editable text = getText();
        if (text.length() == 0) {
            return null;
        }
        Layout layout = new StaticLayout(text, getPaint(), Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, getPaint()))),
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        int width = withName ? Math.max(layout.getWidth(), (int) Math.ceil(paint.measureText(userName))) : layout.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + (withName ? 30 : 0), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        if (withName) {
            canvas.drawText(userName, 0, layout.getHeight() + 22, paint);
        }
        return bitmap;
    }

    private void insert(CharSequence s) {
        int at = getSelectionEnd();
        getText().insert(at < 0 ? length() : at, s);
    }
}
