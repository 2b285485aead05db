/*
 * Stand-in for the licence registration of the signing SDK (com.almetix.commonrequestauthority,
 * not served by any registry here). Registration starts when it is made and always refuses: no key
 * is checked or accepted. The result reaches onPostExecute as one message "code,state,reason".
 */
package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.SparseArray;

public class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> {
    /** Set by callers; the stand-in logs nothing of its own. */
    public static boolean DEBUG;

    private ProgressDialogListener dialogListener;

    public interface ProgressDialogListener {
        void onExitDialog();
    }

    public AppRegister(Activity activity, String appId, String type, String deviceId, String appKey) {
        execute();
    }

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        SparseArray<String> msgs = new SparseArray<String>();
        msgs.put(0, "-1,refused,licence server stand-in accepts no key");
        return msgs;
    }

    @Override
    protected void onPostExecute(SparseArray<String> msgs) {
    }

    public void setDialogListener(ProgressDialogListener listener) {
        dialogListener = listener;
    }

    /** No progress dialog is shown by the stand-in, so there is nothing to close. */
    public void closeDialog(Activity activity) {
    }
}
