/* SKELETON: signatures only, to be filled */
public final class Flags {
    public static boolean enabled;
}
