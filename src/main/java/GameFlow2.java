import javax.microedition.lcdui.Displayable;

    public final class GameFlow2 {

    public static boolean dirty;//when set, World is ticked and drawn
    public static final String[] labels = new String[4];
    private static char[] dots = new char[] {'.', '.', '.'};
    private static int dotTicks = 0;
    public static int state = 1;//current flow state; 100 and above are handled by Session
    public static BitmapFont font;//shared bitmap font
    private static int[] menuRects;
    private static int itemHeight;
    private static int[] visibleIndices;
    private static int scrollPos;

    public static void setScreen(int screen) {
        World.inMenu = true;
        World.setState(screen);
        GameFlow2.dirty = true;
        Keys.clearKeys();
        if(GameFlow2.state >= 100) {
            GameFlow2.state = 8;
            return;
        }
        GameFlow2.state = 6;
    }

    public static void applyState(int newState) {
        Keys.reset();
        Keys.repeatDeadline = System.currentTimeMillis() + 200L;
        switch(newState) {
        case 4: {
            Game.startThread(10);
            break;
        }
        case 6:
        case 15: {
            Session.restartGame();
            World.inMenu = false;
            World.refresh();
            Loader.flushQueue();
            World.reset();
            if(newState == 15) {
                World.setState(-8);
            } else {
                World.setState(1);
            }
            Sound.stopAll();
            Sound.prefetchSound(184549945);
            Sound.playSound(184549945, false);
            GameFlow2.dirty = true;
            break;
        }
        case 9: {
            GameFlow2.dirty = false;
            newState = 102;//passed on to Session below
            Keys.clearKeys();
            Keys.holdTicks = 0;
            Scheduler.scheduleNext();
            if(MenuController.visible) {
                MenuController.reopenCurrent();
            }
            Ticker.repeatEvent();
            break;
        }
        case 8: {
            System.currentTimeMillis();
            Sound.stopAll();
            if(MenuController.visible) {
                MenuController.applyMetrics();
            }
            Hover.clearHover();
            World.inMenu = true;
            World.setState(2);
            GameFlow2.dirty = true;
            Keys.clearKeys();
            break;
        }
        case 10: {
            GameFlow2.dirty = false;
            newState = 105;
            break;
        }
        case 12: {
            World.setState(0);
            GameFlow2.dirty = true;
            break;
        }
        }
        if(newState >= 100) {
            Session.handleCommand(newState);
        } else {
            switch(newState) {
            case 7: {
                if(Game.flags[2] && !Demo.demoActive && Demo.playLimit > 0) {
                    --Demo.remainingPlays;
                    Demo.demoActive = true;
                    Records.send(2, new byte[] {(byte)Demo.remainingPlays});
                }
                Keys.holdTicks = 0;
                GameFlow2.dirty = false;
                break;
            }
            case 5: {
                Game.startThread(0);
                break;
            }
            }
            Game.needsInit = true;
        }
        GameFlow2.state = newState;
    }

    public static void layoutMenu(int width, int height) {
        GameFlow2.scrollPos = 0;
        Texts.selectedIndex = 0;
        GameFlow2.menuRects = new int[4];
        GameFlow2.itemHeight = GameFlow2.font.getLineHeight() * 5 / 4;
        int visibleRows = Math.min(height / GameFlow2.itemHeight - 2, Texts.options.length);
        GameFlow2.visibleIndices = new int[visibleRows];
        for(int i = 0; i < Texts.options.length; ++i) {
            if(i < visibleRows) {
                GameFlow2.visibleIndices[i] = i;
            }
            GameFlow2.menuRects[2] = Math.max(GameFlow2.font.stringWidth(Texts.options[i]), GameFlow2.menuRects[2]);
        }
        GameFlow2.menuRects[2] += GameFlow2.font.getLineHeight() << 1;
        GameFlow2.menuRects[3] = visibleRows * GameFlow2.itemHeight;
        GameFlow2.menuRects[0] = width / 2 - (GameFlow2.menuRects[2] >> 1);
        GameFlow2.menuRects[1] = height / 2 - (GameFlow2.menuRects[3] >> 1);
    }

    public static void initGame() {
        Texts.init();
        Game.readAppProperties(false);
        Game.onSizeChanged(((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
        Game.loadState();
        GameFlow2.font = new BitmapFont(-65528L);
        Splash.init();
    }

    public static void tick(int delta) {
        if(GameFlow2.state == 101 || Loader.loading) {
            Splash.tick(delta);
        }
        if(Loader.loading) {
            return;
        } else if(GameFlow2.dirty) {
            World.tick(delta);
        }

        int directHandleResult = 0;//next state to apply, 0 for none
        if(GameFlow2.state >= 100) {
            boolean timelimit = false;
            if(Game.flags[2] && !SceneTransition.isActive()) {
                Demo.extraLimit += delta;
                if(Demo.timeLimit > 0 && Demo.extraLimit > Demo.timeLimit) {
                    timelimit = true;
                    directHandleResult = 15;
                }
            }
            if(!timelimit) {
                directHandleResult = Session.updateState(delta);
            }
        }
        switch(GameFlow2.state) {
        case 1: {
            GameFlow2.state = 2;
            Game.startThread(9);
            break;
        }
        case 2: {
            ++GameFlow2.dotTicks;
            if(Game.threads[9] == null) {
                directHandleResult = 4;
            }
            break;
        }
        case 3: {
            if(Keys.isHeld(0x1000000)) {
                directHandleResult = 13;
            } else if(Keys.isHeld(256)) {
                if(Texts.selectedIndex > 0) {
                    --Texts.selectedIndex;
                    if(GameFlow2.scrollPos > 0) {
                        --GameFlow2.scrollPos;
                    } else if(GameFlow2.scrollPos == 0) {
                        for(int i = 0; i < GameFlow2.visibleIndices.length; ++i) {
                            --GameFlow2.visibleIndices[i];
                        }
                    }
                }
            } else if(Keys.isHeld(128) && Texts.selectedIndex < Texts.options.length - 1) {
                ++Texts.selectedIndex;
                if(GameFlow2.scrollPos < GameFlow2.visibleIndices.length - 1) {
                    ++GameFlow2.scrollPos;
                } else if(GameFlow2.scrollPos == GameFlow2.visibleIndices.length - 1) {
                    for(int i = 0; i < GameFlow2.visibleIndices.length; ++i) {
                        ++GameFlow2.visibleIndices[i];
                    }
                }
            }
            if(Pointer.pressed) {
                if(Pointer.x > GameFlow2.menuRects[0] && Pointer.x < GameFlow2.menuRects[0] + GameFlow2.menuRects[2] && Pointer.y > GameFlow2.menuRects[1] && Pointer.y < GameFlow2.menuRects[1] + GameFlow2.menuRects[3]) {
                    int selectedY = (Pointer.y - GameFlow2.menuRects[1]) / GameFlow2.itemHeight;
                    if(selectedY == GameFlow2.scrollPos) {
                        directHandleResult = 13;
                        break;
                    }
                    Texts.selectedIndex -= GameFlow2.scrollPos - selectedY;
                    GameFlow2.scrollPos = selectedY;
                    break;
                } else if(Texts.selectedIndex > GameFlow2.scrollPos && Pointer.x > GameFlow2.menuRects[0] && Pointer.x < GameFlow2.menuRects[0] + GameFlow2.menuRects[2] && Pointer.y > 0 && Pointer.y < GameFlow2.menuRects[1]) {
                    if(Texts.selectedIndex > 0) {
                        --Texts.selectedIndex;
                        if(GameFlow2.scrollPos > 0) {
                            --GameFlow2.scrollPos;
                        } else if(GameFlow2.scrollPos == 0) {
                            for(int i = 0; i < GameFlow2.visibleIndices.length; ++i) {
                                --GameFlow2.visibleIndices[i];
                            }
                        }
                    }
                    break;
                } else if(Texts.options.length - GameFlow2.visibleIndices.length > Texts.selectedIndex - GameFlow2.scrollPos && Pointer.x > GameFlow2.menuRects[0] && Pointer.x < GameFlow2.menuRects[0] + GameFlow2.menuRects[2] && Pointer.y > GameFlow2.menuRects[1] + GameFlow2.menuRects[3] && Pointer.y < Game.height) {
                    if(Texts.selectedIndex < Texts.options.length - 1) {
                        ++Texts.selectedIndex;
                        if(GameFlow2.scrollPos < GameFlow2.visibleIndices.length - 1) {
                            ++GameFlow2.scrollPos;
                        } else if(GameFlow2.scrollPos == GameFlow2.visibleIndices.length - 1) {
                            for(int i = 0; i < GameFlow2.visibleIndices.length; ++i) {
                                ++GameFlow2.visibleIndices[i];
                            }
                        }
                    }
                    break;
                } else if(Pointer.y < Game.height && Pointer.y > Game.height - 2 * GameFlow2.font.getLineHeight()) {
                    int okWidth = 3 * GameFlow2.font.stringWidth("{");
                    if(Keys.mirrored) {
                        if(Pointer.x > Game.width - okWidth && Pointer.x < Game.width) {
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
        case 4: {
            ++GameFlow2.dotTicks;
            if(Game.threads[10] == null) {
                if(Game.locale.equals("multi")) {
                    GameFlow2.font = new BitmapFont(144116313407619333L);
                    directHandleResult = 3;
                    layoutMenu(((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
                }else{
                    directHandleResult = 13;
                }
            }
            break;
        }
        case 5: {
            if(Game.threads[0] == null) {
                directHandleResult = 6;
            }
            break;
        }
        case 7: {
            Sound.stopAll();
            Game.collectGarbage();
            directHandleResult = 100;
            break;
        }
        case 13: {
            Texts.load(Texts.languages[Texts.selectedIndex]);
            if(Game.flags[2]) {
                try {
                    Demo.load();
                }
                catch(Exception e) {
                    System.out.println("Exception reading demo properties after lang screen " + e);
                }
            }
            World.reset();
            GameFlow2.dirty = true;
            directHandleResult = 12;
            break;
        }
        }
        if(directHandleResult != 0) {
            applyState(directHandleResult);
        }
    }

    public static void paint() {
        if(GameFlow2.state == 101 || Loader.loading) {
            Splash.draw();
            Overlay.draw();
            return;
        }

        Painter.setColor(67080);
        Painter.fillRect(0, 0, ((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
        Painter.clipRect(0, 0, ((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
        if(GameFlow2.state >= 100) {
            Session.enterState();
        } else {
            switch(GameFlow2.state) {
            case 1:
            case 2:
            case 4: {
                Painter.fillRect(0, 0, ((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
                Backdrop.select();
                Painter.setColor(0xFFFFFF);
                GameFlow2.dots[2] = GameFlow2.dotTicks % 3 == 2 ? '.' : ' ';//animate dots
                GameFlow2.dots[1] = GameFlow2.dotTicks % 3 > 0 ? '.' : ' ';
                Painter.drawChars(GameFlow2.dots, 0, GameFlow2.dots.length, ((Displayable)Game.canvas).getWidth() >> 1, ((Displayable)Game.canvas).getHeight() >> 1, 17);
                break;
            }
            case 3: {
                Painter.fillRect(0, 0, ((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
                Painter.setColor(0);
                Painter.clipRect(0, 0, ((Displayable)Game.canvas).getWidth(), ((Displayable)Game.canvas).getHeight());
                Painter.setColor(0);
                Painter.clipRect(GameFlow2.menuRects[0], GameFlow2.menuRects[1] + GameFlow2.scrollPos * GameFlow2.itemHeight, GameFlow2.menuRects[2], GameFlow2.itemHeight);
                Painter.setColor(21904);
                Painter.drawRect(GameFlow2.menuRects[0], GameFlow2.menuRects[1] + GameFlow2.scrollPos * GameFlow2.itemHeight, GameFlow2.menuRects[2], GameFlow2.itemHeight);
                Painter.drawRect(GameFlow2.menuRects[0] + 2, GameFlow2.menuRects[1] + GameFlow2.scrollPos * GameFlow2.itemHeight + 2, GameFlow2.menuRects[2] - 4, GameFlow2.itemHeight - 4);
                Painter.setColor(35779);
                Painter.drawRect(GameFlow2.menuRects[0] + 1, GameFlow2.menuRects[1] + GameFlow2.scrollPos * GameFlow2.itemHeight + 1, GameFlow2.menuRects[2] - 2, GameFlow2.itemHeight - 2);
                for(int i = 0; i < GameFlow2.visibleIndices.length; ++i) {
                    GameFlow2.font.drawStringAt(Texts.options[GameFlow2.visibleIndices[i]], ((Displayable)Game.canvas).getWidth() >> 1, GameFlow2.menuRects[1] + i * GameFlow2.itemHeight + GameFlow2.itemHeight / 8, 17);
                }
                int arrowOffset = GameFlow2.itemHeight / 2;
                int centerX;
                int y;
                int i;
                if(Texts.selectedIndex > GameFlow2.scrollPos) {
                    centerX = ((Displayable)Game.canvas).getWidth() >> 1;
                    y = GameFlow2.menuRects[1] - arrowOffset;
                    for(i = 0; i < 6; ++i) {
                        Painter.drawLine(centerX - i, y + i, centerX + i, y + i);
                    }
                }
                if(Texts.options.length - GameFlow2.visibleIndices.length > Texts.selectedIndex - GameFlow2.scrollPos) {
                    centerX = ((Displayable)Game.canvas).getWidth() >> 1;
                    y = GameFlow2.menuRects[1] + GameFlow2.menuRects[3] + arrowOffset;
                    for(i = 0; i < 6; ++i) {
                        Painter.drawLine(centerX - i, y - i, centerX + i, y - i);//scroll arrows
                    }
                }
                if(Keys.mirrored) {//ok button
                    GameFlow2.font.drawStringAt("{", ((Displayable)Game.canvas).getWidth() - GameFlow2.font.stringWidth("{") / 2 + Keys.rightPad, ((Displayable)Game.canvas).getHeight() - World.font.getLineHeight() + Game.canvasVariance, 24);
                    break;
                }
                GameFlow2.font.drawStringAt("{", GameFlow2.font.stringWidth("{") / 2 + Keys.leftPad, ((Displayable)Game.canvas).getHeight() - World.font.getLineHeight() + Game.canvasVariance, 20);
                break;
            }
            case 5: {
                Game.needsInit = true;
                break;
            }
            }
        }
        if(GameFlow2.dirty) {
            World.render();
        }
    }

    public static void initGameAssets() {
        Texts.get(570360064).toCharArray();
        Texts.get(570360065).toCharArray();
        Texts.get(570360066).toCharArray();
        Texts.get(570360067).toCharArray();
        Texts.get(570360068).toCharArray();
        Texts.get(570360093).toCharArray();
        Texts.lazy = true;
        GameFlow2.font = new BitmapFont(144116313407619333L);
        Worker.sleep(10L);
        Loader.loadTables();
        Layers.xs = new int[7];
        Layers.ys = new int[7];
        Layers.widths = new int[7];
        Layers.heights = new int[7];
        Layers.nextId = 0;
        World.init();
        World.refresh();
        MenuController.init();
        loadMenu();
        Sound.prefetchSound(184549951);
        Sound.prefetchSound(184549915);
    }

    public static void loadMenu() {
        Worker.sleep(20L);
        Texts.lazy = false;
        Texts.load(Texts.selectedLocale());
        Sound.prefetchSound(184549945);
        Events.load(Texts.readBlob(50332231));
        Texts.release(50332231);
        Loader.flushQueue();
    }
}
