/* SKELETON: signatures only, to be filled */
public final class PatchApplier {
    public static void apply(byte[] data, byte[] patch) {}
}
