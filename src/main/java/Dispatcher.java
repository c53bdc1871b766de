/* SKELETON: signatures only, to be filled */
public final class Dispatcher {
    public static void add(GameObject o) {}
    public static int slotOf(int i) { return -1; }
    public static void post(int id, int event) {}
    public static void signal(int id, int event) {}
    public static void step(int delta) {}
    public static void update() {}
    public static void flush() {}
    public static void reset() {}
    public static void load(byte[] blob) {}
    public static boolean isSecondaryOn() { return false; }
    public static void setSecondaryOn(boolean on) {}
    public static boolean isPrimaryOn() { return false; }
    public static void setPrimaryOn(boolean on) {}
    public static boolean isExtraOn() { return false; }
    public static void setExtraOn(boolean on) {}
}
