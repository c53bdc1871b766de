/**
 * Stores v big-endian at off: high byte, then low byte.
 */
public final class ByteWriter {
    public static void writeShort(byte[] b, int off, short v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }
}
