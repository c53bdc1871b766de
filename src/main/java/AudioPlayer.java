/* SKELETON: signatures only, to be filled */
public final class AudioPlayer {
    public static void reset() {}
    public static void update() {}
    public static void draw() {}
}
