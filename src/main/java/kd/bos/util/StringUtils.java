/*
 * String checks that accept null, treating a null string as empty.
 */
package kd.bos.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 非空且全部为数字
     */
    public static boolean isNumericString(String s) {
        // Delegates to commons-lang3, which returns false for null, for empty input and for any
        // non-digit character, including spaces.
        return org.apache.commons.lang3.StringUtils.isNumeric(s);
    }
}
