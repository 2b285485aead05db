package com.almetix.iapprevision_iwebrevision;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Base64 with the standard alphabet, or with a given one: its first 64 characters are the digits
 * and a 65th, when present, is the padding (else '='). The charset is the one the text is held
 * in (an unknown one throws).
 */
public class Base64Encoder {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    public static String encode(byte[] data) {
        return encode(data, "ISO8859-1", STANDARD);
    }

    public static byte[] decode(String text) {
        return decode(text, "ISO8859-1", STANDARD);
    }

    public static String encode(byte[] data, String charset, String key) {
        char pad = key.length() > 64 ? key.charAt(64) : '=';
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            sb.append(key.charAt(n >> 18 & 63)).append(key.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? key.charAt(n >> 6 & 63) : pad);
            sb.append(i + 2 < data.length ? key.charAt(n & 63) : pad);
        }
        return new String(sb.toString().getBytes(Charset.forName(charset)), Charset.forName(charset));
    }

    /** Characters outside the alphabet (line breaks) are skipped; the padding ends the data. */
    public static byte[] decode(String text, String charset, String key) {
        String digits = key.substring(0, 64);
        char pad = key.length() > 64 ? key.charAt(64) : '=';
        String s = new String(text.getBytes(Charset.forName(charset)), Charset.forName(charset));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0, bits = 0;
        for (int i = 0; i < s.length() && s.charAt(i) != pad; i++) {
            int v = digits.indexOf(s.charAt(i));
            if (v < 0) continue;
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(n >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
