/* The loading screen: black, "Loading" and dots that come one by one. */
public final class Loading {
    private static String text;
    private static int time;

    public static void init() {
        text = "";
        time = 0;
    }

    public static void start() {
        text = Strings.get(570360093);
        time = 0;
    }

    public static void tick(int delta) {
        time += delta;
    }

    public static void draw() {
        BitmapFont f = AppFlow.font;
        Painter.setColor(0);
        Painter.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        // Shows time / 300 % 4 dots, so 0 to 3 cycling every 1200 ms (time 700 gives 2). The text
        // is centred on its width with all three dots, so it stays put as dots appear.
        f.drawString(text + "...".substring(0, time / 300 % 4), (GameApp.screenWidth - f.stringWidth(text + "...")) / 2,
                (GameApp.screenHeight - f.getLineHeight()) / 2);
    }
}
