/* Brackets a level's life: keys pressed in the menus do not reach the level built between begin() and end();
 * pause() (leaving it) unloads its sprite set (set 0 skin 0, which GameController.tick selects). */
public final class FrameSync {
    public static void begin() {
        // Drops input gathered in the menus.
        Controls.clearInput();
    }

    public static void end() {
        PrevState.keys = 0;
    }

    public static void pause() {
        // Unloads set 0 skin 0, which tick selects.
        MapLoader.unloadTile(0, 0);
    }
}
