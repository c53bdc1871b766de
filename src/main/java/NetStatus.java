/* SKELETON: signatures only, to be filled */
public final class NetStatus {
    public static boolean isSoundOn() { return false; }
    public static void setSoundOn(boolean on) {}
    public static boolean isEffectsOn() { return false; }
    public static void setEffectsOn(boolean on) {}
}
