/* SKELETON: signatures only, to be filled */
public final class Angle {
    public static int between(int[] v, int[] ref) { return 0; }
}
