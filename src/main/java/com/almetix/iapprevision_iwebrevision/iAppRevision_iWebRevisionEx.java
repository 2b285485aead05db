/*
 * Builds one combined revision image for a document from the server and saves new revisions,
 * passing request arguments through the static DocumentParams fields. loadRevision asks
 * GETSIGNATURELIST for comma-separated signature ids. overlapSignature then fetches each id with
 * LOADSIGNATUREBYID and either decodes a Base64 image or renders instruction text, compositing the
 * results into revision_temp.png in the app files dir, which is read back as the result. The text
 * settings from setFieldTextInfo are read only during that rendering, so they must be set before
 * loadRevision. saveRevision sends one Base64 image with its position and type through
 * SAVESIGNATUREEX.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

public class iAppRevision_iWebRevisionEx extends iAppRevision {

    /**
     * Set only when a LOADSIGNATUREBYID reply is exactly "error"; cleared at the start of each
     * loadRevision.
     */
    private String errorMsg;

    /**
     * Static, so it applies to every instance; it is false by default, which makes loadRevision
     * walk the id list from last to first.
     */
    public static boolean isSignatureOrderASC;//签名顺序, true为正序，false为倒序
    /**
     * Size, color, font size and alignment used to render instruction-only entries; replaced
     * together by setFieldTextInfo.
     */
    private int textWidth = 300;
    private int textHeight = 30;
    private int textColor = Color.BLACK;
    private int textSize = 20;
    private Paint.Align textAlign = Paint.Align.LEFT;

    public String getErrorMsg() {
        return errorMsg;
    }

    public Bitmap loadRevision(Context context, String url, String recordId, String currentUserName, String phoneId) {
        if (errorMsg != null) errorMsg = null;

        if (isDebug)
            Log.i("iAppRevision", "开始获取签批");
        String tempFilePathString = context.getFilesDir() + File.separator + "revision_temp.png";
        DocumentParams.documentId = url;
        DocumentParams.recordId = recordId;
        // In this variant fieldName carries the user name and signerName the phone id.
        DocumentParams.fieldName = currentUserName;
        DocumentParams.signerName = phoneId;
        DocumentRequest docReq = new DocumentRequest();
        String result = "";
        try {
            if (isDebug)
                Log.i("iAppRevision", "开始获取签批列表");
            result = docReq.execute(docReq, "GETSIGNATURELIST");
            if (isDebug)
                Log.i("iAppRevision", "结束获取签批列表");
        } catch (Exception e) {
            Log.i("iAppRevision", "loadRevision():" + e.toString());
            // A failed list request returns null without setting errorMsg.
            return null;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(result)) {
            String[] signIdList = result.split(",");
            File tempFile = new File(tempFilePathString);
            // Without this, overlapSignature would see the previous load's file as already started
            // and draw onto it.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (signIdList != null && signIdList.length > 0) {
                if (isDebug)
                    Log.i("iAppRevision", "签批列表个数：" + signIdList.length + ",开始拼接图片");

                if (isSignatureOrderASC) {//判断是否是正序
                    for (int a = 0; a < signIdList.length; a++) {
                        boolean isSuccess = overlapSignature(signIdList[a], docReq, bitmap, tempFilePathString);
                        // Stops at the first failed entry and returns null, leaving the temp file
                        // as it is.
                        if (!isSuccess) return null;//任一签批处理失败则停止
                    }
                } else {
                    // Counts down from length to 1 and indexes a - 1, so ids "x,y,z" are handled
                    // z, y, x.
                    for (int a = signIdList.length; a > 0; a--) {
                        boolean isSuccess = overlapSignature(signIdList[a - 1], docReq, bitmap, tempFilePathString);
                        if (!isSuccess) return null;//任一签批处理失败则停止
                    }
                }
                if (isDebug)
                    Log.i("iAppRevision", "结束拼接图片");
                // If no entry wrote the file, null is returned even though every request
                // succeeded.
                if (tempFile.exists()) {
                    bitmap = iAppRevisionUtil.getBitmapFromFile(tempFile);
                }
            }
        }
        return bitmap;
    }

    /**
     * loadRevision always passes a null bitmap; a text entry is drawn over the temp file when
     * earlier entries already wrote it, else it starts the file.
     */
    private boolean overlapSignature(String signId, DocumentRequest docReq, Bitmap bitmap, String tempFilePathString) {
        //设置签批ID
        DocumentParams.signatureId = signId;
        String signResult = "";
        try {
            // The reply is compared whole, so only exactly "error" or "exception" counts as a
            // failure here.
            signResult = docReq.execute(docReq, "LOADSIGNATUREBYID");
            if (isDebug)
                Log.i("iAppRevision", "data = " + signResult);
            if (signResult.equals("error")) {
                errorMsg = docReq.getErrorMessage();
                return false;
            } else if (signResult.equals("exception")) {
                return false;
            } else {
                //是图片，则叠加合成到临时文件；是文本，则生成文本图片
                String fieldValue = "";
                String fieldPosition = "";
                String instructions = "";
                String name = "";
                String time = "";
                // Reply fields by position are image, position, instructions, name and time;
                // missing ones stay empty, e.g. ",p,Agree" gives no image and the instructions
                // "Agree".
                String[] infos = signResult.split(",");
                if (infos.length > 0) fieldValue = infos[0];
                if (infos.length > 1) fieldPosition = infos[1];
                if (infos.length > 2) instructions = infos[2];
                if (infos.length > 3) name = infos[3];
                if (infos.length > 4) time = infos[4];
                //有签批数据则解码图片，否则有指令则输出文本内容
                if (isDebug)
                    Log.i("iAppRevision", "fieldValue = " + fieldValue);

                // An image takes precedence; instructions are used only when the image field is
                // empty.
                if (!TextUtils.isEmpty(fieldValue)) {
                    if (isDebug)
                        Log.i("iAppRevision", "开始解码图片数据");
                    byte[] values = Base64Encoder.decode(fieldValue);
                    Bitmap blockBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(values));

                    if (isDebug)
                        Log.i("iAppRevision", "结束解码图片数据");

                    // Bytes that do not decode to a bitmap are skipped, and the entry still counts
                    // as a success.
                    if (blockBitmap != null) {
                        iAppRevisionUtil.overlapBitmapToFile(tempFilePathString, blockBitmap);
                    }
                } else if (!TextUtils.isEmpty(instructions)) {
                    if (isDebug)
                        Log.v("iAppRevision", "fieldText:" + instructions);
                    // The caption is the time, then the name on a second line.
                    Bitmap textBitmap = WebRevisionInnerUtil.getInstance().createTextBitmap(instructions, textWidth, textHeight,
                            textColor, textSize, textAlign, time + "\r\n" + name, true);
                    if (bitmap != null || new File(tempFilePathString).exists()) {
                        iAppRevisionUtil.overlapBitmapToFile(tempFilePathString, textBitmap);
                    } else {
                        iAppRevisionUtil.saveBitmap2File(tempFilePathString, textBitmap, Bitmap.CompressFormat.PNG, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("iAppRevision", "overlapByID():" + e.toString());
            return false;
        }
        return true;
    }

    public boolean saveRevision(String url, String recordId, String currentUserName, String phoneId, Bitmap curBitmap,
                                String signPosition, String signType) {
        // The image becomes Base64 text through bitmapToBase64; as in loadRevision, fieldName
        // carries the user and signerName the phone id.
        String signatureData = webRevisionInnerUtil.bitmapToBase64(curBitmap);

        DocumentParams.documentId = url;
        DocumentParams.recordId = recordId;
        DocumentParams.fieldName = currentUserName;
        DocumentParams.signerName = phoneId;
        DocumentParams.signatureData = signatureData;
        //签批位置
        DocumentParams.pageNumber = signPosition;
        //签批类型
        DocumentParams.outputPath = signType;

        DocumentRequest docReq = new DocumentRequest();
        String result = "";
        try {
            result = docReq.execute(docReq, "SAVESIGNATUREEX");
        } catch (Exception e) {
            Log.e("iAppRevision", "saveRevision:" + e.toString());
        }
        // A thrown request leaves result empty, so it returns false, the same as for a reply
        // containing "error".
        return !TextUtils.isEmpty(result) && !result.contains("error") ? true : false;
    }

    /*
     * setFieldTextInfo  一次性设置所有文本指令需要的参数
     * */
    public void setFieldTextInfo(int textWidth, int textHeight, int textColor, int textSize, Paint.Align textAlign) {
        // Takes effect only on the next loadRevision, when instruction entries are drawn.
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.textColor = textColor;
        this.textSize = textSize;
        this.textAlign = textAlign;
    }

    /*
     * setFieldTextTimeInfo  一次性设置所有文本描述信息需要的参数
     * */
    public void setFieldTextTimeInfo(int minWidth, int lineSpacing, int topPadding, int personNameColor,
                                     int timeSize, Paint.Align align) {
        // Nothing is kept here; all values go to webRevisionInnerUtil.setTextConfig, with timeSize
        // passed ahead of personNameColor.
        webRevisionInnerUtil.setTextConfig(minWidth, lineSpacing, topPadding, timeSize, personNameColor, align);

    }

}
