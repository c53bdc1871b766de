/**
 * Handles AppFlow's in-game states numbered 100 to 110. applyState runs a state's entry actions,
 * and updateState returns the next state each frame, or 0 when it picks none. paint draws only
 * states 102 and 110. The loading states 101 and 110 set busy before starting a worker thread and
 * wait until it is false. Saved progress is the first byte of Storage record 1.
 */
public final class StateController {
    public static boolean busy = false;
    public static boolean cancelRequested;
    /**
     * Current level index; 14 is treated as the last level.
     */
    public static int level;
    /**
     * Set when loading ends so that the first frame of state 102 dispatches the repeating event
     * once.
     */
    private static boolean startMusic = false;

    public static void restartGame() {
        GameController.resetState(true);
    }

    public static void applyState(int cmd) {
        StateController.cancelRequested = false;
        
        switch (cmd) {
            case 100:
                Strings.get(570360158).toCharArray();
                Strings.get(570360160).toCharArray();
                Strings.get(570360159).toCharArray();
                break;
                
            case 101:
                SoundManager.stopAll();
                StateController.busy = true;
                Loading.start();
                GameApp.startThread(6);
                break;
                
            case 102:
                break;
                
            case 103:
                AppFlow.setScreen(12);
                break;
                
            case 104:
                // Progress is saved only when flags[2] is clear and the level beats the stored
                // value. With no record, readStoredState gives -1, so level 0 is saved too.
                if (!GameApp.flags[2] && level > readStoredState()) {
                    Storage.writeData(1, new byte[]{(byte) level});
                }
                
                if (level == 14) {
                    AppFlow.setScreen(15);
                } else {
                    AppFlow.setScreen(13);
                    
                    // Example: with a game limit of 3, finishing level 2 gives 3 >= 3, and the -8
                    // prompt replaces screen 13.
                    if (GameApp.flags[2] && level + 1 >= DemoSettings.gameLimit && DemoSettings.gameLimit != 0) {
                        AppFlow.setScreen(-8);
                    }
                }
                break;
                
            case 105:
                GameController.resetState(false);
                break;
                
            case 106:
                GameController.resetState(true);
                break;
                
            case 107:
                break;
                
            case 110:
                StateController.busy = true;
                Loading.start();
                GameApp.startThread(8);
                break;
        }
    }

    /**
     * Returns -1 when record 1 is missing, else its first byte as a signed value.
     */
    public static int readStoredState() {
        byte[] data = Storage.readData(1);
        if (data == null) {
            return -1;
        }
        return data[0];
    }

    public static int updateState(int delta) {
        int currentState = 0;
        
        switch (AppFlow.state) {
            case 100:
                AppFlow.screensShown = false;
                currentState = 101;
                break;
                
            case 101:
                if (!StateController.busy) {
                    currentState = 102;
                    startMusic = true;
                }
                break;
                
            case 102:
                boolean shouldQuit = Controls.isPressed(2097152);
                boolean cornerTapped;
                
                if (startMusic) {
                    // Dispatching 184549912 as repeating makes EventDispatcher remember it, so
                    // state 110 can replay it with repeatEvent once its loading ends.
                    EventDispatcher.dispatchEvent(184549912, true);
                    startMusic = false;
                }
                
                // A tap in the bottom soft key corner also quits
                if (Pointer.tapped) {
                    int tx = Pointer.x;
                    int ty = Pointer.y;
                    // The corner is 30 pixels square, at the bottom right or at the bottom left
                    // when the soft keys are swapped.
                    cornerTapped = ty > GameApp.screenHeight - 30 && 
                                 (tx > GameApp.screenWidth - 30 && !Controls.swapSoftKeys ||
                                  tx < 30 && Controls.swapSoftKeys);
                    if (cornerTapped) {
                        shouldQuit = true;
                    }
                }
                
                // Without an active scene transition, either the quit input or a cancel request
                // leads to state 8; during a transition only a cancel request does.
                if ((!SceneTransition.isActive() && (shouldQuit || StateController.cancelRequested)) ||
                    (SceneTransition.isActive() && StateController.cancelRequested)) {
                    currentState = 8;
                    StateController.cancelRequested = false;
                    GameController.flushHeld();
                } else {
                    currentState = GameController.advance(delta);
                }
                break;
                
            case 105:
                currentState = 100;
                break;
                
            case 106:
                // The next level follows unless flags[2] hits the game limit (state 15) or level
                // 14 is finished (state 107, which resets and moves to 6).
                if (GameApp.flags[2] && StateController.level + 1 >= DemoSettings.gameLimit && DemoSettings.gameLimit != 0) {
                    currentState = 15;
                } else if (StateController.level < 14) {
                    StateController.level++;
                    currentState = 100;
                } else {
                    currentState = 107;
                }
                break;
                
            case 107:
                GameController.resetState(true);
                currentState = 6;
                break;
                
            case 110:
                if (!StateController.busy) {
                    EventDispatcher.repeatEvent();
                    currentState = 102;
                }
                break;
        }
        
        return currentState;
    }

    public static void paint() {
        switch (AppFlow.state) {
            case 108:
            case 109:
                break;
                
            case 101:
                break;
                
            case 102:
                GameController.render();
                break;
                
            case 110:
                Loading.draw();
                break;
        }
    }
}
