package app.bridarix.com.e4e.utils;

import android.content.Context;

public class StringUtils {
    /**
     * Returns the text between the first "%2F" and "?", with '*' changed to '_'. If a "/" remains,
     * only the second part is kept: "a%2Fb/c?x" gives "c", "a%2Fb/?x" gives "". Without both
     * markers, or with the "%2F" only after the "?", it returns null.
     */
    public static String extractPathSegment(String longURL, Context context) {
		if (longURL == null) {
			return null;
		}

		String key = "%2F";
		String firstSegment = null;
		int firstIndex = longURL.indexOf(key);
		int secondIndex = longURL.indexOf("?");

		if (secondIndex != -1 && firstIndex != -1 && firstIndex < secondIndex && secondIndex < longURL.length()) {
			firstSegment = longURL.substring(firstIndex + key.length(), secondIndex).replace('*', '_');
			if (firstSegment.contains("/")) {
				firstSegment = firstSegment.split("/", -1)[1];
			}
		}
		return firstSegment;
	}

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isEmpty(final String cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isBlank(String str) {
        if (str != null) {
            int strLen = str.length();
            // The literal string "null" counts as blank.
            if (strLen != 0 && !str.equals("null")) {
                for (int i = 0; i < strLen; ++i) {
                    if (!Character.isWhitespace(str.charAt(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
