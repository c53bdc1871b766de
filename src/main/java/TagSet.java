/* SKELETON: signatures only, to be filled */
public final class TagSet {
    public static boolean has(int kind, int tag) { return false; }
}
