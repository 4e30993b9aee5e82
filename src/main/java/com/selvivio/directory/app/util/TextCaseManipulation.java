package com.selvivio.directory.app.util;

public class TextCaseManipulation {

    /**
     * Upper-cases the first letter of every word and lower-cases the rest, e.g. "HEART disease"
     * gives "Heart Disease". Spacing is kept as it is.
     */
    public static String toCamelCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
                sb.append(c);
            } else {
                sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
                wordStart = false;
            }
        }
        return sb.toString();
    }
}
