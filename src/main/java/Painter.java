/* SKELETON: signatures only, to be filled */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public final class Painter {
    public static Graphics g;
    public static Image offscreen, pendingBuffer, displayBuffer;
    public static void setColor(int c) {}
    public static int getColor() { return 0; }
    public static void fillRect(int x, int y, int w, int h) {}
    public static void drawRect(int x, int y, int w, int h) {}
    public static void drawLine(int x1, int y1, int x2, int y2) {}
    public static void clipRect(int x, int y, int w, int h) {}
    public static void setClip(int x, int y, int w, int h) {}
    public static int getClipX() { return 0; }
    public static int getClipY() { return 0; }
    public static int getClipWidth() { return 0; }
    public static int getClipHeight() { return 0; }
    public static void translate(int x, int y) {}
    public static void setFont(Font f) {}
    public static void drawChars(char[] c, int off, int len, int x, int y, int anchor) {}
    public static void resize(int w, int h) {}
    public static void selectBuffer(Image i) {}
    public static void drawBuffer(Image i, int x, int y, int anchor) {}
}
