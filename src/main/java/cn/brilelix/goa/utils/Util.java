package cn.brilelix.goa.utils;

import java.util.regex.Pattern;

public class Util {

    private static final Pattern FLOAT_POINT_NUMBER = Pattern.compile("[-+]?\\d+(\\.\\d+)?");

    /** Appended to request urls as etc=... so each url is new. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Whether str is a whole or decimal number, such as 12, -3 or 4.50. */
    public static boolean isFloatPointNumber(String str) {
        return str != null && FLOAT_POINT_NUMBER.matcher(str.trim()).matches();
    }
}
