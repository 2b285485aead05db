/*
 * Holds one field's name, user list, new-user flag, revision list and properties, all set once by
 * the constructor. getFieldBitmap rebuilds the bitmap on every call by merging the revision list's
 * sign bitmaps through the shared WebRevisionInnerUtil, so any value passed to setFieldBitmap is
 * replaced on the next read.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.RevisionEntity;

import java.util.List;
import java.util.Properties;

public class FieldEntity {
    private String fieldName;
    private String userList;
    /**
     * The default of true never survives, because the constructor always assigns the caller's
     * value.
     */
    private boolean newUser = true;
    private Bitmap fieldBitmap;
    private List<RevisionEntity> revisionList;
    private Properties properties;

    public FieldEntity(String fieldName, String userList, boolean newUser, List<RevisionEntity> revs, Properties properties) {
        this.fieldName = fieldName;
        this.userList = userList;
        this.newUser = newUser;
        this.properties = properties;
        this.revisionList = revs;


    }

    public String getFieldName() {
        return fieldName;
    }

    public String getUserList() {
        return userList;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public List<RevisionEntity> getRevisionList() {
        return revisionList;
    }


    public Properties getProperties() {
        return properties;
    }

    public Bitmap getFieldBitmap() {
        // Rebuilt on each call; the result is null when the revision list is null or empty.
        fieldBitmap = WebRevisionInnerUtil.getInstance().mergeSignBitmaps(fieldName, revisionList);
        return fieldBitmap;
    }

    public void setFieldBitmap(Bitmap fieldBitmap) {
        this.fieldBitmap = fieldBitmap;
    }


}
