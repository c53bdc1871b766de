/* SKELETON: signatures only, to be filled */
public final class Frame {
    public static int x, y, width, height;
    public static Atlas tiles;
    public static boolean ready;
    public static Tween[] scaleTweens;
}
