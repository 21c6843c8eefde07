/**
 * AppletUtils.java
 * <p>
 * This java appletUtils contains the utitilies functions for the applet.
 *
 */
public class AppletUtils {
    /**
     * Converts hex color values to RGB color values
     *
     * @return Array of three integers representing the RGB color values
     */
    public static int[] hexToRGB(String hex_color) {
        // A six-digit value such as "FF00CC" splits into "FF", "00" and "CC", giving 255, 0 and
        // 204.
        String[] color = split(hex_color, 2);
        int[] x = new int[3];
        for (int color_count = 0; color_count < x.length; color_count++) {
            // A pair that is not valid hex leaves its component at 0 instead of failing.
            x[color_count] = 0;
            try {
                x[color_count] = Integer.parseInt(color[color_count], 16);
            } catch (NumberFormatException NFE) {
            }
        }
        return x;
    }

    public static String replace(String text, String old_char, String new_char) {
        String finished_string = "";
        int splitter = 0;
        while (text.indexOf(old_char, splitter) >= 0) {
            finished_string = new StringBuffer(String.valueOf(finished_string)).append(text.substring(splitter, text.indexOf(old_char, splitter))).append(new_char).toString();
            // The scan resumes after the match, so inserted text is never matched again.
            splitter = text.indexOf(old_char, splitter) + old_char.length();
        }
        // The tail after the last match is kept, so text with no match comes back unchanged.
        finished_string = new StringBuffer(String.valueOf(finished_string)).append(text.substring(splitter)).toString();
        return finished_string;
    }

    /**
     * Utility function to split a single string into an string array of
     * characters. The split occures in pairs equal to the number
     * passed into "length:"
     *
     * @return String array of split string
     */
    public static String[] split(String text, int length) {
        // Returns null unless the text is longer than one piece, including when the lengths are
        // equal.
        if (length < text.length()) {
            int extra_piece = text.length() % length;
            // For "ABCDE" with length 2 there is one extra character, so three pieces: "AB", "CD",
            // "E".
            String[] splitTokens = new String[(extra_piece == 0) ? (text.length() / length) : (text.length() / length) + 1];
            int begin_index = 0;
            int end_index = begin_index + length;
            for (int ii = 0; ii < splitTokens.length; ii++) {
                splitTokens[ii] = text.substring(begin_index, end_index);
                begin_index = end_index;
                // The end is clamped to the text length, so only the last piece can be shorter.
                end_index = (end_index + length) < text.length() ? end_index + length : text.length();
            }
            return splitTokens;
        }
        return null;
    }

    /**
     * Utility function to split a single string into an string array. The
     * split occures at every occurrence of the single-character delimiter
     * passed to the function.
     *
     * @return String array of split string
     */
    public static String[] split(String strVal, String delim) {
        try {
            String[] splitTokens;
            int splitter = 1;
            int current_index = 0;
            int split_index = 0;
            for (int ii = 0; ii < strVal.length(); ii++) {
                if (strVal.substring(ii, ii + 1).equals(delim))
                    splitter++;
            }
            splitTokens = new String[splitter];
            // With no delimiter, the whole string is the single token.
            splitTokens[current_index] = strVal.substring(0);
            for (int ii = 0; ii < strVal.length(); ii++) {
                if (strVal.substring(ii, ii + 1).equals(delim)) {
                    splitTokens[current_index] = strVal.substring(split_index, ii);
                    // Each delimiter pre-fills the next slot with the remainder, so the last slot
                    // ends up holding the tail.
                    splitTokens[current_index + 1] = strVal.substring(ii + 1);
                    split_index = ii + 1;
                    current_index++;
                }
            }
            return splitTokens;
        } catch (Exception ex1) {
        }
        return null;
    }

    /**
     * Returns 0 for unparsable text, which cannot be told apart from a real "0".
     */
    public static int stringToInt(String text) {
        int returnValue = 0;
        try {
            returnValue = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
        }
        return returnValue;
    }
}
