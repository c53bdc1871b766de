/*
 * Plays the demo build through its screens with JUnit, driving it with key codes and pointer taps
 * and reading private static state of GameFlow and MenuScreen by reflection. Every test starts
 * where the one before it left off, so the name order fixed on the class is also the order of the
 * screens. Most tests end back on the main menu (screen 1), and `choose` relies on that menu's
 * labels being current. The helpers wait until GameFlow is no longer busy and then pause 450 ms
 * before each key, because a key pressed sooner is ignored. Tests that edit flags or dialogs hold
 * the midlet's monitor while they do it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Screens and menus, played in the demo (cod7-demo.jad) by keys and pointer, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
    @BeforeClass
    public static void boot() {
        Harness.start("cod7-demo.jad");
        Harness.waitUntil("the screens", 20000, () -> AppFlow.state == 12);
    }

    /**
     * Reads a static field of any access level; a failed lookup becomes an AssertionError, so the
     * test fails instead of erroring.
     */
    static Object field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int screen() {
        return (Integer) field(GameFlow.class, "currentState");
    }

    static int menu(String name) {
        return (Integer) field(MenuScreen.class, name);
    }

    static String label(int row) {
        return ((String[]) field(MenuScreen.class, "labels"))[row];
    }

    /**
     * Waits for both the screen number and the end of any transition, then for the key repeat
     * time, so the next key is not dropped.
     */
    static void waitScreen(int s) {
        Harness.waitUntil("screen " + s, 8000, () -> screen() == s && !GameFlow.isBusy());
        Harness.sleep(450); // a key pressed before its repeat time is not taken
    }

    /**
     * Each key waits on its own, so `press(-2, -2, -5)` moves down twice and then selects, with a
     * rest before every key.
     */
    static void press(int... keys) {
        for (int k : keys) {
            Harness.waitUntil("a screen at rest", 8000, () -> !GameFlow.isBusy());
            Harness.sleep(450);
            Harness.key(k);
        }
    }

    static void labels(String left, String right) {
        assertEquals(left, Animation.leftLabel);
        assertEquals(right, Animation.rightLabel);
    }

    // the main menu row that reads text, selected by the down key
    static void choose(String text) {
        // If no row has this text, the search runs past the labels and ends in an exception.
        int row = 0;
        while (!label(row).equals(text)) {
            row++;
        }
        // Counts down presses from the current row, wrapping modulo the row count; for example,
        // moving from row 4 to row 1 in 6 rows takes presses at 4, 5 and 0.
        for (int i = menu("selected"); i != row; i = (i + 1) % menu("count")) {
            press(-2);
        }
        press(-5);
    }

    static void tap(int x, int y) {
        Harness.waitUntil("a screen at rest", 8000, () -> !GameFlow.isBusy());
        Harness.tap(x, y);
    }

    // the top of the rows and the height of one, as MenuScreen lays them out
    static int rowsTop() {
        // When the rows outnumber what fits, one and a half image-bank heights are left above them
        // for the up arrow.
        return menu("menuY") + (menu("count") > menu("visibleCount") ? GameFlow.imageBank.height() * 3 / 2 : 0);
    }

    static int rowHeight() {
        return menu("rowHeight") * 5 / 4;
    }

    static void tapRow(int row) {
        // Taps the middle of the row's visible slot. For example, with a rowHeight field of 16 (20
        // px rows), row 1 and no scroll, y is rowsTop + 20 + 10.
        tap(60, rowsTop() + (row - menu("scrollOffset")) * rowHeight() + rowHeight() / 2);
    }

    @Test
    public void a_splashSoundPromptStoryThenMainMenu() {
        waitScreen(16);
        // The sound prompt; the left soft key (-6) answers yes and turns sound on.
        labels("Yes", "No");
        press(-6);
        Harness.waitUntil("the story", 5000, () -> screen() == 11);
        assertTrue(Settings.isSoundOn());
        // The story stays on screen for at least 2 s before the main menu follows.
        Harness.sleep(2000);
        assertEquals(11, screen());
        waitScreen(1);
        labels("Select", "Exit");
    }

    @Test
    public void b_mainMenuShowsWhatTheFlagsAllow() {
        // The demo's main menu offers buying the full game in row 4; with flags[0] set and
        // flags[2] cleared, that row reads "More games" instead.
        assertEquals(6, menu("count"));
        assertEquals("Get the full game!", label(4));
        synchronized (GameApp.midlet) {
            GameApp.flags[0] = true;
            GameApp.flags[2] = false;
            MenuScreen.load(ScreenTable.get(1));
            assertEquals(6, menu("count"));
            assertEquals("More games", label(4));
            GameApp.flags[0] = false;
            GameApp.flags[2] = true;
            // With noVibration set, the options menu shrinks to 4 rows, so hints move up to row 1.
            GameApp.noVibration = true;
            MenuScreen.load(ScreenTable.get(3));
            assertEquals(4, menu("count"));
            assertEquals("Hints: on", label(1));
            GameApp.noVibration = false;
            MenuScreen.load(ScreenTable.get(1));
        }
    }

    @Test
    public void c_optionsToggleInPlaceAndGoBack() {
        choose("Options");
        assertEquals(1, screen()); // the main menu leaves first
        waitScreen(3);
        labels("Select", "Back");
        assertEquals("Sound: on", label(0));
        // Selecting sound turns it off and the left soft key turns it back on; either way the
        // label changes in place.
        press(-5);
        Harness.waitUntil("sound off", 2000, () -> label(0).equals("Sound: off"));
        assertFalse(Settings.isSoundOn());
        press(-6);
        Harness.waitUntil("sound on", 2000, () -> label(0).equals("Sound: on"));
        assertEquals("Hints: on", label(2));
        // Down twice reaches hints, which are toggled off and then, by the second select, on again
        // before -7 goes back.
        press(-2, -2, -5);
        Harness.waitUntil("hints off", 2000, () -> label(2).equals("Hints: off"));
        press(-5);
        press(-7);
        waitScreen(1);
    }

    @Test
    public void d_levelSelectListsReachedLevels() {
        // Record 1 holding 2 yields four missions, then "Reset progress", then an unlock-all row,
        // which makes 6 rows.
        Storage.writeData(1, new byte[] {2});
        DemoSettings.remainingPlays = 3;
        choose("Play");
        waitScreen(-7);
        labels("OK", "Menu");
        press(-6);
        waitScreen(9);
        assertEquals(6, menu("count"));
        assertEquals("Mission 4", label(3));
        assertEquals("Reset progress", label(4));
        press(-1, -5); // up from the first row: the last, unlock all
        // After unlocking, the stored state reads 14, and the next test finds 17 rows.
        Harness.waitUntil("unlocked", 2000, () -> StateController.readStoredState() == 14);
        press(-7);
        waitScreen(1);
    }

    @Test
    public void e_longMenuScrollsByKeysAndArrows() {
        choose("Play");
        waitScreen(-7);
        press(-6);
        waitScreen(9);
        int count = menu("count");
        int visible = menu("visibleCount");
        assertEquals(17, count);
        assertTrue(visible < count);
        // Up from row 0 wraps to the last row and scrolls so that it ends the visible window; down
        // from the last row wraps back to the top.
        press(-1);
        assertEquals(count - 1, menu("selected"));
        assertEquals(count - visible, menu("scrollOffset"));
        press(-2);
        assertEquals(0, menu("selected"));
        assertEquals(0, menu("scrollOffset"));
        // Down keeps the window still until the selection passes its last row, then scrolls by
        // one.
        for (int i = 1; i < visible; i++) {
            press(-2);
        }
        assertEquals(0, menu("scrollOffset"));
        press(-2);
        assertEquals(1, menu("scrollOffset"));
        // Two pixels above the rows hits the up arrow, which moves the selection back one row
        // (from visible to visible - 1) without scrolling.
        tap(88, rowsTop() - 2); // the up arrow
        assertEquals(visible - 1, menu("selected"));
        assertEquals(1, menu("scrollOffset"));
        tap(88, rowsTop() + visible * rowHeight() + 2); // the down arrow
        assertEquals(visible, menu("selected"));
        // Row 15 is "Reset progress"; -7 leaves its yes / no dialog, and the next select opens it
        // again so that yes can clear the stored state to -1.
        while (menu("selected") != 15) {
            press(-1);
        }
        press(-5); // reset progress: a yes / no dialog
        waitScreen(8);
        labels("Yes", "No");
        press(-7);
        waitScreen(9);
        press(-1, -1, -5);
        waitScreen(8);
        press(-6);
        waitScreen(1);
        assertEquals(-1, StateController.readStoredState());
    }

    @Test
    public void f_helpAndAboutHaveABackKey() {
        choose("Help");
        waitScreen(5);
        // Help has no left label, so only -7 leads back.
        labels("", "Back");
        press(-7);
        waitScreen(1);
        choose("About");
        waitScreen(17);
        labels("Website", "Back");
        press(-7);
        waitScreen(1);
    }

    @Test
    public void g_demoPromptsBranchOnPlaysLeft() {
        // Screen -5 is the buy prompt; with no plays left, Play shows -6 instead of the -7 it
        // showed before.
        choose("Get the full game!");
        waitScreen(-5);
        labels("OK", "Menu");
        press(-7);
        waitScreen(1);
        DemoSettings.remainingPlays = 0;
        choose("Play");
        waitScreen(-6);
        labels("OK", "Menu");
        press(-7);
        waitScreen(1);
        // With demoActive set, Play shows -7 even when no plays remain.
        DemoSettings.demoActive = true; // a play already spent goes on
        choose("Play");
        waitScreen(-7);
        press(-7);
        waitScreen(1);
        DemoSettings.demoActive = false;
        DemoSettings.remainingPlays = 3;
    }

    @Test
    public void h_pointerOnRowsAndSoftKeys() {
        int row = 1;
        assertEquals("Options", label(row));
        // The first tap only selects the row; a second tap on the selected row opens it.
        tapRow(row);
        assertEquals(row, menu("selected"));
        tapRow(row);
        waitScreen(3);
        // A tap in the bottom-right corner acts as the right soft key and goes back.
        tap(GameApp.screenWidth - 4, GameApp.screenHeight - 4);
        waitScreen(1);
        choose("Help");
        waitScreen(5);
        tap(GameApp.screenWidth - 4, GameApp.screenHeight - 4);
        waitScreen(1);
    }

    @Test
    public void i_longTextIsPagedAndKeepsItsPlace() {
        synchronized (GameApp.midlet) {
            int h = AppFlow.font.getLineHeight();
            // Rect 6 is made two text lines tall, so the twelve words need several pages.
            Layers.setRect(6, 0, 0, 80, 2 * h);
            Dialog.show("one two three four five six seven eight nine ten eleven twelve", 6, true, false, false);
            assertTrue(Dialog.pending > 0);
            assertFalse(Dialog.promptShown);
            int pages = 1;
            while (!Dialog.finished) {
                // Each page takes two presses of this key bit: the first shows the prompt, the
                // second turns the page; a turn that leaves text pending counts as a page.
                Controls.pressedKeys = 0x1000000;
                Dialog.update(20);
                assertTrue(Dialog.promptShown);
                Controls.pressedKeys = 0x1000000;
                Dialog.update(20);
                pages += Dialog.pending > 0 ? 1 : 0;
                assertTrue(pages < 9);
            }
            assertTrue(pages > 2);
            int[] m = new int[10];
            Dialog.show("one two three four five six seven eight nine ten eleven twelve", 6, true, false, false);
            Controls.pressedKeys = 0x1000000;
            Dialog.update(20);
            Dialog.update(20);
            // Metrics are saved after one page turn and given back after another text has been
            // shown; the dialog resumes on page 1 with the same pending count.
            Dialog.saveMetrics(m);
            Dialog.show("other", 6, false, true, false);
            Dialog.showWithMetrics("one two three four five six seven eight nine ten eleven twelve", 6, m);
            assertEquals(1, m[0]);
            assertEquals(1, field(Dialog.class, "page"));
            assertTrue(Dialog.pending > 0 && Dialog.pending == m[1]);
            Controls.pressedKeys = 0;
        }
    }

    @Test
    public void j_tweenChainGoesOnFromWhereItIs() {
        // The asserts trace a chain: a stays at 0 through 40 ms, reaches 50 at 100 ms and 100 at
        // 150 ms. b, in turn, starts from 100 rather than its own -500, so 100 ms into its 200 ms
        // it is at 70 (100 + (40 - 100) / 2), and after 200 ms it is at 40 and done.
        Tween a = new Tween();
        Tween b = new Tween();
        a.set(0, 100, 100, 50);
        b.set(-500, 40, 200, 0);
        a.next = b;
        a.step(40);
        assertEquals(0, a.get());
        a.step(60);
        assertEquals(50, a.get());
        a.step(50);
        assertFalse(a.isDone());
        assertEquals(100, a.get());
        a.step(100);
        assertEquals(70, a.get());
        a.step(100);
        assertTrue(a.isDone());
        assertEquals(40, a.get());
    }

    @Test
    public void k_pauseMenuAndItsOptionsInGame() {
        DemoSettings.remainingPlays = 3;
        choose("Play");
        waitScreen(-7);
        press(-6);
        // State 102 with an active scene transition is the briefing; key '5' is pressed until the
        // transition ends.
        Harness.waitUntil("the briefing", 20000, () -> AppFlow.state == 102 && SceneTransition.isActive());
        Harness.waitUntil("the briefing read", 10000, () -> {
            Harness.key('5');
            return !SceneTransition.isActive();
        });
        Harness.sleep(450);
        // In game, -7 opens the pause menu, whose right label reads "Resume".
        Harness.key(-7);
        waitScreen(2);
        labels("Select", "Resume");
        assertEquals(5, menu("count"));
        choose("Options");
        waitScreen(4);
        press(-7);
        waitScreen(2);
        choose("Resume");
        Harness.waitUntil("the game again", 5000, () -> AppFlow.state == 102);
        assertEquals("Menu", Animation.rightLabel);
        Harness.sleep(450);
        Harness.key(-7);
        waitScreen(2);
        choose("Main menu");
        waitScreen(1);
        // Starting a play set demoActive, so it is cleared here to keep later tests on the usual
        // demo branches.
        DemoSettings.demoActive = false;
    }

    @Test
    public void z_exitInTheDemoAsksToBuyFirst() {
        // In the demo, Exit shows the buy prompt first, with Exit on its right key.
        choose("Exit");
        waitScreen(-5);
        labels("OK", "Exit");
    }
}
