import javax.microedition.lcdui.Font;

/* Around a bitmap font's draw, which clips each glyph: begin saves the clip, end restores it.
 * releaseFonts/loadFonts reset the Graphics' font to the small system font the loading dots use. */
public final class Fonts {
    private static int clipX, clipY, clipWidth, clipHeight;

    public static void begin() {
        clipX = Painter.getClipX();
        clipY = Painter.getClipY();
        clipWidth = Painter.getClipWidth();
        clipHeight = Painter.getClipHeight();
    }

    public static void end() {
        Painter.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void releaseFonts() {
        Painter.setFont(null);
    }

    public static void loadFonts() {
        Painter.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
}
