/* The view: it follows the focused object, keeping it in the middle half of the screen; x, y the top left
 * in pixels, centre[] the middle in fixed point. */
public final class Camera {
    public static int x, y;
    public static int[] centre = new int[2];

    public static void reset() {
        centre[0] = 0;
        centre[1] = 0;
        // Top left chosen so that centre 0, 0 is in the middle of the screen.
        x = -GameApp.screenWidth / 2;
        y = -GameApp.screenHeight / 2;
    }

    public static void update(int delta) {
        if (Controls.focus != -1) {
            GameObject o = GameObject.get(Controls.focus);
            // a quarter of the screen in fixed point
            centre[0] = Math.max(o.x - (GameApp.screenWidth << 8), Math.min(o.x + (GameApp.screenWidth << 8), centre[0]));
            centre[1] = Math.max(o.y - (GameApp.screenHeight << 8), Math.min(o.y + (GameApp.screenHeight << 8), centre[1]));
        }
        x = (centre[0] >> 10) - GameApp.screenWidth / 2;
        y = (centre[1] >> 10) - GameApp.screenHeight / 2;
    }
}
