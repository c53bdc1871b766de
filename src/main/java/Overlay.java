/* SKELETON: signatures only, to be filled */
public final class Overlay {
    public static void draw() {}
}
