import javax.microedition.lcdui.Font;

/* Around a bitmap font's draw, which clips each glyph: begin saves the clip, end restores it.
 * loadFonts sets the Graphics' font back to the small system font. */
public final class Fonts {
    private static int clipX, clipY, clipWidth, clipHeight;

    /**
     * Pair each begin with end. A second begin before end overwrites the saved clip.
     */
    public static void begin() {
        clipX = Painter.getClipX();
        clipY = Painter.getClipY();
        clipWidth = Painter.getClipWidth();
        clipHeight = Painter.getClipHeight();
    }

    public static void end() {
        Painter.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // the bitmap fonts keep their images, so there is nothing to let go
    public static void releaseFonts() {
    }

    public static void loadFonts() {
        // Graphics draws text with this font.
        Painter.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
}
