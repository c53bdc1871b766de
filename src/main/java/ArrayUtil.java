public final class ArrayUtil {
    // the index of key in the sorted a[0..last], or a negative number when it is not there
    public static int binarySearch(int[] a, int key, int last) {
        int low = 0;
        while (low <= last) {
            // The unsigned shift keeps mid right even when low + last overflows int.
            int mid = (low + last) >>> 1;
            if (a[mid] < key) {
                low = mid + 1;
            } else if (a[mid] > key) {
                last = mid - 1;
            } else {
                return mid;
            }
        }
        // When the key is not found, this is -1 - the insertion point: -1 means the key would go
        // first.
        return -1 - low;
    }
}
