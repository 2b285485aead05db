package cn.brilelix.goa;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

/**
 * App-wide settings and the signed-in person. The addresses default to the stand-in server on
 * this machine; tests point them at their own server.
 */
public class Global {

    /** JSON API and web pages. */
    public static String HOST = "http://127.0.0.1:8080/goa";

    /** Desktop servlets (revision, office, cross-unit history); ends with a slash. */
    public static String HOST_DESKTOP = "http://127.0.0.1:8080/desktop/";

    /** File server; paths are appended after a slash. */
    public static String FILE_SERVER = "http://127.0.0.1:8080/files";

    /** The login reply's person, set by LoginActivity. */
    public static Person sPerson;

    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** The login reply: {"status":1,"data":{"uid":..,"personName":..}}. */
    public static class Person {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String uid;
            private String personName;

            public String getUid() {
                return uid;
            }

            public String getPersonName() {
                return personName;
            }
        }
    }
}
