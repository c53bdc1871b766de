/* SKELETON: signatures only, to be filled */
public final class StoryScreen {
    public static int[] data;
    public static Atlas image;
    public static int elapsed;
    public static void show(int[] d) {}
}
