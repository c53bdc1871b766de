/* The live targets (tag 21) of the level: Dispatcher counts them, GameController keeps them to 13. */
public final class Stats {
    /**
     * Level tests wait on this count falling to see targets go down.
     */
    public static int targets;
}
