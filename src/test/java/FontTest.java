import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTest {
    @BeforeClass
    public static void boot() {
        // Harness starts the MIDlet only once per JVM, so test classes share its state.
        Harness.start("cod7.jad");
        Harness.waitUntil("the language menu", 20000, () -> AppFlow.state == 3);
    }

    // the bitmap font the game loaded measures text, and the OK button "{" of the language menu
    @Test
    public void fontMeasuresText() {
        assertTrue(AppFlow.font.stringWidth("Call of Duty") > 40);
        assertTrue(AppFlow.font.stringWidth("{") > 0);
    }

    // a line ended at an earlier space keeps the width of its own words, not of the word moved on
    @Test
    public void wrappedLinesHaveTheirOwnWidth() {
        BitmapFont f = AppFlow.font;
        // The width cuts into "three", so the break falls at the space before it, giving two
        // lines.
        char[][] t = f.wrapText("one two three", f.stringWidth("one two th"));
        assertEquals(2, t[1].length);
        for (int i = 0; i < 2; i++) {
            // Rows: t[0] holds the characters, t[1] the line starts, t[2] the lengths and t[3] the
            // widths.
            assertEquals(f.stringWidth(new String(t[0], t[1][i], t[2][i])), t[3][i]);
        }
    }

    // every character of every text in every table has a glyph or an advance: no text loses letters
    @Test
    public void everyTextCharacterIsInTheFont() throws Exception {
        for (String l : Strings.languages) {
            // Each language is loaded in turn, and the last one stays loaded after the test.
            Strings.load(l);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    FontTest.class.getResourceAsStream("/res/" + l + ".txt"), "UTF-8"));
            for (String line; (line = in.readLine()) != null;) {
                // Read through Strings so "\n" escapes become line breaks, which the check below
                // allows.
                String s = Strings.get(Integer.parseInt(line.substring(0, line.indexOf('='))));
                for (char c : s.toCharArray()) {
                    assertTrue(l + " " + line + ": " + c, c == '\n' || AppFlow.font.stringWidth("" + c) > 0);
                }
            }
        }
    }
}
