/* SKELETON: signatures only, to be filled */
public final class StringUtil {
    public static String[] split(String s, int c) { return new String[0]; }
    public static boolean toBoolean(String s) { return false; }
    public static String replace(String s, String a, String b) { return s; }
    public static String format(String s, String[] v) { return s; }
}
