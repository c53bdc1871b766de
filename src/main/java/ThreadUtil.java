/* SKELETON: signatures only, to be filled */
public final class ThreadUtil {
    public static void sleep(long ms) {}
}
