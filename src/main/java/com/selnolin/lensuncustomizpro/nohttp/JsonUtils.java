/*
 * Pretty-prints JSON text for logging by inserting line breaks and tab indentation around braces,
 * brackets and commas. It scans characters one by one and neither parses nor validates the input.
 */
package com.selnolin.lensuncustomizpro.nohttp;

public class JsonUtils {

    public static String format(String json) {
        StringBuffer text = new StringBuffer();

        // 当前缩进层级
        int deep = 0;
        int len = json.length();
        for (int i = 0; i < len; i++) {
            char c = json.charAt(i);

            // Indentation is added just before the first character after a newline. The deep > 0
            // check also guarantees that text is non-empty when charAt is called.
            if (deep > 0 && '\n' == text.charAt(text.length() - 1))
                text.append(getLevelStr(deep));

            // Characters inside quoted strings take the same path, so a comma or brace inside a
            // value also breaks the line.
            switch (c) {
                case '{':
                case '[':
                    // Example: {"a":[1,2]} becomes six lines: {, then tab "a":[, then two tabs 1,
                    // then two tabs 2, then tab ], then }.
                    text.append(c + "\n");
                    deep++;
                    break;
                case ',':
                    text.append(c + "\n");
                    break;
                case '}':
                case ']':
                    text.append("\n");
                    // Extra closers push deep below zero; getLevelStr then returns an empty
                    // string, and the deep > 0 check skips indentation.
                    deep--;
                    text.append(getLevelStr(deep));
                    text.append(c);
                    break;
                default:
                    text.append(c);
            }
        }

        return text.toString();
    }

    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }
}
