/* SKELETON: signatures only, to be filled */
public final class ResourceLoader {
    public static byte[] load(int id) { return null; }
}
