/**
 * Runs the app's start-up, language-menu and hand-off state machine. Each tick() advances the
 * current numbered state and may choose a next state, which it passes to applyState().
 * applyState() runs that state's entry actions, then either forwards states of 100 and above to
 * StateController or flags GameApp for re-init. States 1 and 2 start thread 9 and wait for it, and
 * state 4 waits for thread 10. State 4 then either lays out the language menu (state 3) or goes
 * straight to 13, which loads strings and moves on to 12. paint() draws the loading dots or the
 * menu, with GameFlow's screens on top while screensShown is set.
 */
public final class AppFlow {

    public static boolean screensShown;//when set, GameFlow's screens are ticked and drawn
    public static final String[] labels = new String[4];
    /**
     * Three characters drawn centred during states 1, 2 and 4; paint() rewrites the last two each
     * frame and leaves the first as a dot.
     */
    private static char[] dots = new char[] {'.', '.', '.'};
    /**
     * Incremented once per tick in states 2 and 4; paint() takes it modulo 3, so 0 shows one dot,
     * 1 shows two and 2 shows three, e.g. 7 % 3 = 1 gives ".. ".
     */
    private static int dotTicks = 0;
    public static int state = 1;//current flow state; 100 and above are handled by StateController
    public static BitmapFont font;//shared bitmap font
    /**
     * Menu box as x, y, width, height, set by layoutMenu() and used both for pointer hit tests in
     * tick() and for drawing in paint().
     */
    private static int[] menuRects;
    /**
     * Height of one menu row, five quarters of the font's line height.
     */
    private static int itemHeight;
    /**
     * Option index shown in each visible row; scrolling shifts every entry by one, so the entries
     * stay consecutive and visibleIndices[scrollPos] always equals Strings.selectedIndex.
     */
    private static int[] visibleIndices;
    /**
     * Highlighted visible row, kept between 0 and visibleIndices.length - 1.
     */
    private static int scrollPos;

    /**
     * Opens a GameFlow screen as a menu and records state 8 if a StateController state was
     * running, 6 otherwise; the state is set directly, so none of applyState()'s entry actions
     * run.
     */
    public static void setScreen(int screen) {
        GameFlow.inMenu = true;
        GameFlow.setState(screen);
        AppFlow.screensShown = true;
        Controls.clearInput();
        if(AppFlow.state >= 100) {
            AppFlow.state = 8;
            return;
        }
        AppFlow.state = 6;
    }

    /**
     * Input is reset before any entry action, and repeatDeadline is set 200 ms ahead. States 9 and
     * 10 are rewritten to 102 and 105 here, so the code after the first switch forwards them to
     * StateController.
     */
    public static void applyState(int newState) {
        Controls.reset();
        Controls.repeatDeadline = System.currentTimeMillis() + 200L;
        switch(newState) {
        case 4: {
            GameApp.startThread(10);
            break;
        }
        // Both restart the game and GameFlow the same way and differ only in GameFlow's state: -8
        // for 15, which tick() picks when the demo time limit runs out, and 1 for 6.
        case 6:
        case 15: {
            StateController.restartGame();
            GameFlow.inMenu = false;
            GameFlow.refresh();
            MapLoader.flushQueue();
            GameFlow.reset();
            if(newState == 15) {
                GameFlow.setState(-8);
            } else {
                GameFlow.setState(1);
            }
            SoundManager.stopAll();
            SoundManager.prefetchSound(184549945);
            SoundManager.playSound(184549945, false);
            AppFlow.screensShown = true;
            break;
        }
        // Resumes StateController at 102; a visible message box is shown again from the metrics
        // that case 8 saved.
        case 9: {
            AppFlow.screensShown = false;
            newState = 102;//passed on to StateController below
            Controls.clearInput();
            Controls.holdTicks = 0;
            GameController.scheduleNext();
            if(Messages.visible) {
                Messages.reopenCurrent();
            }
            EventDispatcher.repeatEvent();
            break;
        }
        // Pauses into GameFlow's menu state 2 and saves the message box's metrics so that case 9
        // can restore them.
        case 8: {
            SoundManager.stopAll();
            if(Messages.visible) {
                Messages.saveMetrics();
            }
            MenuScreen.clearHover();
            GameFlow.inMenu = true;
            GameFlow.setState(2);
            AppFlow.screensShown = true;
            Controls.clearInput();
            break;
        }
        case 10: {
            AppFlow.screensShown = false;
            newState = 105;
            break;
        }
        case 12: {
            GameFlow.setState(0);
            AppFlow.screensShown = true;
            break;
        }
        }
        // State 100 and above goes to StateController, while GameApp's re-init flag is raised only
        // for the lower states.
        if(newState >= 100) {
            StateController.applyState(newState);
        } else {
            switch(newState) {
            case 7: {
                // demoActive ensures that one demo play is counted only once per session; the new
                // count is written to storage slot 2 as one byte, so only its low eight bits are
                // kept.
                if(GameApp.flags[2] && !DemoSettings.demoActive && DemoSettings.playLimit > 0) {
                    --DemoSettings.remainingPlays;
                    DemoSettings.demoActive = true;
                    Storage.writeData(2, new byte[] {(byte)DemoSettings.remainingPlays});
                }
                Controls.holdTicks = 0;
                AppFlow.screensShown = false;
                break;
            }
            case 5: {
                GameApp.startThread(0);
                break;
            }
            }
            GameApp.needsInit = true;
        }
        // Stores the possibly rewritten value, so after case 9 the state is 102, not 9.
        AppFlow.state = newState;
    }

    /**
     * Centres a box for Strings.options in width by height and resets the selection to the first
     * option. For example, a 16 px line gives itemHeight 20, and 240 px of height allows 240/20 -
     * 2 = 10 rows. With 4 options, visibleRows is 4, the box height is 80 and its y is 120 - 40 =
     * 80.
     */
    public static void layoutMenu(int width, int height) {
        AppFlow.scrollPos = 0;
        Strings.selectedIndex = 0;
        AppFlow.menuRects = new int[4];
        AppFlow.itemHeight = AppFlow.font.getLineHeight() * 5 / 4;
        // Two rows of height are held back, and the scroll arrows are drawn half a row outside the
        // box.
        int visibleRows = Math.min(height / AppFlow.itemHeight - 2, Strings.options.length);
        AppFlow.visibleIndices = new int[visibleRows];
        for(int i = 0; i < Strings.options.length; ++i) {
            if(i < visibleRows) {
                AppFlow.visibleIndices[i] = i;
            }
            AppFlow.menuRects[2] = Math.max(AppFlow.font.stringWidth(Strings.options[i]), AppFlow.menuRects[2]);
        }
        // Pads the widest option by one line height on each side.
        AppFlow.menuRects[2] += AppFlow.font.getLineHeight() << 1;
        AppFlow.menuRects[3] = visibleRows * AppFlow.itemHeight;
        AppFlow.menuRects[0] = width / 2 - (AppFlow.menuRects[2] >> 1);
        AppFlow.menuRects[1] = height / 2 - (AppFlow.menuRects[3] >> 1);
    }

    public static void initGame() {
        Strings.init();
        GameApp.readAppProperties(false);
        GameApp.onSizeChanged(GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
        GameApp.loadState();
        AppFlow.font = new BitmapFont(-65528L);
        Loading.init();
    }

    public static void tick(int delta) {
        // Map loading freezes everything else, including GameFlow and state changes, until it
        // ends.
        if(AppFlow.state == 101 || MapLoader.loading) {
            Loading.tick(delta);
        }
        if(MapLoader.loading) {
            return;
        } else if(AppFlow.screensShown) {
            GameFlow.update(delta);
        }

        int directHandleResult = 0;//next state to apply, 0 for none
        // In demo mode (flags[2]) play time gathers outside scene transitions. Passing timeLimit
        // forces state 15 and skips StateController for this tick, e.g. limit 60000, total 59990
        // plus a delta of 20 gives 60010.
        if(AppFlow.state >= 100) {
            boolean timelimit = false;
            if(GameApp.flags[2] && !SceneTransition.isActive()) {
                DemoSettings.extraLimit += delta;
                if(DemoSettings.timeLimit > 0 && DemoSettings.extraLimit > DemoSettings.timeLimit) {
                    timelimit = true;
                    directHandleResult = 15;
                }
            }
            if(!timelimit) {
                directHandleResult = StateController.updateState(delta);
            }
        }
        switch(AppFlow.state) {
        // Moves to 2 directly, without applyState(), so GameApp.needsInit stays untouched.
        case 1: {
            AppFlow.state = 2;
            GameApp.startThread(9);
            break;
        }
        case 2: {
            ++AppFlow.dotTicks;
            // An empty thread slot is taken as the end of the work started in state 1.
            if(GameApp.threads[9] == null) {
                directHandleResult = 4;
            }
            break;
        }
        case 3: {
            // The 0x1000000 mask confirms the choice; 256 moves the selection up and 128 moves it
            // down.
            if(Controls.isHeld(0x1000000)) {
                directHandleResult = 13;
            } else if(Controls.isHeld(256)) {
                if(Strings.selectedIndex > 0) {
                    --Strings.selectedIndex;
                    // The highlight moves within the window, and at the window's edge the whole
                    // window shifts instead. For example, with 6 options in 4 rows, pressing down
                    // at row 3 on option 3 shows options 1 to 4, with option 4 still on row 3.
                    if(AppFlow.scrollPos > 0) {
                        --AppFlow.scrollPos;
                    } else if(AppFlow.scrollPos == 0) {
                        for(int i = 0; i < AppFlow.visibleIndices.length; ++i) {
                            --AppFlow.visibleIndices[i];
                        }
                    }
                }
            } else if(Controls.isHeld(128) && Strings.selectedIndex < Strings.options.length - 1) {
                ++Strings.selectedIndex;
                if(AppFlow.scrollPos < AppFlow.visibleIndices.length - 1) {
                    ++AppFlow.scrollPos;
                } else if(AppFlow.scrollPos == AppFlow.visibleIndices.length - 1) {
                    for(int i = 0; i < AppFlow.visibleIndices.length; ++i) {
                        ++AppFlow.visibleIndices[i];
                    }
                }
            }
            // Pointer zones are tried in order: inside the box, above it, below it, then the
            // bottom strip that holds the OK label.
            if(Pointer.pressed) {
                if(Pointer.x > AppFlow.menuRects[0] && Pointer.x < AppFlow.menuRects[0] + AppFlow.menuRects[2] && Pointer.y > AppFlow.menuRects[1] && Pointer.y < AppFlow.menuRects[1] + AppFlow.menuRects[3]) {
                    // Tapping the highlighted row confirms it; any other row moves the selection
                    // by the row difference. For example, with scrollPos 1 and option 3 selected,
                    // tapping row 3 selects 3 - (1 - 3) = 5.
                    int selectedY = (Pointer.y - AppFlow.menuRects[1]) / AppFlow.itemHeight;
                    if(selectedY == AppFlow.scrollPos) {
                        directHandleResult = 13;
                        break;
                    }
                    Strings.selectedIndex -= AppFlow.scrollPos - selectedY;
                    AppFlow.scrollPos = selectedY;
                    break;
                } else if(Strings.selectedIndex > AppFlow.scrollPos && Pointer.x > AppFlow.menuRects[0] && Pointer.x < AppFlow.menuRects[0] + AppFlow.menuRects[2] && Pointer.y > 0 && Pointer.y < AppFlow.menuRects[1]) {
                    if(Strings.selectedIndex > 0) {
                        --Strings.selectedIndex;
                        if(AppFlow.scrollPos > 0) {
                            --AppFlow.scrollPos;
                        } else if(AppFlow.scrollPos == 0) {
                            for(int i = 0; i < AppFlow.visibleIndices.length; ++i) {
                                --AppFlow.visibleIndices[i];
                            }
                        }
                    }
                    break;
                } else if(Strings.options.length - AppFlow.visibleIndices.length > Strings.selectedIndex - AppFlow.scrollPos && Pointer.x > AppFlow.menuRects[0] && Pointer.x < AppFlow.menuRects[0] + AppFlow.menuRects[2] && Pointer.y > AppFlow.menuRects[1] + AppFlow.menuRects[3] && Pointer.y < GameApp.screenHeight) {
                    if(Strings.selectedIndex < Strings.options.length - 1) {
                        ++Strings.selectedIndex;
                        if(AppFlow.scrollPos < AppFlow.visibleIndices.length - 1) {
                            ++AppFlow.scrollPos;
                        } else if(AppFlow.scrollPos == AppFlow.visibleIndices.length - 1) {
                            for(int i = 0; i < AppFlow.visibleIndices.length; ++i) {
                                ++AppFlow.visibleIndices[i];
                            }
                        }
                    }
                    break;
                } else if(Pointer.y < GameApp.screenHeight && Pointer.y > GameApp.screenHeight - 2 * AppFlow.font.getLineHeight()) {
                    // The hit area is three widths of the OK label, placed in the right corner
                    // when swapSoftKeys is set and in the left corner otherwise, as paint() draws
                    // it.
                    int okWidth = 3 * AppFlow.font.stringWidth("{");
                    if(Controls.swapSoftKeys) {
                        if(Pointer.x > GameApp.screenWidth - okWidth && Pointer.x < GameApp.screenWidth) {
                            directHandleResult = 13;
                        }
                        break;
                    } else if(Pointer.x > 0 && Pointer.x < okWidth) {
                        directHandleResult = 13;
                        break;
                    }
                    break;
                }
            }
            break;
        }
        // Once thread 10 ends, the "multi" locale opens the menu and any other locale confirms the
        // current selection at once.
        case 4: {
            ++AppFlow.dotTicks;
            if(GameApp.threads[10] == null) {
                if(GameApp.locale.equals("multi")) {
                    AppFlow.font = new BitmapFont(144116313407619333L);
                    directHandleResult = 3;
                    // Must follow the font change, because layoutMenu() measures rows with
                    // AppFlow.font.
                    layoutMenu(GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
                }else{
                    directHandleResult = 13;
                }
            }
            break;
        }
        case 5: {
            // Waits for thread 0, which applyState(5) started, then restarts the game through
            // state 6.
            if(GameApp.threads[0] == null) {
                directHandleResult = 6;
            }
            break;
        }
        case 7: {
            SoundManager.stopAll();
            GameApp.collectGarbage();
            directHandleResult = 100;
            break;
        }
        case 13: {
            // Errors from the demo settings are only printed, so the flow still reaches state 12.
            Strings.load(Strings.languages[Strings.selectedIndex]);
            if(GameApp.flags[2]) {
                try {
                    DemoSettings.loadDemoSettings();
                }
                catch(Exception e) {
                    System.out.println("Exception reading demo properties after lang screen " + e);
                }
            }
            GameFlow.reset();
            AppFlow.screensShown = true;
            directHandleResult = 12;
            break;
        }
        }
        // At most one transition per tick; 0 keeps the current state.
        if(directHandleResult != 0) {
            applyState(directHandleResult);
        }
    }

    public static void paint() {
        // The loading screen replaces the whole frame, GameFlow's screens included.
        if(AppFlow.state == 101 || MapLoader.loading) {
            Loading.draw();
            Overlay.draw();
            return;
        }

        Painter.setColor(67080);
        Painter.fillRect(0, 0, GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
        Painter.clipRect(0, 0, GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
        if(AppFlow.state >= 100) {
            StateController.paint();
        } else {
            switch(AppFlow.state) {
            case 1:
            case 2:
            case 4: {
                Painter.fillRect(0, 0, GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
                Backdrop.select();
                Painter.setColor(0xFFFFFF);
                AppFlow.dots[2] = AppFlow.dotTicks % 3 == 2 ? '.' : ' ';//animate dots
                AppFlow.dots[1] = AppFlow.dotTicks % 3 > 0 ? '.' : ' ';
                Painter.drawChars(AppFlow.dots, 0, AppFlow.dots.length, GameApp.canvas.getWidth() >> 1, GameApp.canvas.getHeight() >> 1, 17);
                break;
            }
            case 3: {
                Painter.fillRect(0, 0, GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
                Painter.setColor(0);
                Painter.clipRect(0, 0, GameApp.canvas.getWidth(), GameApp.canvas.getHeight());
                Painter.setColor(0);
                // The highlight sits at the scrollPos row as three nested outlines inset by 0, 1
                // and 2 pixels.
                Painter.clipRect(AppFlow.menuRects[0], AppFlow.menuRects[1] + AppFlow.scrollPos * AppFlow.itemHeight, AppFlow.menuRects[2], AppFlow.itemHeight);
                Painter.setColor(21904);
                Painter.drawRect(AppFlow.menuRects[0], AppFlow.menuRects[1] + AppFlow.scrollPos * AppFlow.itemHeight, AppFlow.menuRects[2], AppFlow.itemHeight);
                Painter.drawRect(AppFlow.menuRects[0] + 2, AppFlow.menuRects[1] + AppFlow.scrollPos * AppFlow.itemHeight + 2, AppFlow.menuRects[2] - 4, AppFlow.itemHeight - 4);
                Painter.setColor(35779);
                Painter.drawRect(AppFlow.menuRects[0] + 1, AppFlow.menuRects[1] + AppFlow.scrollPos * AppFlow.itemHeight + 1, AppFlow.menuRects[2] - 2, AppFlow.itemHeight - 2);
                for(int i = 0; i < AppFlow.visibleIndices.length; ++i) {
                    AppFlow.font.drawStringAt(Strings.options[AppFlow.visibleIndices[i]], GameApp.canvas.getWidth() >> 1, AppFlow.menuRects[1] + i * AppFlow.itemHeight + AppFlow.itemHeight / 8, 17);
                }
                int arrowOffset = AppFlow.itemHeight / 2;
                int centerX;
                int y;
                int i;
                // Each arrow is six lines, one to eleven pixels wide, half a row outside the box;
                // the one above narrows upward and the one below narrows downward.
                if(Strings.selectedIndex > AppFlow.scrollPos) {
                    centerX = GameApp.canvas.getWidth() >> 1;
                    y = AppFlow.menuRects[1] - arrowOffset;
                    for(i = 0; i < 6; ++i) {
                        Painter.drawLine(centerX - i, y + i, centerX + i, y + i);
                    }
                }
                if(Strings.options.length - AppFlow.visibleIndices.length > Strings.selectedIndex - AppFlow.scrollPos) {
                    centerX = GameApp.canvas.getWidth() >> 1;
                    y = AppFlow.menuRects[1] + AppFlow.menuRects[3] + arrowOffset;
                    for(i = 0; i < 6; ++i) {
                        Painter.drawLine(centerX - i, y - i, centerX + i, y - i);//scroll arrows
                    }
                }
                // Places the OK label on the same side that tick() hit-tests, using GameFlow's
                // line height for its y.
                if(Controls.swapSoftKeys) {//ok button
                    AppFlow.font.drawStringAt("{", GameApp.canvas.getWidth() - AppFlow.font.stringWidth("{") / 2 + Controls.rightKeyOffset, GameApp.canvas.getHeight() - GameFlow.font.getLineHeight() + GameApp.canvasVariance, 24);
                    break;
                }
                AppFlow.font.drawStringAt("{", AppFlow.font.stringWidth("{") / 2 + Controls.leftKeyOffset, GameApp.canvas.getHeight() - GameFlow.font.getLineHeight() + GameApp.canvasVariance, 20);
                break;
            }
            case 5: {
                GameApp.needsInit = true;
                break;
            }
            }
        }
        // GameFlow's screens are drawn last, over the menu or the StateController frame.
        if(AppFlow.screensShown) {
            GameFlow.render();
        }
    }

    public static void initGameAssets() {
        Strings.get(570360064).toCharArray();
        Strings.get(570360065).toCharArray();
        Strings.get(570360066).toCharArray();
        Strings.get(570360067).toCharArray();
        Strings.get(570360068).toCharArray();
        Strings.get(570360093).toCharArray();
        Strings.lazy = true;
        AppFlow.font = new BitmapFont(144116313407619333L);
        ThreadUtil.sleep(10L);
        MapLoader.loadTables();
        // Layers start again with seven empty slots and nextId 0; this must come before
        // Messages.init(), which takes a slot through Layers.allocate().
        Layers.xs = new int[7];
        Layers.ys = new int[7];
        Layers.widths = new int[7];
        Layers.heights = new int[7];
        Layers.nextId = 0;
        GameFlow.init();
        GameFlow.refresh();
        Messages.init();
        // loadMenu() turns Strings.lazy off again and loads the strings for the selected locale.
        loadMenu();
        SoundManager.prefetchSound(184549951);
        SoundManager.prefetchSound(184549915);
    }

    public static void loadMenu() {
        // Loads the dispatcher from a byte resource and releases that resource once
        // Dispatcher.load() has used it; the sound prefetched here is the one applyState() plays
        // when the game restarts.
        ThreadUtil.sleep(20L);
        Strings.lazy = false;
        Strings.load(Strings.selectedLocale());
        SoundManager.prefetchSound(184549945);
        Dispatcher.load(Strings.readBytes(50332231));
        Strings.release(50332231);
        MapLoader.flushQueue();
    }
}
