/* A value moving from one number to another in a time, after a delay; value is fixed point (10 bits).
 * When it arrives and next is set, it goes on along next's path from where it is. */
public final class Tween {
    public int value;
    public Tween next;
    private int from, to, ms, delay, time;

    public void set(int from, int to, int ms, int delay) {
        this.from = from;
        this.to = to;
        this.ms = ms;
        this.delay = delay;
        time = 0;
        // Fixed point: from 3 is stored as 3072, and get() gives 3 back.
        value = from << 10;
    }

    public void step(int delta) {
        if (delay > 0) {
            delay -= delta;
            if (delay >= 0) {
                return;
            }
            // Time past the delay goes to the move: delay 10 and delta 16 move 6 ms.
            delta = -delay;
            delay = 0;
        }
        time += delta;
        // With ms 0 this is never true, so there is no division by zero and the value jumps
        // straight to the end.
        if (time < ms) {
            // Done in long so (to - from) << 10 times time cannot overflow. Example: 0 to 100 over
            // 200 ms, at 50 ms, gives 25600, which is 25.
            value = (from << 10) + (int) (((long) (to - from) << 10) * time / ms);
        } else if (next != null) {
            // The next leg starts at this one's end with next's own delay, and any time past ms is
            // dropped. This tween runs the whole chain; next itself is never stepped.
            Tween n = next;
            set(to, n.to, n.ms, n.delay);
            next = n.next;
        } else {
            time = ms;
            value = to << 10;
        }
    }

    public int get() {
        return value >> 10;
    }

    public boolean isDone() {
        return time >= ms && delay <= 0 && next == null;
    }

    // a menu row: its part k (0 is x) moves
    public static void slide(Tween[] t, int from, int to, int ms, int delay, int k) {
        t[k].set(from, to, ms, delay);
        // Drops any chain left behind by slideOut.
        t[k].next = null;
    }

    // a menu row leaves: a short step back, then out
    public static void slideOut(Tween[] t, int from, int to, int ms, int delay) {
        // The first fifth backs off by 8 and the rest goes out: ms 500 gives 100 then 400.
        t[0].set(from, from + 8, ms / 5, delay);
        t[1].set(from + 8, to, ms - ms / 5, 0);
        t[0].next = t[1];
        t[1].next = null;
    }
}
