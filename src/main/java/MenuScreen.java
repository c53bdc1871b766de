/**
 * Shows a vertical menu built from an int config array. load keeps the (text, action) pairs that
 * the unlocked level and flags allow, swaps in on/off text for toggle actions, and works out how
 * many rows fit the layer and where the list is centred. Each row's x comes from a Tween chain:
 * layoutCells slides rows in, moveSelection indents the selected row, and slideOut moves them off.
 * update turns keys and pointer taps into wrapping selection, scrolling, and actions passed to
 * GameFlow.labelFor, but ignores input until the intro animation and visible row tweens finish.
 * init must run before load, update or draw.
 */
public final class MenuScreen
{
    /**
     * One tween chain per row, for at most 20 rows; only index 0 is stepped and read, as the row's
     * x.
     */
    private static Tween[][] cells = new Tween[20][4];
    private static String[] labels = new String[20];
    /**
     * Action code of each kept row, not its text id; used as the action when config[5] is 1000.
     */
    private static int[] labelIds = new int[20];
    private static int count;
    private static int selected;
    private static int scrollOffset;
    private static int visibleCount;
    private static int menuY;
    /**
     * Indices used: [1] animation speed, [2] title text id or -1, [3] action for the bottom-right
     * tap and its key, [4] and [6] right and left bottom-corner text ids (also passed to
     * Animation.start), [5] select action or 1000, [7] item count, pairs from [8].
     */
    private static int[] config;
    private static Sprite selectedRow;
    private static Sprite row;
    /**
     * Distance rows slide from. In menu mode it is the widest label; otherwise it comes from the
     * row sprite's metrics.
     */
    private static int maxWidth;
    private static int rowHeight;

    /**
     * -1 means nothing saved, and restoreHover then does nothing.
     */
    private static int savedSelected = -1;
    private static int savedScroll = -1;

    /**
     * Layer slot from init whose Layers.ys and Layers.heights bound the list.
     */
    private static int layoutIndex;

    private static boolean hasTitle;

    /**
     * One blink clock shared by every blinking label.
     */
    private static long lastBlinkTime = System.currentTimeMillis();
    private static boolean blinkOn = false;

    public static void init()
    {
        for (int i = 0; i < cells.length; i++)
        {
            cells[i] = new Tween[4];
            for (int j = 0; j < cells[i].length; j++)
            {
                cells[i][j] = new Tween();
            }
        }

        selectedRow = new Sprite((byte) 0);
        row = new Sprite((byte) 0);

        layoutIndex = Layers.allocate();
        hasTitle = false;
    }

    /**
     * Clears any saved hover. Outside menu mode it rebuilds the row sprites and takes maxWidth and
     * rowHeight from metrics[4] and [5].
     */
    public static void reloadRows()
    {
        savedScroll = savedSelected = -1;

        if (!GameFlow.inMenu)
        {
            selectedRow.put(7, 0);
            selectedRow.put(2);

            row.put(7, 0);
            row.put(3);
            row.measure();
            maxWidth = row.metrics[4];
            rowHeight = row.metrics[5];
        }
    }

    public static void update(int delta)
    {
        // If the window runs past the end, the selected row becomes the last visible row, with a
        // floor of 0: count 5, visible 3, selected 4 gives scroll 2.
        if (scrollOffset + visibleCount > count)
        {
            scrollOffset = MenuScreen.selected - visibleCount + 1;

            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
        }
        else if (MenuScreen.selected >= scrollOffset + visibleCount)
        {
            scrollOffset = (MenuScreen.selected - visibleCount) + 1;
        }

        Animation.update(delta);

        if (!hasPendingItems())
        {
            boolean keyUp = Controls.isHeld(256);
            boolean keyDown = Controls.isHeld(128);

            if (Pointer.pressed)
            {
                // Taps below 1.5 line heights from the bottom hit the corner regions, each twice
                // as wide as its text.
                int y = GameApp.screenHeight - GameFlow.font.getLineHeight() * 3 / 2;

                if (config[6] != 0
                    && Pointer.y > y
                    && Pointer.x < 2 * GameFlow.font.stringWidth(Strings.get(config[6])))
                {
                    String label;

                    // 1000 means the selected row's own action code is used; a non-null result
                    // replaces that row's text, such as a toggled setting.
                    if (config[5] == 1000)
                    {
                        if ((label = GameFlow.labelFor(labelIds[selected])) != null)
                        {
                            labels[selected] = label;
                        }
                    }
                    else
                    {
                        GameFlow.labelFor(config[5]);
                    }
                }
                else if (config[4] != 0
                    && Pointer.y > y
                    && Pointer.x > GameApp.screenWidth - 2 * GameFlow.font.stringWidth(Strings.get(config[4])))
                {
                    GameFlow.labelFor(config[3]);
                }
                else
                {
                    y = menuY;

                    // When the list scrolls, room for the top arrow (1.5 image heights) sits above
                    // the first row.
                    int h = GameFlow.imageBank.height() / 2;

                    if (count > visibleCount)
                    {
                        y += GameFlow.imageBank.height() + h;
                    }

                    int rh = rowHeight + rowHeight / 4;

                    if (Pointer.y < y)
                    {
                        if (count > visibleCount)
                        {
                            keyUp = true;
                        }
                    }
                    else if (Pointer.y > y + rh * visibleCount)
                    {
                        if (count > visibleCount)
                        {
                            keyDown = true;
                        }
                    }
                    else
                    {
                        // Row pitch is rowHeight plus a quarter: rowHeight 16 gives 20, so a tap
                        // 45 px below the list top at scroll 2 hits row 4. Tapping the selected
                        // row activates it; tapping another row only selects it.
                        int idx = scrollOffset + ((Pointer.y - y) / rh);

                        if (idx == selected)
                        {
                            if (config[5] == 1000)
                            {
                                String label;
                                if ((label = GameFlow.labelFor(labelIds[selected])) != null)
                                {
                                    labels[selected] = label;
                                }
                            }
                            else
                            {
                                GameFlow.labelFor(config[5]);
                            }
                        }
                        else
                        {
                            moveSelection(idx, scrollOffset);
                        }
                    }
                }
            }
            Pointer.clear();

            if (keyUp)
            {
                if (selected == 0)
                {
                    // Wrapping up from row 0 selects the last row and shows the final window:
                    // count 8 with 5 visible gives scroll 3.
                    moveSelection(count - 1, count - visibleCount);
                }
                else
                {
                    if (selected - 1 < scrollOffset)
                    {
                        moveSelection(selected - 1, selected - 1);
                    }
                    else
                    {
                        moveSelection(selected - 1, scrollOffset);
                    }
                }
            }
            else if (keyDown)
            {
                if (selected == count - 1)
                {
                    moveSelection(0, 0);
                }
                else
                {
                    if (selected + 1 >= scrollOffset + visibleCount)
                    {
                        // Scrolls so the new row is last visible: selected 4 with 5 visible moves
                        // to row 5 with scroll 1, showing rows 1..5.
                        moveSelection(selected + 1, (selected - visibleCount) + 2);
                    }
                    else
                    {
                        moveSelection(selected + 1, scrollOffset);
                    }
                }
            }
            else if (Controls.isHeld(8388608))
            {
                GameFlow.labelFor(config[3]);
            }
            else if (Controls.isHeld(16777216))
            {
                if (config[5] == 1000)
                {
                    String label;
                    if ((label = GameFlow.labelFor(labelIds[selected])) != null)
                    {
                        labels[selected] = label;
                    }
                }
                else
                {
                    GameFlow.labelFor(config[5]);
                }
            }
        }

        if (hasTitle)
        {
            Dialog.update(delta);
        }

        for (int i = 0; i < count; i++)
        {
            cells[i][0].step(delta);
        }
    }

    private static void moveSelection(int index, int scroll)
    {
        // The old row's tween restarts from its current x with 20 and the new one with 35, the
        // same x values layoutCells gives unselected and selected rows; clearing next drops any
        // queued segment.
        cells[MenuScreen.selected][0].set(cells[MenuScreen.selected][0].get(), 20, 200, 0);
        cells[MenuScreen.selected][0].next = null;

        scrollOffset = scroll;
        selected = index;

        cells[MenuScreen.selected][0].set(cells[MenuScreen.selected][0].get(), 35, 200, 0);
        cells[MenuScreen.selected][0].next = null;
    }

    /**
     * Runs only when both values are saved, then re-runs layoutCells so the rows slide in again at
     * the saved position.
     */
    public static void restoreHover()
    {
        if (savedSelected == -1 || savedScroll == -1)
        {
            return;
        }
        selected = savedSelected;
        scrollOffset = savedScroll;
        layoutCells();
    }

    public static void clearHover()
    {
        savedSelected = savedScroll = -1;
    }

    public static void saveHover()
    {
        savedSelected = selected;
        savedScroll = scrollOffset;
    }

    public static void refreshLabels()
    {
        String newLabel;
        for (int i = 0; i < count; i++)
        {
            // A null result keeps the row's current text.
            if ((newLabel = GameFlow.resolveLabel(labelIds[i])) != null)
            {
                labels[i] = newLabel;
            }
        }
    }

    public static void draw()
    {
        Animation.draw();

        if (hasTitle)
        {
            Dialog.draw();
        }

        int gap = rowHeight / 4;

        int screenWidth = GameApp.screenWidth;
        boolean useArrows = count > visibleCount;
        int y = menuY;

        int h = GameFlow.imageBank.height() / 2;

        if (useArrows)
        {
            y += GameFlow.imageBank.height() + h;
        }

        int idx = scrollOffset;

        // Only rows with a label advance y, so the spacing matches the pitch used in update's hit
        // test.
        while (idx < scrollOffset + visibleCount)
        {
            if (labels[idx] != null)
            {
                int x = cells[idx][0].get();

                if (GameFlow.inMenu)
                {
                    // In menu mode the selected label gets a 1 px grey underline one line height
                    // below its top; otherwise row sprites mark the selection.
                    if (idx == selected)
                    {
                        Painter.setColor(0xcccccc);
                        Painter.fillRect(x, y + GameFlow.font.getLineHeight(), GameFlow.font.stringWidth(labels[idx]), 0x01);
                    }
                }
                else
                {
                    if (idx == selected)
                    {
                        selectedRow.draw(x, y);
                    }
                    else
                    {
                        row.draw(x, y);
                    }
                }

                if (labels[idx] != null)
                {
                    String label = labels[idx];

                    // This label is shown with substitute text when GameApp.flags[2] is set.
                    if (label.equals(Strings.get(570360074)) && GameApp.flags[0x02])
                    {
                        label = Strings.get(570360397);
                    }

                    // this label blinks every 400 ms
                    if (label.equals(Strings.get(570360119)))
                    {
                        if (System.currentTimeMillis() - lastBlinkTime > 400)
                        {
                            blinkOn = !blinkOn;
                            lastBlinkTime = System.currentTimeMillis();
                        }

                        if (blinkOn)
                        {
                            GameFlow.font.drawString(label, x, y);
                        }
                    }
                    else
                    {
                        GameFlow.font.drawString(label, x, y);
                    }
                }

                y += rowHeight + gap;
            }

            idx++;
        }

        if (useArrows)
        {
            // The arrows bob by an eased offset of up to h. The top arrow is drawn above menuY and
            // the bottom one below the last drawn row.
            int o = Animation.ease(Animation.time / 6, h);
            int x = (screenWidth - GameFlow.imageBank.width()) / 2;
            int arrowBottomY = y - gap;
            GameFlow.imageBank.drawAt(x, menuY - o, 0x00);
            GameFlow.imageBank.drawAt(x, arrowBottomY + (h + o), 0x01);
        }
    }

    /**
     * Rebuilds the list from the last config, for example after a toggle changes its text; before
     * the first load it does nothing.
     */
    public static void relayout()
    {
        if (config == null)
        {
            return;
        }
        load(config);
    }

    public static void load(int[] config)
    {
        MenuScreen.config = config;

        int itemCount = config[7];
        int max = 0;
        MenuScreen.count = 0;

        int lvl;
        // lvl is the stored state plus 1, capped at 14. Actions above 2000 are kept only when
        // action - 2000 <= lvl: stored 3 gives lvl 4, so 2004 is kept and 2005 is dropped.
        if ((lvl = StateController.readStoredState() + 1) >= 15)
        {
            lvl = 14;
        }

        // entries are (text id, action) pairs starting at index 8
        for (int item = 0; item < itemCount; item++)
        {
            int offset = 8 + (item << 1);
            int textId = config[offset];
            int action = config[offset + 1];
            if (action <= 2000 || action - 2000 <= lvl)
            {
                // Action 1004 is dropped when noVibration is set; -5 needs flags[2], 1018 needs
                // flags[1], and -4 needs flags[0].
                if (!GameApp.noVibration || action != 1004)
                {
                    if (action != -5 || GameApp.flags[0x02])
                    {
                        if (action != 1018 || GameApp.flags[0x01])
                        {
                            if (action != -4 || GameApp.flags[0x00])
                            {
                                // Toggle actions show one of two texts, chosen from the current
                                // setting.
                                if (action == 1004)
                                {
                                    textId = Settings.isVibrationOn() ? 570360111 : 570360112;
                                }
                                else if (action == 1003)
                                {
                                    textId = Settings.isSoundOn() ? 570360109 : 570360110;
                                }
                                else if (action == 1019)
                                {
                                    textId = Dispatcher.isHintsOn() ? 570360098 : 570360099;
                                }
                                else if (action == 1020)
                                {
                                    textId = Dispatcher.isAimAssistOn() ? 570360100 : 570360101;
                                }
                                else if (action == 1021)
                                {
                                    textId = Dispatcher.isHudOn() ? 570360102 : 570360103;
                                }
                                labelIds[MenuScreen.count] = action;
                                labels[MenuScreen.count] = Strings.get(textId);
                                int width;
                                if (GameFlow.inMenu && (width = GameFlow.font.stringWidth(labels[MenuScreen.count])) > max)
                                {
                                    max = width;
                                }
                                MenuScreen.count++;
                            }
                        }
                    }
                }
            }
        }

        if (GameFlow.inMenu)
        {
            maxWidth = max;
        }

        Animation.reset();
        Animation.setSpeed(config[1]);

        int gap = rowHeight / 4;

        int idx;
        Animation.setActiveId(idx = layoutIndex);
        int contentH = Layers.heights[idx];

        // Rows with a gap between them: 5 rows with rowHeight 16 and gap 4 give 5 * 20 - 4 = 96.
        int trueSize = MenuScreen.count * (rowHeight + gap) - gap;

        if (trueSize <= Layers.heights[idx])
        {
            visibleCount = MenuScreen.count;
        }
        else
        {
            // When the rows do not fit, 2.25 image heights are reserved for the arrows. With a 16
            // px image and a 150 px layer, cap is 36 and (150 - 36) / 20 gives 5 visible rows,
            // with trueSize 5 * 20 - 4 + 36 = 132.
            int cap = (GameFlow.imageBank.height() * 2) + (GameFlow.imageBank.height() / 4);
            visibleCount = (contentH - cap) / (rowHeight + gap);
            trueSize = visibleCount * (rowHeight + gap) - gap + cap;
        }

        // Centres the block in the layer: y 40, height 150 and size 132 give 40 + 9 = 49.
        menuY = Layers.ys[idx] + (Layers.heights[idx] - trueSize) / 2;

        if (config[2] != -1)
        {
            // With a title, the list moves down one line and the layer's height is reduced to the
            // space above the list, where the dialog is shown.
            menuY += GameFlow.font.getLineHeight();
            Layers.heights[idx] = menuY - Layers.ys[idx];
            Dialog.show(Strings.get(config[2]), idx, false, true, false);
            hasTitle = true;
        }
        else
        {
            hasTitle = false;
        }

        Animation.time = 0;

        // Each load starts at the top with the first row selected and slides the visible rows in.
        scrollOffset = 0;
        selected = 0;

        layoutCells();

        // This non-looping animation must finish before hasPendingItems lets update accept input.
        Animation.start(config[6], config[4]);
        Animation.setLoop(false);

        Pointer.clear();
    }

    /**
     * True while the intro animation or any visible row's tween is still running.
     */
    public static boolean hasPendingItems()
    {
        if (!Animation.isFinished())
        {
            return true;
        }

        int idx = scrollOffset;

        while (idx < scrollOffset + visibleCount)
        {
            if (!cells[idx][0].isDone())
            {
                return true;
            }

            idx++;
        }

        return false;
    }

    public static void slideOut()
    {
        Animation.stop();
        Animation.begin();

        for (int i = 0; i < count; i++)
        {
            int pos = cells[i][0].get();

            // Every row slides to -maxWidth over 1000; rows start one after another at i * 50,
            // with the selected row held to 100.
            Tween.slideOut(cells[i], pos, -maxWidth, 1000, selected == i ? 100 : i * 50);
        }
    }

    private static void layoutCells()
    {
        for (int i = 0; i < count; i++)
        {
            // Rows outside the window are parked at 20 with nothing queued, so they show at once
            // when scrolled into view.
            if (i < scrollOffset || i >= scrollOffset + visibleCount)
            {
                cells[i][0].set(20, 20, 0, 0);
                cells[i][0].next = null;
                continue;
            }

            // Visible rows slide in from -maxWidth to 35 if selected or 20 otherwise, staggered by
            // their index.
            Tween.slide(cells[i], -maxWidth, i == selected ? 35 : 20, 900, i * 100, 0);
        }
    }
}
