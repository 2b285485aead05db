/*
 * Reads and writes handwritten signature records for a document through DocumentRequest commands.
 * Every request argument travels in the static DocumentParams fields, so each call sets those
 * fields just before execute, and concurrent use would mix them. Loading asks SIGNATUREINFO for
 * signer,position rows, fetches each signer's record with LOADSIGNATURE, and parseSignature turns
 * the Base64 Properties text into a FieldEntity of per-user bitmaps. Saving compresses the drawn
 * Bitmap to PNG and builds a Properties-style record, either a fresh one (buildSignatureHeader) or
 * one merged into an existing record (buildPropertiesContent). It stores the record with
 * SAVESIGNATURE and can also send SAVEHISTORY. A reply counts as a failure when it is empty or
 * contains "error".
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.RevisionEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class iAppRevision_iWebRevision extends iAppRevision {

    /**
     * Returns null when the SIGNATUREINFO reply is empty or an error, including the empty string
     * left after a failed request. Otherwise returns a map keyed by signer. recordId is passed on as the
     * record id for each per-signer request.
     */
    public Map<String, FieldEntity> loadRevision(String url, String recordId, String currentUserName) {
        // The URL doubles as the document id and stays in DocumentParams for the later
        // LOADSIGNATURE requests; recordId is set again per row in loadSignatures.
        DocumentParams.recordId = recordId;
        DocumentParams.documentId = url;
        // Starts empty so that a thrown request falls through to the null return below.
        String signatureInfo = "";
        try {
            DocumentRequest docReq = new DocumentRequest();
            signatureInfo = docReq.execute(docReq, "SIGNATUREINFO");
        } catch (Exception e) {
            Log.e("iAppRevision", "getSignListByRecordId():" + e.toString());
        }
        if (!TextUtils.isEmpty(signatureInfo) && !signatureInfo.contains("error")) {
            return loadSignatures(recordId, currentUserName, signatureInfo);
        }
        return null;
    }

    private Map<String, FieldEntity> loadSignatures(String recordId, String currentUserName, String result) {
        // Rows are CRLF-separated; field 0 of each row is the signer and field 1 the position, and
        // anything after a second comma is ignored.
        List<String> rows = webRevisionInnerUtil.splitIntoRows(result, 2, "\r\n");
        Map<String, FieldEntity> fieldEntityMap = new HashMap<String, FieldEntity>();
        String signer;
        String position;
        FieldEntity fieldEntity;
        for (int i = 0; i < rows.size(); i++) {
            signer = rows.get(i).split(",")[0];
            position = rows.get(i).split(",")[1];
            // Set per row because the static fields are shared; signer and position pick which
            // record LOADSIGNATURE returns.
            DocumentParams.recordId = recordId;
            DocumentParams.signerName = signer;
            DocumentParams.position = position;
            String signature = "";
            try {
                DocumentRequest docReq = new DocumentRequest();
                signature = docReq.execute(docReq, "LOADSIGNATURE");
            } catch (Exception e) {
                Log.e("iAppRevision", "loadSignature():" + e.toString());
            }
            // A failed or empty fetch only leaves that signer out, so the map may be empty but is
            // not null; a repeated signer overwrites its earlier entry.
            if (!TextUtils.isEmpty(signature) && !signature.contains("error")) {
                fieldEntity = parseSignature(signer, signature, currentUserName);
                fieldEntityMap.put(signer, fieldEntity);
            }
        }
        return fieldEntityMap;
    }

    private FieldEntity parseSignature(String signer, String signature, String currentUserName) {
        // Turns the Base64 reply back into the raw bytes of a Properties text.
        byte[] bytes = Base64Encoder.decode(signature, "GBK", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
        Log.d("iAppRevision", "value = " + new String(bytes));
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Properties p = null;
        try {
            // p is created before load, so after an IOException the code below still runs on
            // whatever was read.
            p = new Properties();
            // Properties.load reads bytes as ISO-8859-1, so keys and values hold GBK bytes one
            // char per byte; they become text again via getBytes("ISO8859-1") and new String(...,
            // "gbk").
            p.load(bais);
        } catch (IOException e) {
            Log.e("iAppRevision", "Properties load error:" + e.toString());
        }
        // Stays true unless some name in UserList equals currentUserName; updateSignatureByView
        // only accepts entities where it stayed true.
        boolean isNewUser = true;
        String userList = "";
        List<RevisionEntity> entryList = null;
        if (p != null) {
            userList = p.getProperty("UserList");
            if (!TextUtils.isEmpty(userList)) {
                StringTokenizer st = new StringTokenizer(userList, ",");
                entryList = new ArrayList<RevisionEntity>();
                // split sizes the array and the tokenizer then overwrites it; with the trailing
                // comma that buildSignatureHeader writes, "A,B," gives two names either way.
                String[] userNames = userList.split(",");
                int i = 0;
                while (st.hasMoreElements()) {//遍历用户列表字符串
                    userNames[i] = st.nextElement().toString();
                    i++;
                }

                for (int a = 0; a < userNames.length; a++) {
                    String user = "";
                    try {
                        user = new String(userNames[a].getBytes("ISO8859-1"), "gbk");//获取签批用户名
                        Log.i("iAppRevision", currentUserName + ":User:" + user);
                        if (user.equals(currentUserName)) {//历史签批用户中包含当前用户，则当前用户不是新用户
                            isNewUser = false;
                        }
                    } catch (UnsupportedEncodingException e) {
                        Log.e("iAppRevision", "" + e.toString());
                    }
                    // The image is looked up under the raw ISO-8859-1 key, not the decoded name;
                    // decodeStream gives null for non-image bytes, and that null bitmap is still
                    // added.
                    byte[] imageBytes = new DocumentRequest().toBytes(p.getProperty(userNames[a]));
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
                    entryList.add(new RevisionEntity(user, bitmap));
                }
            }
        }
        // entryList is null when UserList is missing or empty; p is kept so a later update can
        // rebuild the record from it.
        return (new FieldEntity(signer, userList, isNewUser, entryList, p));
    }

    public boolean saveRevision(String url, Bitmap curBitmap, String currentUserName, String fieldName, FieldEntity fieldEntity, boolean isSavehistory) {
        DocumentParams.documentId = url;//设置文档ID
        String result = "";
        // An entity that already has a field bitmap means a record exists, so the drawing is
        // merged into it; otherwise a fresh one-signer record is written.
        if (fieldEntity != null && fieldEntity.getFieldBitmap() != null) {
            result = updateSignatureByView(fieldName, curBitmap, currentUserName, fieldEntity, isSavehistory);
        } else {
            result = saveSignatureByView(curBitmap, currentUserName, fieldName, isSavehistory);
        }
        // The result may be the SAVESIGNATURE reply with the SAVEHISTORY reply appended, so
        // "error" in either makes this false.
        return !TextUtils.isEmpty(result) && !result.contains("error") ? true : false;
    }

    /**
     * Builds a one-signer record whose keys are prefixed with signName and whose value is the
     * Base64 PNG, then GBK-encodes the text and Base64-encodes it again with d.key in the alphabet
     * position; returns an empty string if GBK is unavailable.
     */
    private String buildSignatureHeader(String signName, byte[] array, String position) {
        DocumentRequest d = new DocumentRequest();
        String content = "";
        String signature = Base64Encoder.encode(array, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
        content += "UserCount=" + 1 + "\r\n"; //签批人数量
        content += "AllPosition=" + position + "\r\n"; //签批所在范围 0,166,0,56
        // The trailing comma is what parseSignature splits on and what the append in
        // buildPropertiesContent relies on.
        content += "UserList=" + signName + ",\r\n";
        content += "Version=6.0.0.96\r\n";
        content += signName + "Position=" + position + "\r\n";
        content += signName + "Modified=-1" + "\r\n";
        content += signName + "HasCASign=0\r\n";
        content += signName + "Phone=1\r\n";
        content += signName + "=" + signature + "\r\n"; //签批数据
        try {
            content = Base64Encoder.encode(content.getBytes("gbk"), "gbk", d.key);
        } catch (UnsupportedEncodingException e) {
            content = "";
            Log.e("iAppRevision", "saveRevision(...):" + e.toString());
        }
        return content;
    }

    //保存手写签批
    private String saveSignatureByView(Bitmap curRevision, String currentUserName, String fieldName, boolean isSavehistory) {
        String result = "";
        if (curRevision != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            curRevision.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] array = baos.toByteArray();
            DocumentParams.signerName = currentUserName;//保存当前签批用户信息
            DocumentParams.fieldName = fieldName;
            // The record is keyed by fieldName while signerName carries the user, so the field
            // name is what ends up in UserList.
            DocumentParams.signatureData = buildSignatureHeader(fieldName, array, webRevisionInnerUtil.getBoundingBox(curRevision));
            try {
                result = saveSignature();
                if (isSavehistory) {
                    // signType is set just before the SAVEHISTORY request so that request carries
                    // the handwritten-signature type.
                    DocumentParams.signType = "手写签名";
                    result = result + saveHistory();
                }
            } catch (Exception e) {
                result = "error:" + e.toString();
                Log.e("iAppRevision", "saveRevisionByView:" + e.toString());
            }
        } else {
            result = "error: bitmap is null!";
        }
        return result;
    }

    //保存签名
    private String saveSignature() throws Exception {
        DocumentRequest docReq = new DocumentRequest();
        return docReq.execute(docReq, "SAVESIGNATURE");
    }

    /**
     * Uses whatever recordId the last load left in DocumentParams; when none is set it stores the
     * current time in milliseconds as the record id, and that value stays for later calls.
     */
    public String saveHistory() {
        String recordID = DocumentParams.recordId;
        Log.v("iAppRevision", "save document history recordID is: " + recordID);
        if (TextUtils.isEmpty(recordID))
            DocumentParams.recordId = new Long(new Date().getTime()).toString();
        String result = "";
        DocumentRequest d = new DocumentRequest();
        try {
            result = d.execute(d, "SAVEHISTORY");
        } catch (Exception ex) {
            Log.e("iAppRevision", "saveHistory:" + ex);
            // The message contains "error", which saveRevision checks for.
            result = "saveHistory error:" + ex;
        }

        return result;
    }

    private String updateSignatureByView(String fieldName, Bitmap curRevision, String currentUserName, FieldEntity f, boolean isSavehistory) {
        String result;
        // Only a user not yet in UserList may add to an existing record; a returning user gets an
        // error string, so saveRevision returns false.
        if (f.isNewUser()) {//新用户
            if (curRevision != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                curRevision.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] array = baos.toByteArray();
                DocumentParams.signerName = currentUserName;//保存当前签批用户信息
                // buildPropertiesContent sets UserCount and AllPosition in place on the Properties
                // held by f.
                DocumentParams.signatureData = buildUpdateContent(fieldName, f, array, webRevisionInnerUtil.getBoundingBox(curRevision));
                try {
                    result = saveSignature();
                    if (isSavehistory) {
                        DocumentParams.signType = "手写签名";
                        result = result + saveHistory();
                    }
                } catch (Exception e) {
                    result = "error:" + e.toString();
                    Log.e("iAppRevision", "updateRevisionByView:" + e.toString());
                }
            } else {
                result = "error: bitmap is null!";
            }
        } else {
            result = "error: current user can not " + currentUserName;
        }
        return result;
    }

    private String buildUpdateContent(String fieldName, FieldEntity f, byte[] array, String currentBounds) {
        Properties p = f.getProperties();
        // Returns a text containing "error" when the entity was built without Properties.
        if (p == null) return "error:Properties is null";
        // isOldUser is the inverse of the entity's new-user flag.
        return buildPropertiesContent(fieldName, p, array, currentBounds, !f.isNewUser());
    }

    /**
     * Rebuilds the whole record from p plus the new image, re-decoding every stored key and value
     * from ISO-8859-1 chars to GBK text, then GBK-encodes it and Base64-encodes it with d.key; any
     * exception, such as a missing UserList or a non-numeric UserCount, gives an empty string.
     */
    private String buildPropertiesContent(String fieldName, Properties p, byte[] array, String currentBounds, boolean isOldUser) {
        DocumentRequest d = new DocumentRequest();
        String result = "";
        String signature = "";
        try {
            String userList = new String(p.getProperty("UserList").getBytes("ISO8859-1"), "GBK");
            String content = "";
            String allPosition = p.getProperty("AllPosition");//0,166,0,56
            // mergeBounds widens the stored overall range so that it also covers the new drawing.
            allPosition = webRevisionInnerUtil.mergeBounds(allPosition, currentBounds);//合并之后的范围
            signature = Base64Encoder.encode(array, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
            if (isOldUser) {//针对已签批过的修改
                // Stored keys are GBK bytes held as ISO-8859-1 chars, so the field name is
                // converted the same way before the lookup.
                String oldfieldName = new String(fieldName.getBytes("gbk"), "ISO8859-1");//转换为属性文件中的键形式
                String oldPosition = p.getProperty(oldfieldName + "Position");
                oldPosition = webRevisionInnerUtil.mergeBounds(oldPosition, currentBounds);
                // Set before the copy loop so the merged AllPosition is the value copied out.
                p.setProperty("AllPosition", allPosition);
                String properties = "";
                properties += fieldName + "Position=" + oldPosition + "\r\n";
                properties += fieldName + "Modified=-1" + "\r\n";
                properties += fieldName + "HasCASign=0" + "\r\n";
                properties += fieldName + "=" + signature + "\r\n";
                properties += fieldName + "Phone=1" + "\r\n";
                for (Map.Entry<Object, Object> e : p.entrySet()) {
                    Object key = e.getKey();
                    Object value = e.getValue();
                    String rawKey = ((String) key);
                    String newKey = new String(rawKey.getBytes("ISO8859-1"), "gbk");//转换为GBK字符串
                    String values = new String(((String) value).getBytes("ISO8859-1"), "gbk");
                    // Skips keys containing fieldName, so the field's old Position, image and
                    // flags are replaced by the lines written above.
                    if (!newKey.contains(fieldName)) {
                        properties += newKey + "=" + values + "\r\n";
                    }
                }

                result = Base64Encoder.encode(properties.getBytes("gbk"), "gbk", d.key);
            } else {
                // A new signer raises the count by one, e.g. "2" becomes "3"; a missing or
                // non-numeric UserCount throws and the method returns an empty string.
                int userCount = Integer.parseInt(p.getProperty("UserCount"));
                p.setProperty("UserCount", String.valueOf(userCount + 1));
                p.setProperty("AllPosition", allPosition);
                for (Map.Entry<Object, Object> e : p.entrySet()) {
                    Object key = e.getKey();
                    Object value = e.getValue();
                    // UserList is left out here and written once below with the new name appended.
                    if (!((String) key).equalsIgnoreCase("UserList")) {
                        String newKey = new String(((String) key).getBytes("ISO8859-1"), "gbk");
                        String values = new String(((String) value).getBytes("ISO8859-1"), "gbk");
                        content += newKey + "=" + values + "\r\n";
                    }
                }
                // Relies on the stored list ending with a comma, e.g. "A," becomes "A,B,".
                userList = userList + fieldName + ",";
                content += "UserList=" + userList + "\r\n";
                // The new signer's own position is just the current bounds, while AllPosition
                // holds the merged range.
                content += fieldName + "Position=" + currentBounds + "\r\n";
                content += fieldName + "Modified=-1" + "\r\n";
                content += fieldName + "HasCASign=0" + "\r\n";
                content += fieldName + "Phone=1\r\n";
                content += fieldName + "=" + signature + "\r\n";
                result = Base64Encoder.encode(content.getBytes("gbk"), "gbk", d.key);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());    //打印异常信息
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    //签名图片
    public String loadSignatureImage(String url,
                                     String userName,
                                     String stampName,
                                     String password,
                                     String folder) {

        // Reuses DocumentParams fields for other meanings: folder goes in imageName, stampName in
        // signType, userName in fieldName and password in userId.
        DocumentParams.imageName = folder;
        DocumentParams.documentId = url;
        DocumentParams.signType = stampName;
        DocumentParams.fieldName = userName;
        DocumentParams.userId = password;
        DocumentRequest docReq = new DocumentRequest();
        try {
            return docReq.execute(docReq, "SIGNATRUEIMAGE");
        } catch (Exception e) {
            Log.e("iAppRevision", "loadSignatureImage():" + e.toString());
            // Failures come back as a string starting with "error:" rather than null.
            return "error:" + e.toString();
        }
    }

    /*
     * 获取签名列表
     * */
    public String[] getSignatureList() {
        try {
            DocumentRequest documentRequest = new DocumentRequest();
            String result = documentRequest.execute(documentRequest, "SIGNATRUELIST");
            // Each CRLF-separated line of a successful reply is one entry; an empty, error or
            // failed reply gives null.
            if (!TextUtils.isEmpty(result) && !result.contains("error")) {
                return result.split("\r\n");
            }
        } catch (Exception e) {
            Log.e("iAppRevision", "getSignatureList():" + e.toString());
        }
        return null;
    }

    public String getSignaturePath() {
        // Returns whatever the static DocumentParams holds; nothing in this class sets it.
        return DocumentParams.signaturePath;
    }

    /**
     * The reverse of parseBitmapToiWebRevision: signature is the Base64 text of one field's
     * signature record (as LOADSIGNATURE returns it), read here without a server request.
     */
    public List<RevisionEntity> loadBitmapFromiWebRevision(String signer, String signature, String currentUserName) {
        return parseSignature(signer, signature, currentUserName).getRevisionList();
    }

    public String parseBitmapToiWebRevision(String signName, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] array = baos.toByteArray();
            // Covers the whole bitmap, e.g. a 200x80 bitmap gives "0,200,0,80,".
            String position = "0," + bitmap.getWidth() + "," + 0 + "," + bitmap.getHeight() + ",";//设置手写签名所在范围
            return buildSignatureHeader(signName, array, position);
        } else {
            return null;
        }

    }
}
