package com.veltatra.client.ads.internals.utils;

import java.util.regex.Matcher;

public class StringUtils {

    /**
     * Replaces every match of regex with the literal repl; a null src gives null.
     */
    public static String replaceAll(String src, String regex, String repl) {
        if (src == null) {
            return null;
        }
        // Without quoteReplacement, a $1 or a backslash in repl would be read as a group reference
        // or an escape.
        return src.replaceAll(regex, Matcher.quoteReplacement(repl));
    }
}
