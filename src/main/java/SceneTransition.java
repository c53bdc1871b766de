public final class SceneTransition {

    private static boolean active = false;  // true while the transition is playing

    private static int handle = -1;
    private static int elapsed = 0;

    private static String prompt = null;          // localised text, looked up lazily in render()
    public static int frames = 0;
    private static int lastWidth = GameApp.screenWidth; // width used for the last layout pass — triggers re-layout when it changes

    private static int screenId = 0; // Strings key of the screen currently in the handle

    /* Opens a scene transition.
     * Allocates the layer handle (once per program run), computes the initial layout, and
     * shows the given screen text in it. */
    public static void open(int screen) {
        active = true;
        elapsed = 0;
        if (handle == -1) {
            handle = Layers.allocate();
        }
        int shortSide = Math.min(GameApp.screenWidth, GameApp.screenHeight);
        // Shift binds looser than subtraction, so this is (height - shortSide - lineHeight) / 2.
        // For 480x800 with a 20px line, h = 150. In landscape the result is zero or negative.
        int h = GameApp.screenHeight - shortSide - AppFlow.font.getLineHeight() >> 1;
        int w = GameApp.screenWidth;
        lastWidth = w;
        screenId = screen;
        if (h <= 0) {
            h = AppFlow.font.getLineHeight();
        }
        // x is always 0 because w equals screenWidth. The height leaves room for one line of text.
        Layers.setRect(handle, GameApp.screenWidth - w >> 1, h, w, shortSide - AppFlow.font.getLineHeight());
        Dialog.show(Strings.get(screen), handle, true, true, false);
        Strings.release(screen);
        Pointer.pointerDown = false;
        Pointer.pending = false;
    }

    /* Draws one frame of the transition */
    public static void render() {
        Painter.translate(0, 0);
        Painter.clipRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        int shortSide = Math.min(GameApp.screenWidth, GameApp.screenHeight);
        int h = GameApp.screenHeight - shortSide - AppFlow.font.getLineHeight() >> 1;
        int w = GameApp.screenWidth;
        if (h <= 0) {
            h = AppFlow.font.getLineHeight();
        }
        // Only a width change triggers re-layout. A height-only change keeps the old rect.
        if (lastWidth != w) {
            lastWidth = w;
            Layers.setRect(handle, GameApp.screenWidth - w >> 1, h, w, shortSide - AppFlow.font.getLineHeight());
            Dialog.show(Strings.get(screenId), handle, true, true, false);
            Strings.release(screenId);
        }
        Dialog.setPosition(GameApp.screenWidth - w >> 1, h);
        Dialog.draw();
        if (SceneTransition.elapsed > 200) {
            BitmapFont font = AppFlow.font;
            if (prompt == null) {
                prompt = Strings.get(570360379);
            }
            font.drawString(prompt, (GameApp.screenWidth - font.stringWidth(prompt)) / 2, GameApp.screenHeight - font.getLineHeight());
        }
    }

    /* Advances the transition by delta ms. When it finishes, clears the keys
     * and posts event 269 for the selected id. */
    public static void update(int delta) {
        if (active) {
            // Dialog.finished is read before Dialog.update, so the end is acted on at the next
            // update call.
            active = !Dialog.finished;
            Dialog.update(delta);
            if (!active) {
                Controls.clearInput();
                Controls.holdTicks = 0;
                Dispatcher.post(GameController.selectedId, 269);
            }
        }
        // Each step is capped at 200 and the timer wraps past 400. The prompt drawn above 200
        // therefore blinks. The timer runs even when inactive.
        if ((SceneTransition.elapsed += Math.min(200, delta)) > 400) {
            SceneTransition.elapsed = 0;
        }
    }

    public static boolean isActive() {
        return active;
    }

}
