/*
 * Splits a string into words. It cuts first at runs of whitespace, then inside each piece wherever
 * a character in the ideograph range meets one outside it, and returns the words in order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Splits text into words for the search index and its queries: at whitespace, and where a run of
 * CJK ideographs meets other characters, so "QQ音乐 HD" gives "QQ", "音乐", "HD".
 */
public final class WordSegmenter {

    public static String[] segment(String text) {
        ArrayList<String> words = new ArrayList<String>();
        // Empty or all-blank text leaves one empty piece after trim, so the inner loop never runs
        // and the result is an empty array.
        for (String part : text.trim().split("\\s+")) {
            int start = 0;
            for (int i = 1; i <= part.length(); i++) {
                // The i == length test flushes the last run. For "QQ音乐", the kinds differ at i=2,
                // which gives "QQ", and the end at i=4 gives "音乐".
                if (i == part.length() || isIdeograph(part.charAt(i)) != isIdeograph(part.charAt(i - 1))) {
                    if (i > start) {
                        words.add(part.substring(start, i));
                    }
                    start = i;
                }
            }
        }
        return words.toArray(new String[words.size()]);
    }

    private static boolean isIdeograph(char c) {
        return c >= '\u4E00' && c <= '\u9FA5';
    }
}
