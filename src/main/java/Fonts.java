/* SKELETON: signatures only, to be filled */
public final class Fonts {
    public static void begin() {}
    public static void end() {}
    public static void releaseFonts() {}
    public static void loadFonts() {}
}
