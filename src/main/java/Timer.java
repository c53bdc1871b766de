/* SKELETON: signatures only, to be filled */
public final class Timer {
    public static void start(int level) {}
    public static boolean isDone() { return true; }
    public static void tick() {}
    public static void reset() {}
}
