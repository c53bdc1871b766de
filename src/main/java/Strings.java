/* SKELETON: signatures only, to be filled */
import java.io.DataInputStream;
import java.io.InputStream;
public final class Strings {
    public static boolean testLocalisation, lazy, paused;
    public static String[] options = new String[0], languages = new String[0], entries = new String[0];
    public static int selectedIndex;
    public static void init() {}
    public static void setLocale(String l) {}
    public static void load(String l) {}
    public static void load(int id) {}
    public static String selectedLocale() { return null; }
    public static String get(int id) { return ""; }
    public static InputStream open(int id) { return null; }
    public static DataInputStream openStream(int id) { return null; }
    public static byte[] readBytes(int id) { return null; }
    public static void release(int id) {}
    public static void lockAll(int[] ids) {}
    public static void unlockAll(int[] ids) {}
    public static void openEntry(String e) {}
}
