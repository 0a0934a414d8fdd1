/*
 * Wraps an HTML fragment in a whole page with a device-width, non-zoomable viewport and a style
 * rule that fits images to the page width.
 */
package com.selnolin.lensuncustomizpro.utils;

/**
 * WebView 内容工具类
 */
public class WebUtil {

    /**
     * Wraps an HTML fragment from the server in a full page that fits the screen width, with
     * images shrunk to the page width and kept in proportion.
     */
    public static String getHtmlData(String bodyHtml) {
        String head = "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}</style>"
                + "</head>";
        // A null fragment gives an empty body; any other fragment is inserted as is, without
        // escaping.
        return "<html>" + head + "<body>" + (bodyHtml == null ? "" : bodyHtml) + "</body></html>";
    }
}
