package com.almetix.iapprevision_iwebrevision;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the revision server: the option and every DocumentParams field that is set go as
 * form fields in a POST; the reply body is the text result. A reply starting with "error" comes
 * back as "error", its message kept for getErrorMessage.
 */
public class DocumentRequest {
    /** The standard Base64 alphabet and its padding. */
    public final String key = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private String errorMessage;

    /**
     * Posts to DocumentParams.documentId. For SIGNATRUEIMAGE the reply is the stamp as Base64: it
     * is written as PNG into the folder DocumentParams.imageName, named after signType, and its
     * path is returned and kept in DocumentParams.signaturePath.
     */
    public String execute(DocumentRequest req, String option) throws Exception {
        String result = req.post(DocumentParams.documentId, option);
        if ("SIGNATRUEIMAGE".equals(option) && !result.equals("error")) {
            File file = new File(DocumentParams.imageName, DocumentParams.signType + ".png");
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(toBytes(result));
            } finally {
                out.close();
            }
            DocumentParams.signaturePath = file.getPath();
            return file.getPath();
        }
        return result;
    }

    /** Posts to DocumentParams.docPath (the document list and save calls). */
    public String send(DocumentRequest req, String option) throws Exception {
        return req.post(DocumentParams.docPath, option);
    }

    private String post(String url, String option) throws Exception {
        StringBuilder form = new StringBuilder("OPTION=" + option);
        field(form, "documentId", DocumentParams.documentId);
        field(form, "docPath", DocumentParams.docPath);
        field(form, "docId", DocumentParams.docId);
        field(form, "fileName", DocumentParams.fileName);
        field(form, "recordId", DocumentParams.recordId);
        field(form, "fieldName", DocumentParams.fieldName);
        field(form, "signerName", DocumentParams.signerName);
        field(form, "position", DocumentParams.position);
        field(form, "signatureData", DocumentParams.signatureData);
        field(form, "signatureId", DocumentParams.signatureId);
        field(form, "signType", DocumentParams.signType);
        field(form, "userId", DocumentParams.userId);
        field(form, "imageName", DocumentParams.imageName);
        field(form, "pageNumber", DocumentParams.pageNumber);
        field(form, "outputPath", DocumentParams.outputPath);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while (in != null && (n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        conn.disconnect();
        String result = body.toString("UTF-8");
        if (code >= 400 || result.startsWith("error")) {
            errorMessage = result.startsWith("error:") ? result.substring(6) : result;
            return "error";
        }
        errorMessage = null;
        return result;
    }

    private static void field(StringBuilder form, String name, String value) throws Exception {
        if (value != null) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    /** The bytes of Base64 text in the standard alphabet. */
    public byte[] toBytes(String text) {
        return Base64Encoder.decode(text);
    }

    /** The message of the last reply that failed, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
