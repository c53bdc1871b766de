/*
 * Boots the full build, waits past the loading states to the language menu (state 3), then draws
 * one frame through GameApp.canvas.paint into an offscreen image, since the host's screen keeps no
 * pixels. The bottom-left 30 x 20 corner of that frame must hold both white text and black
 * background for the OK button.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    // from the loading dots to the language menu, drawn through GameCanvas.paint as the host draws a frame
    @Test
    public void startsLoadsAndDrawsTheLanguageMenu() {
        Harness.start("cod7.jad");
        Harness.waitUntil("the loading dots", 5000, () -> AppFlow.state == 2 || AppFlow.state == 4 || AppFlow.state == 3);
        Harness.waitUntil("the language menu", 20000, () -> AppFlow.state == 3);
        Image frame = Image.createImage(GameApp.screenWidth, GameApp.screenHeight);
        // Both flags are set before paint is called directly.
        GameApp.needsInit = true;
        GameApp.needsRepaint = true;
        GameApp.canvas.paint(frame.getGraphics());
        int[] okButton = new int[30 * 20];
        frame.getRGB(okButton, 0, 30, 0, GameApp.screenHeight - 20, 30, 20);
        boolean text = false;
        boolean background = false;
        for (int i = 0; i < okButton.length; i++) {
            // Alpha is masked off; white is taken as the button text and black as the menu
            // background.
            text |= (okButton[i] & 0xFFFFFF) == 0xFFFFFF;
            background |= (okButton[i] & 0xFFFFFF) == 0;
        }
        assertTrue("the OK button is drawn on the menu's background", text && background);
    }
}
