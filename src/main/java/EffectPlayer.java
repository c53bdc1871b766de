/* SKELETON: signatures only, to be filled */
public final class EffectPlayer {
    public static void trigger(GameObject o, int i) {}
}
