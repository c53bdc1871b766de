/* SKELETON: signatures only, to be filled */
public final class Stats {
    public static int frames;
}
