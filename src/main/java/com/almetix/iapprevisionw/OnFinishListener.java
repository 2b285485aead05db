package com.almetix.iapprevisionw;

import android.graphics.Bitmap;

import com.almetix.iapprevision.iAppRevisionView;

/**
 * 
 * @description:画笔完成接口
 */
public interface OnFinishListener {
	/**
	 * @describe:执行画笔对象完成后的操作
	 * @param:@param controlView
	 * @param:@param revisionbitmap
	 * @param:@param type 
	 * @return: void
	 */
	void setOnFinish(iAppRevisionView controlView, Bitmap revisionbitmap, String type);
}
