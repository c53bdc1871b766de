/*
 * Starts the game in a headless emulator host and drives it through the canvas's own key and
 * pointer handlers, sleeping so frames can see each press and release. start launches the MIDlet
 * only when none exists yet, so test classes share one instance, then waits for the game loop.
 * waitUntil polls a check every 20 ms and fails, naming the flow state, once time runs out.
 */
import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/* Starts the MIDlet in MicroEmulator's headless host, once a JVM, and plays it: keys, taps, waits. */
public final class Harness {
    public interface Check {
        boolean ok() throws Exception;
    }

    public static void start(String jad) {
        if (GameApp.midlet == null) {
            Headless.main(new String[] {"--propertiesjad", "src/main/jad/" + jad, "--usesystemclassloader", "cod7_j2me"});
        }
        waitUntil("the game loop runs", 10000, () -> GameApp.canvas != null && !GameApp.paused);
    }

    public static void waitUntil(String what, long ms, Check check) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for: " + what + " (flow state " + AppFlow.state + ")");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only exceptions thrown by the check are wrapped here; the timeout's AssertionError
            // is an Error and passes through unchanged.
            throw new AssertionError(what, e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // a key press held over a few frames
    public static void key(int keyCode) {
        GameApp.canvas.keyPressed(keyCode);
        sleep(120);
        GameApp.canvas.keyReleased(keyCode);
        sleep(80);
    }

    public static void tap(int x, int y) {
        GameApp.canvas.pointerPressed(x, y);
        sleep(60);
        GameApp.canvas.pointerReleased(x, y);
        sleep(100);
    }
}
