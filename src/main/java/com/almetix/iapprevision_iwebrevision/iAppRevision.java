/*
 * Abstract base offering server document calls and app registration. setCopyRight must run first,
 * because it fetches the shared WebRevisionInnerUtil that loadDocList needs and starts an
 * AppRegister for the activity. Each document call writes its inputs into static DocumentParams
 * fields and then sends a DocumentRequest with a command name, so all callers share those
 * parameters. Send failures are logged and leave an empty result, which turns into null or false.
 */
package com.almetix.iapprevision_iwebrevision;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.almetix.commonrequestauthority.AppRegister;

import java.util.Date;
import java.util.List;

/**
 * 兼容iwebrevision
 */
public abstract class iAppRevision {
    protected final String TAG = "iAppRevision";

    public WebRevisionInnerUtil webRevisionInnerUtil;
    /**
     * Gates all debug logging here, and setCopyRight copies it into AppRegister.DEBUG, so a change
     * made afterwards does not reach AppRegister.
     */
    public static boolean isDebug = true;

    public void setCopyRight(final Activity activity, String appId, String appKey) {
        webRevisionInnerUtil = WebRevisionInnerUtil.getInstance();
        AppRegister.DEBUG = iAppRevision.isDebug;

        final AppRegister register = new AppRegister(activity, appId,
                "4", "", appKey) {

            @Override
            protected void onPostExecute(SparseArray<String> msgs) {
                super.onPostExecute(msgs);
                if (iAppRevision.isDebug) {
                    // Logs up to three comma-separated parts of the first message, printing "" for
                    // any part that is missing.
                    String msg = msgs.valueAt(0);
                    String[] msgList = msg.split(",");
                    Log.i("AppRegister", "copyRight:" + (msgList.length > 0 ? msgList[0] : "") + "===" + (msgList.length > 1 ? msgList[1] : "") + "===" + (msgList.length > 2 ? msgList[2] : ""));
                }


            }

        };
        // Leaving the progress dialog closes the register's dialog on the same activity.
        register.setDialogListener(new AppRegister.ProgressDialogListener() {

            @Override
            public void onExitDialog() {
                register.closeDialog(activity);
            }
        });
    }


    /**
     * @param docPath 文档路径
     * @return 文档记录列表，无结果时返回 null
     */
    public List<String> loadDocList(String docPath) {
        DocumentParams.docPath = docPath;
        DocumentRequest dPost = new DocumentRequest();

        String result = "";
        try {
            result = dPost.send(dPost, "DOCLIST");
        } catch (Exception ex) {
            Log.e(TAG, "loadDocList error:" + ex.toString());
        }

        if (iAppRevision.isDebug) {
            Log.d(TAG, "loadDocList result = " + result);
        }
        if (!TextUtils.isEmpty(result)) {
            // Needs webRevisionInnerUtil from setCopyRight. The reply is grouped four
            // CRLF-separated tokens per row, so each row has the "id,user,time,time," shape that
            // getRecordEntity reads.
            return webRevisionInnerUtil.splitIntoRows(result, 4, "\r\n");
        }
        return null;
    }

    /**
     * 远程创建doc记录
     *
     * @return 服务端返回非空且不含 "error" 时为 true
     */
    public boolean createDoc(String docPath, String docFileName) {

        // The id is the current time in milliseconds, so two creates in the same millisecond get
        // the same id.
        DocumentParams.docId = "" + new Date().getTime();
        DocumentParams.docPath = docPath;
        DocumentParams.fileName = docFileName;
        DocumentRequest dPost = new DocumentRequest();

        String result = "";
        try {
            result = dPost.send(dPost, "SAVEDOC");
        } catch (Exception ex) {
            Log.e(TAG, "createDoc" + ex.toString());
        }

        if (iAppRevision.isDebug) {
            Log.i(TAG, "createDoc:" + result);
        }
        // A reply that contains "error" anywhere counts as failure.
        if (!TextUtils.isEmpty(result) && !result.contains("error")) {
            return true;
        }
        return false;
    }

    /**
     * 更新服务端doc文件
     */
    public boolean updateDoc(String docPath, String docFileName, String docId) {
        // Sends the same SAVEDOC command as createDoc; the only difference is that the caller
        // supplies the id.
        DocumentParams.docId = docId;
        DocumentParams.docPath = docPath;
        DocumentParams.fileName = docFileName;
        DocumentRequest dPost = new DocumentRequest();

        String result = "";
        try {
            result = dPost.send(dPost, "SAVEDOC");
        } catch (Exception ex) {
            Log.e(TAG, "updateDoc" + ex.toString());
        }

        if (iAppRevision.isDebug) {
            Log.i(TAG, "updateDoc:" + result);
        }
        if (!TextUtils.isEmpty(result) && !result.contains("error")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 将字符串转换成标准的实体类。
     */
    public RecordEntity getRecordEntity(String recordStr) {

        // Missing fields become "", and fields beyond the fourth are ignored. For example,
        // "7,u1,t1" gives usageTime "". split also drops trailing empty fields, so "7,u1,," gives
        // empty signTime and usageTime.
        String[] recordItems = recordStr.split(",");
        String idNo = "";
        String userName = "";
        String signTime = "";
        String usageTime = "";
        if (recordItems.length > 0) {
            idNo = recordItems[0];
        }
        if (recordItems.length > 1) {
            userName = recordItems[1];
        }
        if (recordItems.length > 2) {
            signTime = recordItems[2];
        }
        if (recordItems.length > 3) {
            usageTime = recordItems[3];
        }

        return new RecordEntity(idNo, userName, signTime,
                usageTime);
    }
}
