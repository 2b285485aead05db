package com.almetix.iapprevision_iwebrevision;

/**
 * The fields of the next revision server request, shared by every call. DocumentRequest posts each
 * one that is set; signaturePath is its output (the stamp file written by SIGNATRUEIMAGE).
 */
public class DocumentParams {
    /** The revision servlet URL that execute posts to. */
    public static String documentId;
    /** The servlet URL that send posts to (doc list, save doc). */
    public static String docPath;
    public static String docId;
    public static String fileName;
    public static String recordId;
    public static String fieldName;
    public static String signerName;
    public static String position;
    public static String signatureData;
    public static String signatureId;
    public static String signType;
    public static String userId;
    public static String imageName;
    public static String pageNumber;
    public static String outputPath;
    public static String signaturePath;
}
