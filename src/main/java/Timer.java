/* The level's clock, from the moment it is built: the loading screen stays at least half a second (isDone);
 * tick() reads it once a frame drawn, for the HUD. */
public final class Timer {
    public static int time; // ms
    private static long start;

    public static void start(int level) {
        start = System.currentTimeMillis();
    }

    public static boolean isDone() {
        return System.currentTimeMillis() - start >= 500;
    }

    public static void tick() {
        // Cast to int, so the count wraps after about 24 days in one level.
        time = (int) (System.currentTimeMillis() - start);
    }

    /**
     * Clears only the HUD reading; isDone still counts from start().
     */
    public static void reset() {
        time = 0;
    }
}
