package com.selnolin.lensuncustomizpro.nohttp;

/**
 * String helpers for the request log.
 */
public class StringUtils {

    /**
     * Turns \\uXXXX escapes into the characters they stand for, e.g. "\\u4e2d" becomes "中".
     * Anything that is not a complete escape of four hex digits is kept as it is.
     */
    public static String convertUnicode(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '\\') {
                // An escaped backslash stays as it is, so "\\\\u0041" is not read as an escape.
                sb.append(c).append(c);
                i += 2;
            } else if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
                // Parses exactly four hex digits, so the value is at most 0xFFFF and always fits a
                // char.
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start) {
        for (int i = start; i < start + 4; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) return false;
        }
        return true;
    }
}
