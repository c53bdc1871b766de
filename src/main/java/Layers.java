/* SKELETON: signatures only, to be filled */
public final class Layers {
    public static int[] xs, ys, widths, heights;
    public static int nextId;
    public static int allocate() { return nextId++; }
    public static void setRect(int id, int x, int y, int w, int h) {}
}
