/* A bit set in a byte array: the size in bits at offset 0, the count of set bits at 2, the bits from 4 on. */
public final class BitSets {
    public static boolean get(byte[] b, int bit) {
        // Bit 0 is the low bit of byte 4, and bit 9 is bit 1 of byte 5.
        return (b[4 + (bit >> 3)] & 1 << (bit & 7)) != 0;
    }

    public static int count(byte[] b) {
        return (b[2] & 0xFF) << 8 | b[3] & 0xFF;
    }
}
