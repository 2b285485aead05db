/*
 * Stand-in for the revision SDK's iAppRevisionUtil (not served by any registry here): the bitmap
 * and file helpers its callers use.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class iAppRevisionUtil {

    /** The decoded image, or null when the file is missing or not an image. */
    public static Bitmap getBitmapFromFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bitmap (the folder must exist); an existing file is kept unless overwrite. */
    public static boolean saveBitmap2File(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean overwrite) {
        File file = new File(path);
        if (bitmap == null || (file.exists() && !overwrite)) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws the bitmap over the PNG at path from its top left corner (the file grows to fit both). */
    public static boolean overlapBitmapToFile(String path, Bitmap bitmap) {
        File file = new File(path);
        Bitmap old = file.exists() ? getBitmapFromFile(file) : null;
        Bitmap result = bitmap;
        if (old != null) {
            result = Bitmap.createBitmap(Math.max(old.getWidth(), bitmap.getWidth()),
                    Math.max(old.getHeight(), bitmap.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(old, 0, 0, null);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return saveBitmap2File(path, result, Bitmap.CompressFormat.PNG, true);
    }

    /** first then second, side by side when horizontal, else first above second. */
    public static Bitmap groupBitmap(Bitmap first, Bitmap second, boolean horizontal) {
        int w = horizontal ? first.getWidth() + second.getWidth() : Math.max(first.getWidth(), second.getWidth());
        int h = horizontal ? Math.max(first.getHeight(), second.getHeight()) : first.getHeight() + second.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, horizontal ? first.getWidth() : 0, horizontal ? 0 : first.getHeight(), null);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
