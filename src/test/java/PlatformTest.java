import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformTest {
    @BeforeClass
    public static void boot() {
        // The full game's JAD, unlike the demo that ScreensTest boots.
        Harness.start("cod7.jad");
        Harness.waitUntil("the language menu", 20000, () -> AppFlow.state == 3);
    }

    // the language menu: down + select loads German; a JAD's one locale (setLocale) is loaded at once and
    // selected, so that AppFlow.loadMenu reloads the same one
    @Test
    public void languageMenuLoadsTheChosenTexts() {
        Harness.waitUntil("Deutsch chosen", 3000, () -> {
            // The down key is sent again until row 1 is selected, since a key too soon after
            // another is dropped.
            Harness.key(-2);
            return Strings.selectedIndex == 1;
        });
        Harness.sleep(400); // a key in the 400 ms after another is not taken
        Harness.key(-5);
        Harness.waitUntil("German texts", 5000, () -> "Ja".equals(Strings.get(570360064)));
        assertEquals("de", Strings.selectedLocale());
        assertEquals("Zur\u00fcck", Strings.get(570360067));
        // setLocale switches texts at once, with no menu and no wait.
        Strings.setLocale("en");
        assertEquals("Yes", Strings.get(570360064));
        assertEquals("en", Strings.selectedLocale());
    }

    @Test
    public void recordsRoundTrip() {
        Storage.writeData(9, new byte[] {1, 2});
        // A second write replaces the record rather than appending to it.
        Storage.writeData(9, new byte[] {7});
        assertArrayEquals(new byte[] {7}, Storage.readData(9));
        Storage.deleteData(9);
        assertFalse(Storage.hasData(9));
        assertNull(Storage.readData(9));
    }

    // vibration (1004): its label follows, and it is kept in record 0, read back at the next start
    @Test
    public void vibrationSettingIsKept() {
        boolean on = Settings.isVibrationOn();
        Settings.setVibrationOn(!on);
        assertEquals(Strings.get(on ? 570360112 : 570360111), GameFlow.resolveLabel(1004));
        // The flag is set back in memory, so the value checked after loadState can only come from
        // record 0.
        SoundManager.vibrationOn = on;
        GameApp.loadState();
        assertEquals(!on, Settings.isVibrationOn());
        // Restores the setting the test found, for the tests after it.
        Settings.setVibrationOn(on);
    }

    // a cached resource is the same array on each read; a dropped one is read anew
    @Test
    public void resourceCacheKeepsAndDrops() {
        int id = 33555000;
        Strings.load(id);
        assertSame(Strings.readBytes(id), ResourceLoader.load(id));
        Strings.release(id);
        assertNotSame(Strings.readBytes(id), Strings.readBytes(id));
        // A locked resource stays cached through release; once unlocked it is read anew again.
        Strings.lockAll(new int[] {id});
        Strings.release(id);
        assertSame(Strings.readBytes(id), Strings.readBytes(id));
        Strings.unlockAll(new int[] {id});
        assertNotSame(Strings.readBytes(id), Strings.readBytes(id));
    }
}
