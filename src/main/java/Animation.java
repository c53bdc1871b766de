/* SKELETON: signatures only, to be filled */
public final class Animation {
    public static boolean active, skipped;
    public static int time;
    public static String leftLabelId = "", rightLabelId = "";
    public static void init() {}
    public static void reset() {}
    public static void begin() {}
    public static void start(int left, int right) {}
    public static void stop() {}
    public static void finish() {}
    public static boolean isFinished() { return true; }
    public static boolean isBusy() { return false; }
    public static void setSpeed(int s) {}
    public static void setLoop(boolean l) {}
    public static void update(int delta) {}
    public static void draw() {}
    public static void setActiveId(int id) {}
    public static void setLayer(int l) {}
    public static void setSoftkeys(int left, int right) {}
    public static void setInteractive(boolean i) {}
    public static int ease(int t, int h) { return 0; }
}
