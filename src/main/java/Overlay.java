/* What shows over the loading screen: nothing in this game. */
public final class Overlay {
    /**
     * The loading screen draws everything itself.
     */
    public static void draw() {
    }
}
