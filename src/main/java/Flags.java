/* Set when the soldier is lost: the level ends with 103. */
public final class Flags {
    /**
     * Dispatcher.update only sets this. Once set, each update reports 103 unless a load is queued.
     */
    public static boolean soldierLost;
}
