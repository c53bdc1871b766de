/* SKELETON: signatures only, to be filled */
public final class Backdrop {
    public static void select() {}
}
