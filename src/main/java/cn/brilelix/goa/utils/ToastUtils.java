package cn.brilelix.goa.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts from anywhere; BaseActivity hands in the application context. */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShort(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence msg, int duration) {
        if (sContext != null && msg != null) {
            Toast.makeText(sContext, msg, duration).show();
        }
    }
}
