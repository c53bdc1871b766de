/* SKELETON: signatures only, to be filled */
public final class FrameSync {
    public static void begin() {}
    public static void end() {}
    public static void pause() {}
}
