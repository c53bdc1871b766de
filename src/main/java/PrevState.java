/* The key bits GameController.advance saw last frame: it sends a press or release for each that changed. */
public final class PrevState {
    /**
     * Starts at 0, so every key already held on the first frame is sent as a press.
     */
    public static int keys;
}
