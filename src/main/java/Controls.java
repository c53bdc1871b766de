import javax.microedition.lcdui.Canvas;

/* The keys as bits: 0x10 fire, 0x20 right, 0x40 left, 0x80 down, 0x100 up, 0x200 game A, 0x400 << n digit n,
 * 0x100000 game B, 0x200000 pause, 0x400000 back key, 0x800000 right soft key (back), 0x1000000 left soft key (select). */
public final class Controls {
    public static int focus = -1;        // id of the object that takes the input, -1 none
    public static int keys;              // held now
    public static int pendingKeys;       // pressed since the last frame
    public static int pressedKeys;       // pressed in this frame
    public static int holdTicks;         // repeats given for the key held now; 0: it must be pressed anew
    public static long repeatDeadline;   // no held key answers before this time
    public static int leftKeyCode = -6;
    public static int rightKeyCode = -7;
    public static int backKeyCode = -11;
    public static int leftKeyOffset;
    public static int rightKeyOffset;
    public static boolean swapSoftKeys;
    public static int[] keyTranslate;    // pairs: key code, the code it stands for

    public static void setSoftkeyReverse(boolean reverse) {
        swapSoftKeys = reverse;
    }

    public static void keyPressed(int keyCode) {
        int bits = bitsOf(keyCode);
        keys |= bits;
        pendingKeys |= bits;
    }

    public static void keyReleased(int keyCode) {
        keys &= ~bitsOf(keyCode);
    }

    public static int bitsOf(int keyCode) {
        // Translation runs first, so a translated code still gets the soft key and digit bits.
        // Only the first matching pair applies.
        for (int i = 0; keyTranslate != null && i < keyTranslate.length; i += 2) {
            if (keyTranslate[i] == keyCode) {
                keyCode = keyTranslate[i + 1];
                break;
            }
        }
        if (keyCode == leftKeyCode) {
            // Select is 0x1000000. 0xA00000 is the right soft key with pause. Swapping exchanges
            // the two.
            return swapSoftKeys ? 0xA00000 : 0x1000000;
        }
        if (keyCode == rightKeyCode) {
            return swapSoftKeys ? 0x1000000 : 0xA00000;
        }
        if (keyCode == backKeyCode) {
            // 0xC00000 is the back key bit with the right soft key bit.
            return 0xC00000;
        }
        switch (keyCode) {
        case '2':
            return 0x100 | 0x400 << 2;
        case '4':
            return 0x40 | 0x400 << 4;
        case '5':
            // 5 counts as fire and select, like Canvas.FIRE, and also as digit 5.
            return 0x1000010 | 0x400 << 5;
        case '6':
            return 0x20 | 0x400 << 6;
        case '8':
            return 0x80 | 0x400 << 8;
        case '*':
            return 0x100000;
        case '#':
            return 0x200;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            return 0x400 << keyCode - '0';
        }
        int action = 0;
        try {
            // Codes that getGameAction rejects give no bits.
            action = GameApp.canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
        case Canvas.UP:
            return 0x100;
        case Canvas.DOWN:
            return 0x80;
        case Canvas.LEFT:
            return 0x40;
        case Canvas.RIGHT:
            return 0x20;
        case Canvas.FIRE:
            return 0x1000010;
        case Canvas.GAME_A:
            return 0x200;
        case Canvas.GAME_B:
            return 0x100000;
        }
        return 0;
    }

    public static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    // true when the key is pressed in this frame, then, for the direction keys, again and again while it is held
    // (after a screen change, holdTicks is 0 and repeatDeadline holds back fresh presses too)
    public static boolean isHeld(int mask) {
        long now = System.currentTimeMillis();
        // A fresh press answers at once, except just after a screen change, when holdTicks is 0
        // and the deadline still holds. It starts a 400 ms wait before the first repeat.
        if ((pressedKeys & mask) != 0 && (holdTicks > 0 || now >= repeatDeadline)) {
            holdTicks = 1;
            repeatDeadline = now + 400L;
            return true;
        }
        // 0x1E0 covers right, left, down and up. Only these repeat, every 120 ms while held.
        if ((keys & mask & 0x1E0) != 0 && holdTicks > 0 && now >= repeatDeadline) {
            holdTicks++;
            repeatDeadline = now + 120L;
            return true;
        }
        return false;
    }

    public static void clearInput() {
        // This also forgets held keys, so nothing repeats until a key is pressed again. reset
        // keeps keys.
        keys = 0;
        pendingKeys = 0;
        pressedKeys = 0;
    }

    public static void reset() {
        pendingKeys = 0;
        pressedKeys = 0;
        holdTicks = 0;
    }
}
