/**
 * Runs the front-end screens chosen by mode: dialogs, menus, the splash and story pages. setState
 * resolves a state number, shows a prompt for negative states, and otherwise loads the ScreenTable
 * row whose first value becomes mode. labelFor queues selections in pendingCommand, and the next
 * update acts on them before resetting it to 1000. State changes take two steps: cleanupState
 * starts closing the current screen and pendingState holds the target, which update applies once
 * isBusy reports false. update, render and isBusy all dispatch on the same mode value.
 */
public final class GameFlow {
    public static int started = 0;
    public static BitmapFont font;
    public static Atlas imageBank;
    /**
     * 0 dialog, 1 menu, 3 splash, 4 story; other values run no screen in update, render or isBusy.
     */
    private static int mode;
    /**
     * -1 means no state is waiting.
     */
    private static int pendingState;
    /**
     * Set when quitting through command 1017, so the -5 prompt then offers command 1001.
     */
    private static boolean confirmQuit = false;
    /**
     * 1000 means no command; update resets to it after handling one.
     */
    private static int pendingCommand;
    private static int currentState;
    public static boolean inMenu;
    private static Sprite background;

    public static void init() {
        inMenu = false;
        currentState = -1;
        Animation.init();
        pendingState = -1;
        pendingCommand = 1000;
        font = AppFlow.font;
        byte[] d = ResourceLoader.load(33555000);
        imageBank = new Atlas(d, (byte) 0);
        imageBank.load(d, 1);
        MenuScreen.init();
        background = new Sprite((byte) 0);
        started = 0;
    }

    public static void refresh() {
        MapLoader.enqueue(7, 0);
    }

    public static void tick() {
        Animation.update(0);
    }

    public static void reset() {
        if (!inMenu) {
            background.put(7, 0);
            background.put(1);
        }
        
        Animation.reset();
        MenuScreen.reloadRows();
        setState(0);
    }

    public static void setState(int newState) {
        // Leaving state 1 or 2 saves the menu hover, and entering either restores it at the end,
        // so returning keeps the cursor position.
        if (currentState != newState && (currentState == 2 || currentState == 1)) {
            MenuScreen.saveHover();
        }
        
        int type = 0;
        // -2 and -3 pick a variant by context. With AppFlow in state 8 or at least 100, -2 becomes
        // 2 and -3 becomes 4; otherwise they become 1 and 3.
        if (AppFlow.state >= 100 || AppFlow.state == 8) {
            type = 1;
        }
        
        int resolvedState;
        switch (newState) {
            case -3:
                resolvedState = (type != 0) ? 4 : 3;
                break;
            case -2:
                resolvedState = (type != 0) ? 2 : 1;
                break;
            default:
                resolvedState = newState;
                break;
        }
        
        currentState = resolvedState;

        // Negative states show a prompt dialog
        if (resolvedState < 0) {
            mode = 0;
            String prompt;
            int target;
            
            // For -4, wapType "1" shows a fixed string with command 1009. Otherwise each "|" in
            // the text becomes a newline and "%0s" is replaced by the upsell address.
            if ((target = currentState) == -4) {
                if (GameApp.wapType.equals("1")) {
                    DialogScreen.showPrompt(Strings.get(570360121), -2, 1009);
                    return;
                }
                String msg = Strings.get(570360120);
                String format = StringUtil.replace(msg, "|", "\n");
                String url = StringUtil.replace(format, "%0s", GameApp.upsellUrl);
                DialogScreen.showPrompt(url, -2, 1000);
            } else if (target == -6) {
                prompt = StringUtil.replace(DemoSettings.playExpText, "|", "\n");
                DialogScreen.showPrompt(prompt, -2, 1014);
            } else if (target == -8) {
                prompt = StringUtil.replace(DemoSettings.timeExpPrompt, "|", "\n");
                DialogScreen.showPrompt(prompt, 1001, 1014);
            } else if (target == -7) {
                // The info text is formatted with the remaining plays and the time limit divided
                // by 1000, then gets one added line per positive limit. Example: timeLimit 120000
                // and extraLimit 30000 put 90 into the time line.
                String[] data = {
                    String.valueOf(DemoSettings.remainingPlays),
                    String.valueOf(DemoSettings.timeLimit / 1000)
                };
                String info = StringUtil.format(StringUtil.replace(DemoSettings.infoText, "|", "\n"), data);
                
                if (DemoSettings.playLimit > 0) {
                    String plays = StringUtil.replace(Strings.get(570360399), "%p", String.valueOf(DemoSettings.remainingPlays));
                    info = new StringBuffer().append(info).append(plays).toString();
                }

                if (DemoSettings.timeLimit > 0) {
                    String time = StringUtil.replace(Strings.get(570360392), "%t", 
                        String.valueOf((DemoSettings.timeLimit - DemoSettings.extraLimit) / 1000));
                    info = new StringBuffer().append(info).append(time).toString();
                }

                if (DemoSettings.gameLimit > 0) {
                    String levels = StringUtil.replace(Strings.get(570360388), "%g", 
                        String.valueOf(DemoSettings.gameLimit));
                    info = new StringBuffer().append(info).append(levels).toString();
                }

                DialogScreen.showPrompt(info, -2, 1012);
            } else if (target == -5) {
                prompt = StringUtil.replace(DemoSettings.upgradePrompt, "|", "\n");
                DialogScreen.showPrompt(prompt, 
                    confirmQuit ? 1001 : -2, 1014);
            }
        } else {
            // Entering state 1 sets started, so render draws the background instead of a black
            // fill, and restarts sound 184549945.
            if (currentState == 1) {
                started = 1;
                SoundManager.stopAll();
                SoundManager.prefetchSound(184549945);
                SoundManager.playSound(184549945, false);
            }
            
            mode = ScreenTable.get(currentState)[0];
            int[] data;
            
            // The row's first value picks the screen; the value 4 is checked through mode, which
            // was set from the same table entry.
            if ((data = ScreenTable.get(currentState))[0] == 0) {
                DialogScreen.showOptions(data);
            } else if (data[0] == 1) {
                MenuScreen.load(data);
            } else if (data[0] == 3) {
                SplashScreen.show();
            } else if (mode == 4) {
                StoryScreen.show(data);
            }
            
            if (currentState == 2 || currentState == 1) {
                MenuScreen.restoreHover();
            }
        }
    }

    /**
     * Advances the active screen, then either applies a waiting state or handles one queued
     * command, never both in the same call.
     */
    public static void update(int delta) {
        background.update(delta);
        
        if (mode == 3) {
            SplashScreen.tick(delta);
        } else if (mode == 1) {
            MenuScreen.update(delta);
        } else if (mode == 0) {
            DialogScreen.update(delta);
        } else if (mode == 4) {
            int old = StoryScreen.elapsed;
            StoryScreen.elapsed += delta;
            // True only on the one frame where elapsed passes 3000, so the timed advance fires
            // once; for example 2990 plus a delta of 20 gives 3010.
            boolean crossed = (old < 3000) && (StoryScreen.elapsed >= 3000);
            
            Animation.update(delta);
            
            // By precedence this reads: crossed, or input 16777216 pressed while input 4194304 is
            // not.
            if (crossed || Controls.isPressed(16777216) && !Controls.isPressed(4194304)) {
                // Queues the story row's command. A target of -2 also stops the animation and
                // restarts sound 184549945.
                labelFor(StoryScreen.data[2]);
                if (StoryScreen.data[2] == -2) {
                    Animation.skipped = false;
                    Animation.active = false;
                    Animation.stop();
                    SoundManager.stopAll();
                    SoundManager.prefetchSound(184549945);
                    SoundManager.playSound(184549945, false);
                }
            }
            
            if (Pointer.tapped) {
                labelFor(StoryScreen.data[2]);
                if (StoryScreen.data[2] == -2) {
                    SoundManager.stopAll();
                    SoundManager.prefetchSound(184549945);
                    SoundManager.playSound(184549945, false);
                }
            }
            
            // Cleared every frame so a tap cannot carry into later frames.
            Pointer.clear();
        }

        if (pendingState != -1) {
            // The state waits while the menu has pending items or the dialog reports busy.
            if (!isBusy()) {
                setState(pendingState);
                pendingState = -1;
            }
        } else if (pendingCommand != 1000) {
            // Commands below 1000 are state numbers. The current screen starts closing now, and a
            // later update applies the state.
            if (pendingCommand < 1000) {
                pendingState = pendingCommand;
                cleanupState();
            } else if (pendingCommand == 1017) {
                // With GameApp.flags[2] set, quitting first shows the -5 prompt instead of going
                // straight to state 11.
                if (GameApp.flags[2]) {
                    confirmQuit = true;
                    pendingState = -5;
                } else {
                    AppFlow.applyState(11);
                }
            } else if (pendingCommand == 1001) {
                AppFlow.applyState(11);
            } else if (pendingCommand == 1003) {
                // Each toggle flips its setting and refreshes the labels, so resolveLabel reports
                // the new value.
                Settings.setSoundOn(!Settings.isSoundOn());
                if (Settings.isSoundOn()) {
                    SoundManager.playSound(184549951, false);
                } else {
                    SoundManager.stopAll();
                }
                MenuScreen.refreshLabels();
            } else if (pendingCommand == 1004) {
                Settings.setVibrationOn(!Settings.isVibrationOn());
                if (Settings.isVibrationOn()) {
                    SoundManager.vibrate();
                }
                MenuScreen.refreshLabels();
            } else if (pendingCommand == 1007) {
                pendingState = 11;
                cleanupState();
                Settings.setSoundOn(true);
            } else if (pendingCommand == 1008) {
                pendingState = 11;
                cleanupState();
                Settings.setSoundOn(false);
            } else if (pendingCommand == 1005) {
                AppFlow.applyState(9);
            } else if (pendingCommand == 1006) {
                AppFlow.applyState(10);
            } else if (pendingCommand == 1002) {
                AppFlow.applyState(6);
            } else if (pendingCommand == 1009) {
                GameApp.exitUrl = GameApp.wapType.equals("1") ? GameApp.upsellUrl : null;
                AppFlow.applyState(11);
            } else if (pendingCommand == 1014) {
                GameApp.exitUrl = DemoSettings.demoUrl;
                AppFlow.applyState(11);
            } else if (pendingCommand == 1010) {
                if (AppFlow.state == 104) {
                    AppFlow.applyState(106);
                }
            } else if (pendingCommand == 1012) {
                handleMenuRequest();
            } else if (pendingCommand == 1016) {
                if (GameApp.flags[2]) {
                    // With flags[2] set, the -7 info prompt is shown if there is no play limit,
                    // plays remain, or demoActive holds; otherwise -6 is shown.
                    if (DemoSettings.playLimit == 0 || DemoSettings.remainingPlays > 0 || DemoSettings.demoActive) {
                        pendingState = -7;
                    } else {
                        pendingState = -6;
                    }
                } else {
                    handleMenuRequest();
                }
            } else if (pendingCommand == 1011) {
                Storage.deleteData(1);
                pendingState = -2;
                cleanupState();
            } else if (pendingCommand == 1013) {
                // Stores 14 as the saved progress that readStoredState then returns.
                Storage.writeData(1, new byte[]{(byte) 14});
            } else if (pendingCommand == 1019) {
                Dispatcher.setHintsOn(!Dispatcher.isHintsOn());
                MenuScreen.refreshLabels();
            } else if (pendingCommand == 1020) {
                Dispatcher.setAimAssistOn(!Dispatcher.isAimAssistOn());
                MenuScreen.refreshLabels();
            } else if (pendingCommand == 1021) {
                Dispatcher.setHudOn(!Dispatcher.isHudOn());
                MenuScreen.refreshLabels();
            } else if (pendingCommand >= 3000) {
                Strings.openEntry(Strings.entries[pendingCommand - 3000]);
            } else if (pendingCommand >= 2000) {
                StateController.level = pendingCommand - 2000;
                AppFlow.applyState(7);
            }
            
            pendingCommand = 1000;
        }
    }

    /**
     * Returns the current label text, or null for commands without a toggle label, and queues cmd
     * for the next update.
     */
    public static String labelFor(int cmd) {
        pendingCommand = cmd;
        return resolveLabel(cmd);
    }

    public static String resolveLabel(int cmd) {
        int stringId;
        
        if (cmd == 1003) {
            stringId = Settings.isSoundOn() ? 570360109 : 570360110;
        } else if (cmd == 1004) {
            stringId = Settings.isVibrationOn() ? 570360111 : 570360112;
        } else if (cmd == 1019) {
            stringId = Dispatcher.isHintsOn() ? 570360098 : 570360099;
        } else if (cmd == 1020) {
            stringId = Dispatcher.isAimAssistOn() ? 570360100 : 570360101;
        } else if (cmd == 1021) {
            stringId = Dispatcher.isHudOn() ? 570360102 : 570360103;
        } else {
            return null;
        }
        return Strings.get(stringId);
    }

    private static void handleMenuRequest() {
        // With no saved progress (-1) play starts at level 0; otherwise state 9 is shown.
        if (StateController.readStoredState() == -1) {
            StateController.level = 0;
            AppFlow.applyState(7);
        } else {
            pendingState = 9;
            cleanupState();
        }
    }

    /**
     * Only menus and dialogs can hold back a pending state; the splash and story screens never do.
     */
    public static boolean isBusy() {
        if (mode == 3) {
            return false;
        } else if (mode == 1) {
            return MenuScreen.hasPendingItems();
        } else if (mode == 0) {
            return DialogScreen.isBusy();
        } else if (mode == 4) {
            return false;
        }
        return false;
    }

    private static void cleanupState() {
        if (mode != 3) {
            if (mode == 1) {
                MenuScreen.slideOut();
            } else if (mode == 0) {
                DialogScreen.close();
            } else if (mode == 4) {
                // Leaving a story whose target is -2 marks the animation as skipped, and clearing
                // the image stops render from drawing it.
                if (StoryScreen.data[2] == -2) {
                    Animation.skipped = true;
                }
                Animation.active = false;
                StoryScreen.image = null;
                Animation.finish();
            }
        }
    }

    public static void render() {
        if (started == 0 || inMenu) {
            Painter.setColor(0);
            Painter.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        } else {
            background.draw(GameApp.canvas.getWidth() >> 1, 
                       GameApp.canvas.getHeight() >> 1);
        }
        
        if (mode == 3) {
            SplashScreen.draw();
        } else if (mode == 1) {
            MenuScreen.draw();
        } else if (mode == 0) {
            DialogScreen.draw();
        } else if (mode == 4) {
            if (StoryScreen.image != null) {
                Painter.setColor(0);
                Painter.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
                int x = (GameApp.screenWidth - StoryScreen.image.width()) / 2;
                int y = (GameApp.screenHeight - StoryScreen.image.height()) / 2;
                StoryScreen.image.draw(x, y, 0);
            }
            Animation.draw();
        }

        // With flags[2] set, state 17 shows a label one line height above the bottom. Alignment 17
        // contains bit 1, so BitmapFont centers it on midX.
        if (GameApp.flags[2] && currentState == 17) {
            int midX = GameApp.canvas.getWidth() >> 1;
            int bottomY = GameApp.canvas.getHeight() - AppFlow.font.getLineHeight();
            String demoText = Strings.get(570360380);
            AppFlow.font.drawStringAt(demoText, midX, bottomY, 17);
        }
    }

    public static void resume() {
        // Nothing happens until AppFlow.screensShown is set; after that, menus lay out again and
        // dialogs refresh.
        if (!AppFlow.screensShown) {
            return;
        }
        
        if (mode == 1) {
            MenuScreen.relayout();
        } else if (mode == 0) {
            DialogScreen.refresh();
        }
    }
}
