/**
 * Returns a resource's bytes by id, from Strings' cache or read anew.
 */
public final class ResourceLoader {
    public static byte[] load(int id) {
        return Strings.readBytes(id);
    }
}
