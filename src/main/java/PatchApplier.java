/* XORs a patch into the start of the data; applied twice, the data is as before. */
public final class PatchApplier {
    public static void apply(byte[] data, byte[] patch) {
        for (int i = 0; i < patch.length; i++) {
            // A patch longer than the data throws; bytes past the patch are left alone.
            data[i] ^= patch[i];
        }
    }
}
