/*
 * Integration tests that boot the game once for the class, confirm the language menu, and play
 * levels through the canvas as a player would. The helpers start a level by switching AppFlow to
 * state 6, setting the level and entering state 7 under the MIDlet's monitor, then press '5'
 * through the briefing and messages until play state 102 runs. Tests read game fields directly,
 * and move objects or change the demo flags while holding the same monitor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/* The level: levels played through the running game by keys and pointer, and its rules. */
public class LevelTest {
    @BeforeClass
    public static void boot() {
        Harness.start("cod7.jad");
        Harness.waitUntil("the language menu", 20000, () -> AppFlow.state == 3);
        // The pause gives the language menu time to take input; -5 there leads on to state 12.
        Harness.sleep(300);
        Harness.key(-5);
        Harness.waitUntil("the menus", 10000, () -> AppFlow.state == 12);
    }

    // from the main menu (as Play does) into level n, past its briefing and messages
    static void play(int n) {
        start(n);
        pastBriefing();
    }

    static void start(int n) {
        // 6 then 7 in one locked step, so the level set between them is the one state 7 starts.
        synchronized (GameApp.midlet) {
            AppFlow.applyState(6);
            StateController.level = n;
            AppFlow.applyState(7);
        }
    }

    static void pastBriefing() {
        readBriefing();
        Harness.waitUntil("the messages", 5000, () -> Messages.visible);
        // One '5' press per poll until Messages' private finished flag, read by reflection, is
        // true.
        Harness.waitUntil("the messages read", 10000, () -> {
            Harness.key('5');
            return (Boolean) ScreensTest.field(Messages.class, "finished");
        });
        // Done only when the messages are hidden and play state 102 is back.
        Harness.waitUntil("the messages gone", 2000, () -> !Messages.visible && AppFlow.state == 102);
    }

    static void readBriefing() {
        // The briefing shows as a scene transition in state 102; pressing '5' until the transition
        // ends dismisses it.
        Harness.waitUntil("the briefing", 10000, () -> AppFlow.state == 102 && SceneTransition.isActive());
        Harness.waitUntil("the briefing read", 10000, () -> {
            Harness.key('5');
            return !SceneTransition.isActive();
        });
    }

    /**
     * The first object of that kind in object order, or null.
     */
    static GameObject find(int kind) {
        for (int i = 0; i < GameObject.count; i++) {
            if (GameObject.get(i).kind == kind) {
                return GameObject.get(i);
            }
        }
        return null;
    }

    /**
     * Unlike Harness.key the key stays down ms, so a held key acts over many frames.
     */
    static void hold(int key, long ms) {
        GameApp.canvas.keyPressed(key);
        Harness.sleep(ms);
        GameApp.canvas.keyReleased(key);
        Harness.sleep(100);
    }

    /**
     * Repeats the key each poll, for up to 10 s, until done holds.
     */
    static void press(int code, String what, Harness.Check done) {
        Harness.waitUntil(what, 10000, () -> {
            Harness.key(code);
            return done.ok();
        });
    }

    static void pause() {
        press(-7, "the pause menu", () -> AppFlow.state == 8);
        // Waits until the menu has no rows still pending before the next keys are sent.
        Harness.waitUntil("its rows in", 3000, () -> !MenuScreen.hasPendingItems());
    }

    static void touch(GameObject o, int dx, int dy, long ms) {
        // Positions are fixed point with 10 fraction bits: >> 10 gives pixels and subtracting the
        // camera gives screen; e.g. x = 100 << 10 with Camera.x = 40 gives 60.
        int x = (o.x >> 10) - Camera.x + dx;
        int y = (o.y >> 10) - Camera.y + dy;
        GameApp.canvas.pointerPressed(x, y);
        Harness.sleep(ms);
        GameApp.canvas.pointerReleased(x, y);
        Harness.sleep(100);
    }

    @Test
    public void levelWonByKeysThenNext() {
        play(0);
        // Level 1 starts focused on the soldier (kind 23) with two targets, and two '5' presses
        // are expected to down both.
        assertEquals(23, GameObject.get(Controls.focus).kind);
        assertEquals(2, Stats.targets);
        Harness.key('5');
        Harness.key('5');
        Harness.waitUntil("mission complete", 5000, () -> AppFlow.state == 104);
        // A win stores progress, so the stored state is no longer negative.
        assertTrue(StateController.readStoredState() >= 0);
        // -6 on the result screen goes to the next level, index 1, with its own two targets.
        press(-6, "level 2", () -> StateController.level == 1);
        pastBriefing();
        assertEquals(2, Stats.targets);
    }

    @Test
    public void levelLostByKeysThenRetry() {
        play(0);
        // Holding -4 for 1.5 s ends in mission failed (103); -6 then retries the same level with a
        // fresh target count.
        hold(-4, 1500);
        Harness.waitUntil("mission failed", 5000, () -> AppFlow.state == 103);
        press(-6, "retry", () -> AppFlow.state != 103);
        pastBriefing();
        assertEquals(0, StateController.level);
        assertEquals(2, Stats.targets);
    }

    // tap on the soldier, then the top-left button
    @Test
    public void levelWonByPointer() {
        play(0);
        // A 60 ms tap 5 px inside the soldier's origin downs one of the two targets.
        touch(find(23), 5, 5, 60);
        Harness.waitUntil("a target down", 2000, () -> Stats.targets == 1);
        GameApp.canvas.pointerPressed(120, 20);
        GameApp.canvas.pointerReleased(120, 20);
        Harness.waitUntil("mission complete", 5000, () -> AppFlow.state == 104);
    }

    // held away from the soldier, the pointer moves him in its direction (Angle's sectors); fire reaches 48 px
    @Test
    public void pointerDirectionsMoveTheSoldier() {
        play(2);
        GameObject s = find(23);
        // The '5' press must leave all three targets standing.
        Harness.key('5');
        assertEquals(3, Stats.targets);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    int x = s.x;
                    int y = s.y;
                    // Each of the eight neighbour directions, 48 px away, is held until the signs
                    // of the soldier's x and y changes match it; a zero component must not move.
                    int px = (x >> 10) - Camera.x + 48 * dx;
                    int py = (y >> 10) - Camera.y + 48 * dy;
                    // The loop values are copied into effectively final locals for the lambda.
                    int ex = dx;
                    int ey = dy;
                    GameApp.canvas.pointerPressed(px, py);
                    Harness.waitUntil("moving " + dx + "," + dy, 3000,
                        () -> Integer.signum(s.x - x) == ex && Integer.signum(s.y - y) == ey);
                    GameApp.canvas.pointerReleased(px, py);
                    Harness.sleep(100);
                }
            }
        }
    }

    // Hints (1019) off: no messages after the briefing; Aim assist (1020) off: a shot by keys reaches 24 px, not 48
    @Test
    public void hintsAndAimAssistOff() {
        // Set before start so the level uses them, and restored in finally so later tests run with
        // both on.
        Dispatcher.setHintsOn(false);
        Dispatcher.setAimAssistOn(false);
        try {
            start(0);
            readBriefing();
            Harness.sleep(500);
            assertFalse(Messages.visible);
            synchronized (GameApp.midlet) {
                GameObject s = find(23);
                // The first kind 30 object is put 40 px (40960 in fixed point) right of the
                // soldier and every other one 200 px left, so a 24 px shot hits nothing and both
                // targets remain.
                int dx = 40 << 10;
                for (int i = 0; i < GameObject.count; i++) {
                    GameObject t = GameObject.get(i);
                    if (t.kind == 30) {
                        t.x = s.x + dx;
                        t.y = s.y;
                        dx = -200 << 10;
                    }
                }
            }
            Harness.key('5');
            Harness.sleep(200);
            assertEquals(2, Stats.targets);
        } finally {
            Dispatcher.setHintsOn(true);
            Dispatcher.setAimAssistOn(true);
        }
    }

    // the sight of level 12 is dragged with the pointer and fires from the button at the bottom on what is under it
    @Test
    public void sniperLevelByPointer() {
        play(11);
        GameObject sight = GameObject.get(Controls.focus);
        // Level 12 (index 11) is focused on the sight, kind 160; a 200 ms touch on a target drags
        // it to within 4 px.
        assertEquals(160, sight.kind);
        GameObject t = find(30);
        touch(t, 0, 0, 200);
        assertTrue(Math.abs(sight.x - t.x) < 4 << 10 && Math.abs(sight.y - t.y) < 4 << 10);
        // The button at (88, 210) fires at what is under the sight: the first shot leaves 2
        // targets, the second, at the same spot, downs none.
        GameApp.canvas.pointerPressed(88, 210);
        GameApp.canvas.pointerReleased(88, 210);
        Harness.waitUntil("the target down", 2000, () -> Stats.targets == 2);
        GameApp.canvas.pointerPressed(88, 210);
        GameApp.canvas.pointerReleased(88, 210);
        Harness.sleep(300);
        assertEquals(2, Stats.targets);
    }

    // by the right soft key or a tap in its corner; leaving unloads the level's sprite set
    @Test
    public void pauseMenuResumesRestartsAndLeaves() {
        play(2);
        GameObject s = find(23);
        press(-7, "the pause menu", () -> AppFlow.state == 8);
        // While paused (state 8) a kind 30 object's y stays put for 400 ms; after -6 resumes it
        // moves again, and the soldier is the same object.
        int y = find(30).y;
        Harness.sleep(400);
        assertEquals(y, find(30).y);
        press(-6, "resumed", () -> AppFlow.state == 102);
        Harness.waitUntil("the world runs", 2000, () -> find(30).y != y);
        assertTrue(find(23) == s);
        pause();
        // One -2 moves to the row that -6 then uses to restart; a restart builds new objects, so
        // the soldier differs, and set 0's skin 0 is loaded.
        Harness.key(-2);
        press(-6, "restarted", () -> AppFlow.state != 8);
        pastBriefing();
        assertTrue(find(23) != s);
        assertTrue(MapLoader.tileLoaded[0][0]);
        Harness.waitUntil("the pause menu by a tap in the corner", 10000, () -> {
            Harness.tap(172, 216);
            return AppFlow.state == 8;
        });
        Harness.waitUntil("its rows in", 3000, () -> !MenuScreen.hasPendingItems());
        // Four -2 presses reach the row that leaves to the main menu; leaving resets selectedId to
        // -1 and unloads set 0's skin 0.
        for (int i = 0; i < 4; i++) {
            Harness.key(-2);
            Harness.sleep(300);
        }
        press(-6, "the main menu", () -> AppFlow.state == 6);
        assertEquals(-1, GameController.selectedId);
        assertTrue(MapLoader.tileLoaded[0] == null || !MapLoader.tileLoaded[0][0]);
    }

    // more than 13 targets: the farthest that the budget may send away leave (not kind 31, tag 24), also one
    // 200 px away, whose square in fixed point is past an int
    @Test
    public void objectBudgetSendsTheFarthestAway() {
        // Level 15 (index 14) has more targets than the budget of 13 and still has a kind 31
        // object.
        play(14);
        Harness.waitUntil("13 targets", 2000, () -> Stats.targets == 13);
        assertNotNull(find(31));
        GameObject far;
        synchronized (GameApp.midlet) {
            for (int i = 0; i < GameObject.count; i++) {
                GameObject t = GameObject.get(i);
                if (t.kind == 30) {
                    // Every kind 30 object is put 40 px from the camera centre; the new one at 200
                    // px is 204800 in fixed point, whose square, about 4.2e10, is past the int
                    // range of about 2.1e9.
                    t.x = Camera.centre[0] + (40 << 10);
                    t.y = Camera.centre[1];
                }
            }
            far = GameObject.create(30, Camera.centre[0] + (200 << 10), Camera.centre[1], (byte) -1, (byte) 0);
            Dispatcher.add(far);
        }
        Harness.waitUntil("13 targets again", 2000, () -> Stats.targets == 13);
        // The farthest object was the one sent away, leaving kind -1.
        assertEquals(-1, far.kind);
    }

    // sprite sets queued in the level load in thread 8 behind the loading screen, then the level goes on
    @Test
    public void queuedSpriteSetsLoadThenTheLevelGoesOn() {
        play(2);
        synchronized (GameApp.midlet) {
            // Queuing set 6 mid-level starts loading; the level must come back to 102, stay there,
            // and keep lastResult 0.
            MapLoader.enqueue(6, 0);
        }
        Harness.waitUntil("loaded", 5000, () -> !MapLoader.isQueued() && AppFlow.state == 102);
        Harness.sleep(300);
        assertEquals(102, AppFlow.state);
        assertEquals(0, GameController.lastResult);
    }

    @Test
    public void gameCompleteAfterLevel15() {
        play(14);
        synchronized (GameApp.midlet) {
            for (int i = GameObject.count - 1; i >= 0; i--) {
                // Signal 248 goes to each object that has a slot and whose kind has tag 21, the
                // targets, downing them all at once.
                if (Dispatcher.slotOf(i) != -1 && TagSet.has(GameObject.get(i).kind, 21)) {
                    Dispatcher.signal(Dispatcher.slotOf(i), 248);
                }
            }
        }
        Harness.waitUntil("game complete", 5000, () -> AppFlow.state == 104);
        // Winning the last level stores 14, its index.
        assertEquals(14, StateController.readStoredState());
        press(-6, "the main menu", () -> AppFlow.state == 6);
    }

    // in the demo each Play spends a play (a retry does not) and no progress is saved
    @Test
    public void demoSpendsAPlayEachPlay() {
        // The progress record is removed first, so the final check sees that none was written.
        Storage.deleteData(1);
        synchronized (GameApp.midlet) {
            GameApp.flags[2] = true;
            DemoSettings.playLimit = 3;
            DemoSettings.remainingPlays = 3;
        }
        try {
            play(0);
            play(0);
            // Two Plays spend two of the three: 1 left, also written as the first byte of record
            // 2.
            assertEquals(1, DemoSettings.remainingPlays);
            assertEquals(1, Storage.readData(2)[0]);
            hold(-4, 1500);
            Harness.waitUntil("mission failed", 5000, () -> AppFlow.state == 103);
            press(-6, "retry", () -> AppFlow.state != 103);
            pastBriefing();
            assertEquals(1, DemoSettings.remainingPlays);
            Harness.key('5');
            Harness.key('5');
            Harness.waitUntil("mission complete", 5000, () -> AppFlow.state == 104);
            // After a win the stored state is still -1: no progress was saved.
            assertEquals(-1, StateController.readStoredState());
        } finally {
            // Back out of the demo, so later tests save progress.
            GameApp.flags[2] = false;
            DemoSettings.demoActive = false;
        }
    }
}
