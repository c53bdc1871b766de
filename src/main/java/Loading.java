/* SKELETON: signatures only, to be filled */
public final class Loading {
    public static void init() {}
    public static void start() {}
    public static void tick(int delta) {}
    public static void draw() {}
}
