/* The play in progress: in the demo, Play spends a play once until the game is left (AppFlow state 7). */
public final class SaveSlot {
    /**
     * Only clears the demo flag; stored progress and the count of plays left stay as they are.
     */
    public static void clear() {
        DemoSettings.demoActive = false;
    }
}
