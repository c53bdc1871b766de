/* SKELETON: signatures only, to be filled */
public final class Tween {
    public int value;
    public Tween next;
    public void set(int from, int to, int ms, int delay) {}
    public void step(int delta) {}
    public int get() { return value >> 10; }
    public boolean isDone() { return true; }
    public static void slide(Tween[] t, int from, int to, int ms, int delay, int x) {}
    public static void slideOut(Tween[] t, int from, int to, int ms, int delay) {}
}
