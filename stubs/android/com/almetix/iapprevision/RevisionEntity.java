/*
 * Stand-in for the revision SDK's RevisionEntity (not served by any registry here): one signer's
 * name and the bitmap of their signature.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;

public class RevisionEntity {
    private final String userName;
    private final Bitmap sign_bitmap;

    public RevisionEntity(String userName, Bitmap sign_bitmap) {
        this.userName = userName;
        this.sign_bitmap = sign_bitmap;
    }

    public Bitmap getSign_bitmap() {
        return sign_bitmap;
    }
}
