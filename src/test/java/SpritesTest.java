/*
 * Boots the full build, walks it to the main menu and checks how MapLoader loads, shares and
 * unloads sprite sets and their images, how the menu lays out and draws, and how an animation's
 * frames advance. Sprite.put queues a set with MapLoader, and the first isFinished call flushes
 * that queue, so it returns false once and true afterwards. Each test boots the app again through
 * mainMenu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpritesTest {
    // boots to the main menu: language and sound prompt answered with the left soft key, the rest waited for
    private static void mainMenu() throws Exception {
        // For up to 30 s, until GameFlow starts, the left soft key answers the language menu
        // (state 3) and the sound prompt (screen 16) whenever one is at rest.
        Harness.start("cod7.jad");
        Field screen = GameFlow.class.getDeclaredField("currentState");
        screen.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        while (GameFlow.started == 0 && System.currentTimeMillis() < end) {
            Harness.sleep(500);
            if (AppFlow.state == 3 || AppFlow.state == 12 && screen.getInt(null) == 16 && !GameFlow.isBusy()) {
                Harness.key(-6);
            }
        }
        Harness.waitUntil("the main menu", 5000, () -> screen.getInt(null) == 1 && !GameFlow.isBusy());
    }

    private static Sprite loaded(int set, int animation) {
        // put(set, 0) queues the set and put(animation) selects the animation; the empty loop
        // keeps calling isFinished, which flushes the queue, until the set is loaded.
        Sprite p = new Sprite((byte) 0);
        p.put(set, 0);
        p.put(animation);
        while (!p.isFinished()) {
        }
        return p;
    }

    private static int menuField(String name) throws Exception {
        Field f = MenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    private static int count(int[] px, int rgb) {
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off, so only the RGB part has to match.
            if ((px[i] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startReadsTablesAndLoadsTheMenuSet() throws Exception {
        Harness.start("cod7.jad");
        Harness.waitUntil("the language menu", 20000, () -> AppFlow.state == 3 || GameFlow.started == 1);
        assertNotNull("tables read to the end", MapLoader.tileLoaded);
        assertTrue("set 7 flushed by loadMenu", MapLoader.tileLoaded[7][0]);
        mainMenu();
        assertEquals(140, menuField("maxWidth"));
        assertEquals(18, menuField("rowHeight"));
    }

    @Test
    public void mainMenuDrawsBackdropAndRows() throws Exception {
        mainMenu();
        Harness.sleep(1500);
        // the host's headless screen keeps no pixels: the frame is painted into an image, the loop paused
        GameApp.paused = true;
        Harness.sleep(200);
        Image shot = Image.createImage(176, 220);
        Painter.g = shot.getGraphics();
        AppFlow.paint();
        GameApp.paused = false;
        int[] px = new int[176 * 220];
        shot.getRGB(px, 0, 176, 0, 0, 176, 220);
        // Painted straight into a 176 x 220 image; each check counts pixels of one fill colour:
        // backdrop, selected row and unselected rows.
        assertTrue("backdrop", count(px, 0x1C2A3A) > 2000);
        assertTrue("selected row", count(px, 0x6A7A2A) > 500);
        assertTrue("other rows", count(px, 0x2E3E52) > 1000);
    }

    @Test
    public void skinLoadsOnceWithOnlyItsImages() throws Exception {
        mainMenu();
        Sprite p = new Sprite((byte) 0);
        p.put(1, 0);
        assertTrue(MapLoader.isQueued());
        assertFalse("not loaded yet: it flushes the queue", p.isFinished());
        assertTrue(p.isFinished());
        assertNotNull(MapLoader.getTileState(5, false).data);
        // Set 1 uses image 5 but not image 3.
        assertNull("the portrait is not set 1's", MapLoader.getTileState(3, false));
        p.put(1, 0);
        assertFalse("a loaded skin is not queued again", MapLoader.isQueued());
    }

    @Test
    public void unloadDropsImagesNoSkinUses() throws Exception {
        mainMenu();
        loaded(0, 0);
        loaded(1, 0);
        loaded(8, 0);
        // Image 5 is shared by sets 0 and 1, so unloading set 1 keeps it; images 3 and 4 are
        // dropped with set 8, and image 0 outlasts them all.
        MapLoader.unloadTile(1, 0);
        assertNull(MapLoader.tileLoaded[1]);
        assertNotNull("set 0 still uses it", MapLoader.getTileState(5, false).data);
        MapLoader.unloadTile(8, 0);
        assertNull(MapLoader.getTileState(3, false));
        assertNull(MapLoader.getTileState(4, false));
        MapLoader.unloadTile(0, 0);
        assertNull(MapLoader.getTileState(5, false));
        assertNotNull("the menus keep theirs", MapLoader.getTileState(0, false).data);
    }

    @Test
    public void animationFrameTimingAndBounds() throws Exception {
        mainMenu();
        Sprite p = loaded(0, 7);
        int[] m = p.metrics;
        p.measure();
        // The bounds run from -8 to 8 across and -24 to 0 down, 16 wide and 24 high; the first
        // frame lasts 200 ms, the second moves the top to -26, and after 100 ms more the animation
        // loops back.
        assertArrayEquals(new int[] {-8, -24, 8, 0, 16, 24}, m);
        p.update(199);
        p.measure();
        assertEquals(-24, m[1]);
        p.update(1);
        p.measure();
        assertEquals("second frame after 200 ms", -26, m[1]);
        p.update(100);
        p.measure();
        assertEquals("loops after 300 ms", -24, m[1]);
    }
}
