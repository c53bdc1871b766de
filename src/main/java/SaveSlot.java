/* SKELETON: signatures only, to be filled */
public final class SaveSlot {
    public static void clear() {}
}
