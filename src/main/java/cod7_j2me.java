import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* The MIDlet: its lifecycle drives GameApp, and each loader thread that GameApp.startThread makes runs GameApp.runAction(). */
public final class cod7_j2me extends MIDlet implements Runnable {
    // MicroEmulator closes a player at its end of media: a sound gets a new player each time it plays
    public static boolean recreatePlayers = true;
    public static boolean stopAllOnPlay = false;

    public void run() {
        GameApp.runAction();
    }

    protected void startApp() {
        // startApp also runs after every pause, so the canvas is built only the first time.
        if (GameApp.midlet == null) {
            GameApp.midlet = this;
            Display.getDisplay(this).setCurrent(GameApp.createCanvas());
        }
        GameApp.resume();
    }

    protected void pauseApp() {
        GameApp.pause(true);
    }

    protected void destroyApp(boolean unconditional) {
        GameApp.saveState();
    }

    // the vibration effect (setting 1004)
    public static void vibrate() {
        // 200 ms. Display.vibrate returns false and does nothing on a device without vibration.
        Display.getDisplay(GameApp.midlet).vibrate(200);
    }
}
