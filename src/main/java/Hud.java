/* The HUD over the level: Sprite.hud (set 8, the buttons of the top left) and under it the targets left
 * and the level's clock, while the HUD option (1021) is on. */
public final class Hud {
    public static void reset() {
        Sprite.hud.put(0);
    }

    public static void update() {
        Sprite.hud.update(GameController.lastDelta);
    }

    public static void draw() {
        Sprite.hud.draw(0, 0);
        // The buttons are drawn even with the HUD option off.
        if (!Dispatcher.isHudOn()) {
            return;
        }
        // Timer.time is in milliseconds: 75000 shows "1:15".
        int s = Timer.time / 1000;
        String text = Strings.get(570360158) + " " + Stats.targets + "  " + s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
        AppFlow.font.drawString(text, GameApp.screenWidth - AppFlow.font.stringWidth(text) - 2, 50);
    }
}
