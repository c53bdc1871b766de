/* SKELETON: signatures only, to be filled */
public final class ScreenTable {
    public static int[] get(int screen) { return new int[8]; }
}
