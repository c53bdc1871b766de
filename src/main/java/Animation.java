/* The screen frame: the two soft key labels in the bottom corners, which slide up as a screen opens
 * (begin, start) and down as it closes (stop, reset), in speed ms; time counts from the last begin. */
public final class Animation {
    public static boolean active, skipped; // the story screen's flags: it shows, it was left
    public static int time;
    public static String leftLabel = "", rightLabel = "";
    private static int speed;
    private static boolean shown, running, loop;

    public static void init() {
        leftLabel = rightLabel = "";
        shown = running = false;
        speed = 300;
    }

    // the frame of the screen that leaves closes (a dialog, a menu that reloads)
    public static void reset() {
        stop();
    }

    public static void begin() {
        time = 0;
        running = true;
        loop = false;
    }

    public static void start(int left, int right) {
        setSoftkeys(left, right);
        begin();
    }

    public static void stop() {
        shown = false;
        // The timer restarts, so the labels slide down over speed ms.
        begin();
    }

    public static void finish() {
        running = false;
    }

    public static boolean isFinished() {
        return !running;
    }

    public static boolean isBusy() {
        return running;
    }

    public static void setSpeed(int s) {
        speed = s;
    }

    // the labels blink
    public static void setLoop(boolean l) {
        loop = l;
    }

    public static void update(int delta) {
        time += delta;
        // Once time passes speed, running ends and draw uses the full line height.
        if (time >= speed) {
            running = false;
        }
    }

    public static void draw() {
        // Looping labels show for 250 ms and hide for the next 250 ms.
        if (loop && time / 250 % 2 == 1) {
            return;
        }
        BitmapFont f = GameFlow.font;
        int h = f.getLineHeight();
        // p is how far the labels have slid, from 0 to h. With speed 300, h 12 and time 150, p is
        // 6.
        int p = running ? time * h / speed : h;
        // When shown, the labels rise by p from below the screen; when hidden, they sink as p
        // grows.
        int y = GameApp.screenHeight - (shown ? p : h - p);
        f.drawStringAt(Controls.swapSoftKeys ? rightLabel : leftLabel, 2 + Controls.leftKeyOffset, y, 20);
        f.drawStringAt(Controls.swapSoftKeys ? leftLabel : rightLabel, GameApp.screenWidth - 2 + Controls.rightKeyOffset, y, 24);
    }

    // the layer gets the screen above the soft key line
    public static void setActiveId(int id) {
        Layers.setRect(id, 0, 0, GameApp.screenWidth, GameApp.screenHeight - GameFlow.font.getLineHeight() * 3 / 2);
    }

    // the frame draws no layer of its own
    public static void setLayer(int l) {
    }

    public static void setSoftkeys(int left, int right) {
        leftLabel = left > 0 ? Strings.get(left) : "";
        rightLabel = right > 0 ? Strings.get(right) : "";
        shown = true;
    }

    // the pointer on the labels is taken by the screens themselves (DialogScreen, MenuScreen)
    public static void setInteractive(boolean i) {
    }

    // a bounce: 0 up to h and back, once every 128 steps of t
    public static int ease(int t, int h) {
        // t 0 gives 0, t 64 gives h, and t 127 is back near 0.
        t = t % 128 - 64;
        return h - h * t * t / 4096;
    }
}
