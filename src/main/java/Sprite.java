/* A sprite: skin k of MapLoader's sprite set n. A frame is drawn from its parts (layer A) and
 * measured by its bounds box (layer B); an animation (layer C) loops over frames with their times. */
public final class Sprite {
    public static final Sprite hud = new Sprite((byte) 0);
    public int[] metrics = new int[6];
    private int set;
    private int skin;
    private int animation;
    private int time;
    private int targetX;
    private int targetY;

    public Sprite(byte b) {
    }

    /**
     * Selects the set and skin; if that skin is not loaded yet it is queued with MapLoader, and
     * draw and measure do nothing until it is.
     */
    public void put(int set, int skin) {
        this.set = set;
        this.skin = skin;
        if (!isLoaded()) {
            MapLoader.enqueue(set, skin);
        }
    }

    /**
     * Restarts the animation's clock, so frame() begins again at its first frame.
     */
    public void put(int animation) {
        this.animation = animation;
        time = 0;
    }

    /**
     * The clock grows without bound; frame() wraps it by the animation's total time.
     */
    public void update(int delta) {
        time += delta;
    }

    public void draw(int x, int y) {
        if (isLoaded()) {
            int f = frame();
            short[] parts = MapLoader.layerAIndices[set][f];
            int[] at = MapLoader.layerAValues[set][f];
            // Each part's offset is packed in one int: x in the high 16 bits, y as the signed low
            // 16 bits, e.g. 0x0003FFFE places the part 3 right and 2 up.
            for (int i = 0; i < MapLoader.layerASizes[set][f]; i++) {
                MapLoader.getTileState(parts[i], false).draw(x + (at[i] >> 16), y + (short) at[i], 20);
            }
        }
    }

    public void draw() {
        draw(targetX, targetY);
    }

    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /**
     * Fills metrics from the frame's first bounds box: left, top, right, bottom, width, height,
     * relative to the draw point; the box size comes from objectWidths/objectHeights after
     * subtracting 972 from the stored index.
     */
    public void measure() {
        if (isLoaded()) {
            int f = frame();
            int at = MapLoader.layerBValues[set][f][0];
            int box = MapLoader.layerBIndices[set][f][0] - 972;
            metrics[0] = at >> 16;
            metrics[1] = (short) at;
            metrics[4] = MapLoader.objectWidths[box];
            metrics[5] = MapLoader.objectHeights[box];
            metrics[2] = metrics[0] + metrics[4];
            metrics[3] = metrics[1] + metrics[5];
        }
    }

    /**
     * Polling this drives loading: each call before the skin is ready makes MapLoader.flushQueue
     * work on the queue.
     */
    public boolean isFinished() {
        if (isLoaded()) {
            return true;
        }
        MapLoader.flushQueue();
        return false;
    }

    private boolean isLoaded() {
        // A set's row is null until something of that set has been loaded, so it is checked first.
        return MapLoader.tileLoaded[set] != null && MapLoader.tileLoaded[set][skin];
    }

    // the frame the animation has reached, its times looping
    private int frame() {
        int[] times = MapLoader.layerCValues[set][animation];
        int total = 0;
        for (int i = 0; i < times.length; i++) {
            total += times[i];
        }
        // E.g. times {100, 50} and time 260: total 150, t = 110; 110 >= 100 leaves t = 10 at i =
        // 1, 10 < 50 stops, so frame entry 1 is used.
        int t = time % total;
        int i = 0;
        while (t >= times[i]) {
            t -= times[i++];
        }
        return MapLoader.layerCIndices[set][animation][i];
    }
}
