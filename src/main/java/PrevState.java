/* SKELETON: signatures only, to be filled */
public final class PrevState {
    public static int keys;
}
