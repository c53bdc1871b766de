/* A story screen: an image shown until GameFlow.update ends it (3 s, select or a tap), then command data[2]. */
public final class StoryScreen {
    public static int[] data;
    public static Atlas image;
    public static int elapsed;

    public static void show(int[] d) {
        data = d;
        // d[1] is the image's resource id; data[2] is kept for the command run at the end.
        image = new Atlas(ResourceLoader.load(d[1]), (byte) 0);
        elapsed = 0;
        Animation.active = true;
    }
}
