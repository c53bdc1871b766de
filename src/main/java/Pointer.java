/* The pointer: events from GameCanvas are handed to the game for one frame. */
public final class Pointer {
    public static int x, y;
    public static boolean pressed;      // pressed in this frame
    public static boolean held;         // down in this frame
    public static boolean released;     // released in this frame
    public static boolean tapped;       // a press and release ended in this frame
    public static boolean pointerDown;  // down now
    public static boolean pending;      // a press that the next frame gets
    private static boolean releasePending;

    public static void press(int px, int py) {
        x = px;
        y = py;
        pointerDown = true;
        // Marked pending, not pressed, so update never sees a press arrive partway through a
        // frame.
        pending = true;
    }

    public static void release(int px, int py) {
        x = px;
        y = py;
        pointerDown = false;
        releasePending = true;
    }

    // called once a frame, after it is drawn: what happened since is what the next frame sees
    public static void nextFrame() {
        pressed = pending;
        pending = false;
        released = releasePending;
        // tapped always equals released.
        tapped = releasePending;
        releasePending = false;
        held = pointerDown;
    }

    /**
     * Drops this frame's one-shot events but keeps held and the position.
     */
    public static void clear() {
        pressed = false;
        released = false;
        tapped = false;
    }

    /**
     * Also forgets that the pointer is down until the next press.
     */
    public static void consume() {
        pressed = false;
        held = false;
        pointerDown = false;
    }

    /**
     * Also drops the pending events, so nothing from before reaches the next frame.
     */
    public static void reset() {
        clear();
        consume();
        pending = false;
        releasePending = false;
    }
}
