/* The objects' effects: effect i is the in-game sound 184549913 + i. */
public final class EffectPlayer {
    /**
     * Effect 1 is 184549914, the sound a hit plays.
     */
    public static void trigger(GameObject o, int i) {
        SoundManager.playSound(184549913 + i, false);
    }
}
