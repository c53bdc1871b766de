/*
 * Unit tests of input handling with no game loop: Controls' mapping of key codes to bits, its
 * repeat rules for held keys, and Pointer's one-frame events. Each case is posed by setting
 * Controls' fields by hand, copying pendingKeys into pressedKeys and setting repeatDeadline and
 * holdTicks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputTest {
    @Test
    public void keyCodesBecomeBits() {
        assertEquals(0x1000000, Controls.bitsOf(-6));
        assertEquals(0xA00000, Controls.bitsOf(-7));
        assertEquals(0xC00000, Controls.bitsOf(-11));
        // '5' sets several bits at once, among them -6's bit 0x1000000, plus 0x10 and its digit
        // bit 0x400 << 5; '3' sets only its digit bit.
        assertEquals(0x1000010 | 0x400 << 5, Controls.bitsOf('5'));
        assertEquals(0x100 | 0x400 << 2, Controls.bitsOf('2'));
        assertEquals(0x400 << 3, Controls.bitsOf('3'));
        // With reversed soft keys, -6 gives what -7 gives.
        Controls.setSoftkeyReverse(true);
        assertEquals(0xA00000, Controls.bitsOf(-6));
        Controls.setSoftkeyReverse(false);
        // A keyTranslate pair makes the first code act as the second: -21 reads as -6.
        Controls.keyTranslate = new int[] {-21, -6};
        assertEquals(0x1000000, Controls.bitsOf(-21));
        Controls.keyTranslate = null;
    }

    @Test
    public void directionKeysRepeatWhileHeldOthersDoNot() {
        Controls.clearInput();
        Controls.reset();
        // A deadline still ahead stops even a fresh press from counting as held.
        Controls.repeatDeadline = System.currentTimeMillis() + 200L; // a screen just changed
        Controls.keyPressed(-6);
        Controls.pressedKeys = Controls.pendingKeys;
        assertFalse(Controls.isHeld(0x1000000));

        Controls.repeatDeadline = 0;
        Controls.keyPressed('8');
        Controls.pressedKeys = Controls.pendingKeys;
        assertTrue(Controls.isHeld(0x80));
        // With no fresh press, the direction is reported again only once repeatDeadline has
        // passed; zeroing the deadline stands for that wait.
        Controls.pressedKeys = 0;
        assertFalse(Controls.isHeld(0x80));
        Controls.repeatDeadline = 0;
        assertTrue(Controls.isHeld(0x80));
        // The soft key bit is still down, but it does not repeat.
        Controls.repeatDeadline = 0;
        assertFalse(Controls.isHeld(0x1000000));

        Controls.keyPressed('5');
        Controls.pressedKeys = 0x1000000; // pressed soon after another key
        assertTrue(Controls.isHeld(0x1000000));
        assertTrue(Controls.isPressed(0x1000000));

        Controls.holdTicks = 0; // held over a screen change: no repeat until pressed anew
        Controls.repeatDeadline = 0;
        Controls.pressedKeys = 0;
        assertFalse(Controls.isHeld(0x80));
        // Releasing '8' clears its bit from keys.
        Controls.keyReleased('8');
        assertEquals(0, Controls.keys & 0x80);
    }

    @Test
    public void pointerEventsLastOneFrame() {
        Pointer.reset();
        // The press waits in pending until nextFrame turns it into this frame's pressed.
        Pointer.press(5, 6);
        assertFalse(Pointer.pressed);
        Pointer.nextFrame();
        assertTrue(Pointer.pressed && Pointer.held && Pointer.x == 5);
        Pointer.nextFrame();
        assertFalse(Pointer.pressed);
        assertTrue(Pointer.held);
        Pointer.release(7, 8);
        Pointer.nextFrame();
        assertTrue(Pointer.released && Pointer.tapped);
        assertFalse(Pointer.held);
        Pointer.nextFrame();
        assertFalse(Pointer.tapped);
    }
}
