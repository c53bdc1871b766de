import javax.microedition.lcdui.Font;

/* The start-up screen behind the loading dots: the dots are drawn in the host's default font. */
public final class Backdrop {
    public static void select() {
        // The font is set here so the dots of states 1, 2 and 4 use it.
        Painter.setFont(Font.getDefaultFont());
    }
}
