/*
 * Connects the platform's full-screen canvas to the game: its thread runs GameApp.runLoop, each
 * paint hands the Graphics to Painter before GameApp.render draws, and key and pointer events go
 * to Controls and Pointer. Show and hide notices resume or pause the game unless
 * GameApp.ignoreNotify is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* The full-screen canvas: its thread runs GameApp.runLoop(), paint() draws through GameApp.render(),
 * keys go to Controls and the pointer to Pointer. */
public final class GameCanvas extends Canvas implements Runnable {

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        GameApp.runLoop();
    }

    protected void paint(Graphics g) {
        // Painter.g must be this frame's Graphics before render draws anything.
        Painter.g = g;
        GameApp.render();
        // Runs only after the frame is drawn.
        Pointer.nextFrame();
    }

    protected void keyPressed(int keyCode) {
        Controls.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Controls.keyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        Pointer.press(x, y);
    }

    protected void pointerDragged(int x, int y) {
        Pointer.x = x;
        Pointer.y = y;
    }

    protected void pointerReleased(int x, int y) {
        Pointer.release(x, y);
    }

    protected void sizeChanged(int w, int h) {
        // Size changes are skipped until GameApp.canvas is set.
        if (GameApp.canvas != null) {
            GameApp.onSizeChanged(w, h);
        }
    }

    protected void showNotify() {
        GameApp.resume();
    }

    protected void hideNotify() {
        if (!GameApp.ignoreNotify) {
            GameApp.pause(true);
        }
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
        // The MIDlet ends even when the request throws.
        midlet.notifyDestroyed();
    }
}
