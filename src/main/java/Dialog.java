/* SKELETON: signatures only, to be filled */
public final class Dialog {
    public static boolean finished, titleShown;
    public static int timeLeft, dialogId, pending;
    public static void show(String text, int layer, boolean a, boolean b, boolean c) {}
    public static void showWithMetrics(String text, int layer, int[] metrics) {}
    public static void setMetrics(int[] metrics) {}
    public static void update(int delta) {}
    public static void draw() {}
    public static void close() {}
    public static void setPosition(int x, int y) {}
}
