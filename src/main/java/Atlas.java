import javax.microedition.lcdui.Image;

/* An image (data), drawn on Painter.g. As a MapLoader image slot, flags holds bit 24 + layer for each
 * layer that uses it. */
public final class Atlas {
    public int flags;
    public Object data;

    public Atlas() {
    }

    public Atlas(byte[] b, byte t) {
        data = Image.createImage(b, 0, b.length);
    }

    public int width() {
        return ((Image) data).getWidth();
    }

    public int height() {
        return ((Image) data).getHeight();
    }

    /**
     * Tiles sit in one row, each as wide as the image is high.
     */
    public int tileSize() {
        return height();
    }

    public void draw(int x, int y, int anchor) {
        Painter.g.drawImage((Image) data, x, y, anchor);
    }

    // flip 1: turned upside down (Sprite.TRANS_MIRROR_ROT180)
    public void drawAt(int x, int y, int flip) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        drawTile(0, width(), height(), flip, x, y, 20);
    }

    public void drawTile(int srcX, int w, int h, int transform, int x, int y, int anchor) {
        Painter.g.drawRegion((Image) data, srcX, 0, w, h, transform, x, y, anchor);
    }

    public boolean hasFlags() {
        return flags != 0;
    }

    public void load(byte[] b, int layer) {
        // Layer + 24 must stay below 32; layer 7 uses bit 31. A null b only marks the layer and
        // keeps the image.
        flags |= 1 << layer + 24;
        if (b != null) {
            data = Image.createImage(b, 0, b.length);
        }
    }
}
