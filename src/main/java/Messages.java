/* Shows up to three texts one after another inside a tiled border frame.
 * The next text starts when Dialog reports the current one finished; the
 * portrait slides in and out along a Tween chain. */
public final class Messages {

    private static int layer; // layer handle allocated in init()

    /**
     * Advanced by at most 200 per update() and reset to 0 once above 400, e.g. 350 + 100 = 450
     * gives 0.
     */
    private static int scroll = 0;
    private static String promptText = null; // localised text for key 570360379, looked up lazily

    /**
     * Its metrics[4] feeds horizontal positions and slide distances, and metrics[5] feeds vertical
     * ones.
     */
    private static Sprite portrait;
    private static int portraitY = 20; // the portrait's y, passed to setTarget()

    private static Tween[] tweens; // tweens[0] slides the portrait, tweens[1] follows it in the chain

    /**
     * Ids of up to three texts shown in turn; -1 marks an empty slot, and the sequence ends at the
     * first -1 or after the third.
     */
    private static int[] messageIds;
    /**
     * Index into messageIds of the text showing now.
     */
    private static int selected;
    /**
     * Border tiles, read once in init() and set as Frame.tiles on each start().
     */
    private static Atlas atlas;
    /**
     * Set once the last text is done; update() then only plays the portrait's slide-out and hides
     * the box when it ends.
     */
    private static boolean finished;
    /**
     * Gates both update() and paint(); read outside this class to decide whether to save or reopen
     * the box.
     */
    public static boolean visible;
    private static boolean compact = false; // set when start() gets a negative index; frame and portrait are then not drawn
    /**
     * When set, paint() first clips the whole screen with colour 0.
     */
    public static boolean redrawAll = false;
    private static int[] metrics = new int[10]; // buffer handed to Dialog by saveMetrics() and reopenCurrent()

    private static int hintOffset = 0; // vertical offset: half a line on screens taller than 160, 0 otherwise

    /* Allocates the layer handle and resets the frame, the tweens and the sequence. */
    public static void init() {
        layer = Layers.allocate();
        scroll = 0;
        Frame.width = 0;
        Frame.height = 0;
        Frame.tiles = null;
        Frame.ready = true;
        Frame.scaleTweens = new Tween[3];
        for (int i = 0; i < 3; i++) {
            Frame.scaleTweens[i] = new Tween();
        }
        atlas = new Atlas(Strings.readBytes(33555008), (byte) 0);
        portrait = new Sprite((byte) 0);
        tweens = new Tween[3];
        for (int i = 0; i < 3; i++) {
            tweens[i] = new Tween();
        }
        messageIds = new int[]{-1, -1, -1};
        selected = 0;
        visible = false;
        Pointer.reset();
    }

    public static void resetHud() {
        Sprite.hud.put(8, 0);
    }

    public static void resetPortrait() {
        portrait.put(8, 0);
    }

    /**
     * Paired with reopenCurrent(), which shows the current text again from these metrics through
     * Dialog.showWithMetrics().
     */
    public static void saveMetrics() {
        Dialog.saveMetrics(metrics);
    }

    public static void reopenCurrent() {
        Messages.placeLayer(messageIds[selected], true);
    }

    /**
     * Sizes the frame from the shorter screen side. For example, on 240 by 320 with a portrait 60
     * high: side is 240 and inner 215, the frame is 220 wide at x 10, its height is 215 - 70 =
     * 145, its y is 215 - 165 = 50, and portraitY is 50 - 40 = 10.
     */
    public static void start(int optionId, int index) {
        int side = Math.min(GameApp.screenWidth, GameApp.screenHeight);
        int inner = Math.min(GameApp.screenWidth, GameApp.screenHeight) - 25;
        messageIds[0] = optionId;
        messageIds[1] = -1;
        messageIds[2] = -1;
        selected = 0;
        compact = index < 0;
        Messages.visible = true;
        Messages.finished = false;
        // Frame index + 1, so a negative index of -1 picks frame 0.
        portrait.put(index + 1);
        portrait.measure();
        Frame.tiles = atlas;
        Frame.x = 10;
        Frame.width = side - 20;
        Frame.height = inner - (portrait.metrics[5] + 10);
        // Stays false until the portrait's slide-in ends; update() then sets it and the dialog
        // timer starts to count.
        Frame.ready = false;
        Frame.y = inner - (Frame.height + 20);
        Messages.portraitY = Frame.y - (portrait.metrics[5] << 1) / 3;
        // Scale chain 512, 1110, 1090, 1024 is linked through next; closing in update() plays the
        // reverse chain.
        Frame.scaleTweens[0].set(512, 1110, 4000, 0);
        Frame.scaleTweens[1].set(1110, 1090, 4200, 0);
        Frame.scaleTweens[2].set(1090, 1024, 4200, 0);
        Frame.scaleTweens[0].next = Frame.scaleTweens[1];
        Frame.scaleTweens[1].next = Frame.scaleTweens[2];
        Frame.scaleTweens[2].next = null;
        Messages.placeLayer(optionId, false);
        // The portrait slides from minus its full width to minus a sixth of it; tweens[1] is
        // chained after it.
        tweens[0].set(-portrait.metrics[4], -portrait.metrics[4] / 6, 600, 0);
        tweens[1].set(tweens[0].value >> 10, 2 * Frame.x, 350, 400);
        tweens[0].next = tweens[1];
        tweens[1].next = null;
        portrait.setTarget(tweens[0].get(), Messages.portraitY);
        Pointer.reset();
    }

    /* Sets the text layer's rectangle from the frame geometry and shows the given text in it */
    private static void placeLayer(int messageId, boolean useMetrics) {
        int y = 0;
        if (GameApp.canvas.getHeight() <= 160) {
            hintOffset = 0;
            y = -20;
        } else {
            hintOffset = AppFlow.font.getLineHeight() >> 1;
        }
        // The text area is inset one tile from the frame. Its top is moved 20 up and its height
        // grows by 20, so the bottom stays one tile inside. For example, with tile 8, y 50 and
        // height 145, the top is 38 and the height 149. Screens up to 160 high lose another 20 px.
        Layers.xs[Messages.layer] = Frame.x + Frame.tiles.tileSize();
        Layers.widths[Messages.layer] = Frame.width - (Frame.tiles.tileSize() << 1);
        Layers.ys[Messages.layer] = Frame.y + Frame.tiles.tileSize() - 20;
        Layers.heights[Messages.layer] = Frame.height - (Frame.tiles.tileSize() << 1) + 20 + y;
        if (!useMetrics) {
            // Text keys are offsets from 570360166; each text is released right after Dialog takes
            // it.
            Dialog.show(Strings.get(messageId + 570360166), Messages.layer, true, false, compact);
        } else {
            Dialog.showWithMetrics(Strings.get(messageId + 570360166), Messages.layer, metrics);
        }
        Strings.release(messageId + 570360166);
        Pointer.reset();
    }

    /**
     * start() shows the first text with pad as the portrait index; the id array is then filled so
     * update() can chain the rest.
     */
    public static void startSequence(int pad, int first, int second, int third) {
        GameController.reset();
        Messages.start(first, pad);
        messageIds[0] = first;
        messageIds[1] = second;
        messageIds[2] = third;
        selected = 0;
    }

    public static void update(int delta) {
        if (!visible) {
            return;
        }
        // Closing phase: input is cleared only after the slide-out tween is done.
        if (finished) {
            if (tweens[0].isDone()) {
                visible = false;
                Controls.clearInput();
                Controls.holdTicks = 0;
                Pointer.reset();
            } else {
                tweens[0].step(delta);
            }
        } else {
            if (Frame.ready) {
                Dialog.timeLeft -= delta;
            }
            // While the portrait slides in, the dialog is not advanced; at the tween's end the
            // frame becomes ready and Dialog.close() runs.
            if (!tweens[0].isDone()) {
                tweens[0].step(delta);
                if (tweens[0].isDone()) {
                    Frame.ready = true;
                    Dialog.close();
                }
            }
            if (tweens[0].isDone()) {
                Dialog.update(delta);
                if (Dialog.finished) {
                    selected++;
                    // For example, ids {5, 9, -1}: when text 5 finishes, 9 shows; when 9 finishes,
                    // slot 2 holds -1, so the frame shrinks and the portrait slides back out.
                    if (selected != messageIds.length && messageIds[selected] != -1) {
                        Messages.placeLayer(messageIds[selected], false);
                    } else {
                        Frame.scaleTweens[0].set(1024, 1090, 4200, 0);
                        Frame.scaleTweens[1].set(1090, 1110, 4200, 0);
                        Frame.scaleTweens[2].set(1110, 512, 4000, 0);
                        Frame.scaleTweens[0].next = Frame.scaleTweens[1];
                        Frame.scaleTweens[1].next = Frame.scaleTweens[2];
                        Frame.scaleTweens[2].next = null;
                        tweens[0].set(tweens[0].get(), -portrait.metrics[4], 600, 0);
                        finished = true;
                    }
                }
            }
        }
        // The portrait follows the tween every frame, in all phases.
        portrait.setTarget(tweens[0].get(), Messages.portraitY);
        if ((scroll += Math.min(200, delta)) > 400) {
            scroll = 0;
        }
        portrait.update(delta);
    }

    public static void paint() {
        if (!visible) {
            return;
        }
        if (redrawAll) {
            Painter.setColor(0);
            Painter.clipRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        }
        if (Frame.ready) {
            if (!compact) {
                // Minus binds tighter than the shift, so this is (screenWidth - width) / 2; in
                // portrait the frame moves down by half of metrics[5] - 10, and otherwise right by
                // half of metrics[4] - 10.
                Frame.x = GameApp.screenWidth - Frame.width >> 1;
                Frame.y = GameApp.screenHeight - Frame.height >> 1;
                if (GameApp.isPortrait()) {
                    Frame.y += portrait.metrics[5] - 10 >> 1;
                } else {
                    Frame.x += portrait.metrics[4] - 10 >> 1;
                }
                // Dialog's layer is refitted to the recentred frame each frame, raised by
                // hintOffset.
                Layers.xs[Dialog.layer] = Frame.x + Frame.tiles.tileSize();
                Layers.widths[Dialog.layer] = Frame.width - (Frame.tiles.tileSize() << 1);
                Layers.ys[Dialog.layer] = Frame.y + Frame.tiles.tileSize() - hintOffset;
                Layers.heights[Dialog.layer] = Frame.height - (Frame.tiles.tileSize() << 1);
                if (Frame.tiles != null && Frame.ready) {
                    int tile = Frame.tiles.tileSize();
                    int frameW = Frame.width;
                    int frameH = Frame.height;
                    int left = Frame.x + (Frame.width - frameW) / 2;
                    int top = Frame.y + (Frame.height - frameH) / 2;
                    // corners
                    Frame.tiles.drawTile(0, tile, tile, 0, left, top, 20);
                    Frame.tiles.drawTile(tile, tile, tile, 0, left + frameW - tile, top, 20);
                    Frame.tiles.drawTile(tile << 1, tile, tile, 0, left, top + frameH - tile, 20);
                    Frame.tiles.drawTile(tile * 3, tile, tile, 0, left + frameW - tile, top + frameH - tile, 20);
                    // Whole edge tiles per side, with the remainder drawn as a cut tile; e.g.
                    // width 220 and tile 8 leave 204 inside, so 25 tiles plus 4 px.
                    int cols = (frameW - (tile << 1)) / tile;
                    int rows = (frameH - (tile << 1)) / tile;
                    int innerW = frameW - (tile << 1);
                    int restW = innerW - cols * tile;
                    int innerH = frameH - (tile << 1);
                    int restH = innerH - rows * tile;
                    int bottom = top + frameH - tile;
                    // top and bottom edges
                    for (int i = 0; i < cols; i++) {
                        Frame.tiles.drawTile(tile << 2, tile, tile, 0, left + tile + i * tile, top, 20);
                        Frame.tiles.drawTile(tile * 7, tile, tile, 0, left + tile + i * tile, bottom, 20);
                    }
                    int right = left + frameW - tile;
                    // left and right edges
                    for (int i = 0; i < rows; i++) {
                        Frame.tiles.drawTile(tile * 5, tile, tile, 0, left, top + i * tile + tile, 20);
                        Frame.tiles.drawTile(tile * 6, tile, tile, 0, right, top + i * tile + tile, 20);
                    }
                    // partial tiles filling the remainder
                    if (restW > 0) {
                        Frame.tiles.drawTile(tile << 2, restW, tile, 0, left + tile + cols * tile, top, 20);
                        Frame.tiles.drawTile(tile * 7, restW, tile, 0, left + tile + cols * tile, bottom, 20);
                    }
                    if (restH > 0) {
                        Frame.tiles.drawTile(tile * 5, tile, restH, 0, left, top + tile + rows * tile, 20);
                        Frame.tiles.drawTile(tile * 6, tile, restH, 0, right, top + tile + rows * tile, 20);
                    }
                    Painter.setColor(0);
                    Painter.clipRect(left + tile, top + tile, frameW - (tile << 1), frameH - (tile << 1));
                }
            }
            Dialog.draw();
            // Centred near the bottom; the text is looked up once and cached.
            if (Dialog.promptShown) {
                BitmapFont font = AppFlow.font;
                if (promptText == null) {
                    promptText = Strings.get(570360379);
                }
                font.drawString(promptText, (GameApp.screenWidth - font.stringWidth(promptText)) / 2, GameApp.screenHeight - font.getLineHeight());
            }
        }
        // The portrait is drawn even before the frame is ready, so its slide-in is visible;
        // compact mode hides it.
        if (!compact) {
            portrait.draw();
        }
    }
}
