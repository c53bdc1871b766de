import java.util.Hashtable;

/* The tags of each kind, from the level data (Dispatcher.load): 21 target, 24 kept by the object budget,
 * 160 aimed with the pointer. */
public final class TagSet {
    static Hashtable tags = new Hashtable();

    public static boolean has(int kind, int tag) {
        // Kind goes in the high 16 bits and tag in the low, e.g. kind 30, tag 21 is 30 << 16 | 21
        // = 1966101.
        return tags.get(new Integer(kind << 16 | tag)) != null;
    }
}
