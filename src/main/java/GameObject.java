/* The objects of the level: a pool of slots, an object's id is its slot, a free slot has kind -1.
 * Positions are fixed point with 10 fraction bits. */
public final class GameObject {
    private static GameObject[] pool = new GameObject[32];
    public static int count;
    public int kind, x, y;
    int keys; // the direction commands held: 1 right, 2 left, 4 down, 8 up
    boolean dead;
    private int id;

    // the two bytes (owner and state in the callers) play no part in these rules
    public static GameObject create(int kind, int x, int y, byte a, byte b) {
        int i = 0;
        // Reuses the lowest slot of kind -1, else appends. If slot 2 of 0..4 is free, the new id
        // is 2.
        while (i < count && pool[i].kind != -1) {
            i++;
        }
        if (i == count) {
            count++;
        }
        // Each create makes a new object. An old reference to slot i keeps its state, while get(i)
        // returns the new one.
        GameObject o = new GameObject();
        o.id = i;
        o.kind = kind;
        o.x = x;
        o.y = y;
        pool[i] = o;
        return o;
    }

    public static GameObject get(int id) {
        return pool[id];
    }

    public static void send(int id, int command) {
        // -1 means no object; the command is dropped.
        if (id != -1) {
            Dispatcher.post(id, command);
        }
    }

    public static void clearAll() {
        // create starts again at slot 0 and overwrites what was there.
        count = 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return kind;
    }

    public boolean isDead() {
        return dead;
    }

    // the level objects (kinds 6..20) are not drawn
    public boolean isHidden() {
        // This also covers freed slots (kind -1).
        return kind < 21;
    }
}
