import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The Graphics that everything draws on: GameCanvas.paint sets g each frame. With Glu-Use-Double-Buffer
 * the offscreen image is made, but no frame is left pending in it: paint draws straight onto the canvas,
 * which the host already double-buffers. */
public final class Painter {
    /**
     * Set on each paint. A Graphics from paint is valid only during that call.
     */
    public static Graphics g;
    public static Image offscreen, pendingBuffer, displayBuffer;

    public static void setColor(int c) {
        // Colours are 0xRRGGBB.
        g.setColor(c);
    }

    public static int getColor() {
        return g.getColor();
    }

    public static void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    // the callers clear a rectangle in the current colour with it (each sets the colour first)
    public static void clipRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static int getClipX() {
        return g.getClipX();
    }

    public static int getClipY() {
        return g.getClipY();
    }

    public static int getClipWidth() {
        return g.getClipWidth();
    }

    public static int getClipHeight() {
        return g.getClipHeight();
    }

    public static void translate(int x, int y) {
        g.translate(x, y);
    }

    public static void setFont(Font f) {
        g.setFont(f);
    }

    public static void drawChars(char[] c, int off, int len, int x, int y, int anchor) {
        g.drawChars(c, off, len, x, y, anchor);
    }

    public static void resize(int w, int h) {
        // Sized to the canvas at the last resize.
        offscreen = Image.createImage(w, h);
    }

    public static void selectBuffer(Image i) {
        displayBuffer = i;
        // Drawing goes to this image until the next paint resets g.
        g = i.getGraphics();
    }

    public static void drawBuffer(Image i, int x, int y, int anchor) {
        // Anchors as in Graphics: 20 is top left.
        g.drawImage(i, x, y, anchor);
    }
}
