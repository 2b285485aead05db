/*
 * Stand-in for the iAppOffice document engine (not served by any registry here): it keeps the
 * settings it is given, refuses init() (no licence is checked or accepted), and hands the file to
 * the system viewer by Intent: appOpen(true) the local file, appOpen(false) the web URL with the
 * record id, newAndOpen() a new empty local file.
 */
package com.almetix.iappoffice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

public class IAppOffice {

    private static final String TAG = "IAppOffice";

    public static String copyRight;

    private final Activity activity;
    private String copyRightValue;
    private boolean reviseMode;
    private boolean readOnly;
    private boolean pgfType;
    private String moduleType;
    private String userName;
    private String text;
    private String fileName;
    private String fileType;
    private String recordId;
    private String webUrl;
    private int editType;

    public IAppOffice(Activity activity) {
        this.activity = activity;
    }

    public void setCopyRight(String copyRight) {
        copyRightValue = copyRight;
    }

    /** The engine's licence check: this stand-in always refuses (0; 1 would mean success). */
    public int init() {
        return 0;
    }

    public void unInit() {
    }

    public void setIsReviseMode(boolean reviseMode) {
        this.reviseMode = reviseMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setURLRequestProperty(String key, String value) {
    }

    public void setPGFType(boolean pgfType) {
        this.pgfType = pgfType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void appOpen(boolean local) {
        if (local) {
            view(Uri.fromFile(new File(fileName)));
        } else {
            view(Uri.parse(webUrl).buildUpon().appendQueryParameter("recordId", recordId).build());
        }
    }

    public void newAndOpen() {
        File file = new File(fileName);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + fileName, e);
            return;
        }
        view(Uri.fromFile(file));
    }

    private void view(Uri uri) {
        String ext = fileType == null ? "" : fileType.replace(".", "");
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no viewer for " + uri);
        }
    }
}
