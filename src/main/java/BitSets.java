/* SKELETON: signatures only, to be filled */
public final class BitSets {
    public static boolean get(byte[] b, int bit) { return false; }
    public static int count(byte[] b) { return 0; }
}
