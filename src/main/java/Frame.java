/* The tiled border of the in-game messages (Messages draws it). */
public final class Frame {
    public static int x, y, width, height;
    public static Atlas tiles;
    public static boolean ready;
    /**
     * Chained scale tweens that start at 512 and settle at 1024.
     */
    public static Tween[] scaleTweens;
}
