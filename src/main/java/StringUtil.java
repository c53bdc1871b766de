/*
 * Splits text on a character, replaces substrings and fills numbered placeholders, using only
 * Vector and StringBuffer; format calls replace once per value.
 */
import java.util.Vector;

public final class StringUtil {
    public static String[] split(String s, int c) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        // A trailing separator gives a final empty string: "a,b," yields {"a", "b", ""}; text
        // without the separator yields one element.
        while ((i = s.indexOf(c, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // a JAD flag: "true", "yes" or "1" (any case) is set, anything else or none is not
    public static boolean toBoolean(String s) {
        return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"));
    }

    public static String replace(String s, String a, String b) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int i;
        // Matches are taken left to right and the inserted text is not searched again, so a
        // replacement containing a is not replaced twice.
        while ((i = s.indexOf(a, start)) >= 0) {
            result.append(s.substring(start, i)).append(b);
            start = i + a.length();
        }
        return result.append(s.substring(start)).toString();
    }

    // fills %0s, %1s, .. with v[0], v[1], ..
    public static String format(String s, String[] v) {
        for (int i = 0; i < v.length; i++) {
            s = replace(s, "%" + i + "s", v[i]);
        }
        return s;
    }
}
