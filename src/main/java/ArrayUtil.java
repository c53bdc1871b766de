/* SKELETON: signatures only, to be filled */
public final class ArrayUtil {
    public static int binarySearch(int[] a, int key, int last) { return -1; }
}
