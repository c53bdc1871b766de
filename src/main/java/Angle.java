/* The angle between two vectors in degrees (0..180), from their dot and cross products by CORDIC, integers only. */
public final class Angle {
    private static final int[] ATAN = {11520, 6801, 3593, 1824, 916, 458, 229, 115, 57, 29, 14, 7}; // atan(2^-i) in degrees << 8

    public static int between(int[] v, int[] ref) {
        // scaled up so that the shifts below keep their precision (the callers' vectors are pixels << 10)
        long x = ((long) v[0] * ref[0] + (long) v[1] * ref[1]) << 16;
        long y = Math.abs((long) v[0] * ref[1] - (long) v[1] * ref[0]) << 16;
        // Past 90 degrees the dot product is negative. x is mirrored so CORDIC works in 0..90, and
        // 180 - a gives back the real angle.
        boolean obtuse = x < 0;
        if (obtuse) {
            x = -x;
        }
        int a = 0;
        for (int i = 0; i < ATAN.length; i++) {
            long t = x;
            if (y > 0) {
                x += y >> i;
                y -= t >> i;
                a += ATAN[i];
            } else {
                x -= y >> i;
                y += t >> i;
                a -= ATAN[i];
            }
        }
        // Rounds degrees << 8 to whole degrees: 11520 + 128 >> 8 = 45.
        a = a + 128 >> 8;
        return obtuse ? 180 - a : a;
    }
}
