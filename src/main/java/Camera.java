/* SKELETON: signatures only, to be filled */
public final class Camera {
    public static int x, y;
    public static int[] centre = new int[2];
    public static void reset() {}
    public static void update(int delta) {}
}
