/* The rectangles that texts and menus are laid into (7 slots, made by AppFlow.initGameAssets). */
public final class Layers {
    public static int[] xs, ys, widths, heights;
    public static int nextId;

    public static int allocate() {
        // Ids are handed out in order and never returned. The arrays hold seven.
        return nextId++;
    }

    public static void setRect(int id, int x, int y, int w, int h) {
        xs[id] = x;
        ys[id] = y;
        widths[id] = w;
        heights[id] = h;
    }
}
