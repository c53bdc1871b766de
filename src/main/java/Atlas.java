/* SKELETON: signatures only, to be filled */
public final class Atlas {
    public int flags;
    public Object data;
    public Atlas() {}
    public Atlas(byte[] b, byte t) {}
    public int width() { return 0; }
    public int height() { return 0; }
    public int tileSize() { return 0; }
    public void draw(int x, int y, int anchor) {}
    public void drawAt(int x, int y, int flip) {}
    public void drawTile(int srcX, int w, int h, int transform, int x, int y, int anchor) {}
    public boolean hasFlags() { return false; }
    public void load(byte[] b, int layer) {}
}
