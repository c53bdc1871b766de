/* SKELETON: signatures only, to be filled */
public final class ByteWriter {
    public static void writeShort(byte[] b, int off, short v) {}
}
