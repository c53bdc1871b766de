/* SKELETON: signatures only, to be filled */
public final class GameObject {
    public static int count;
    public int kind, x, y;
    public static GameObject create(int kind, int x, int y, byte a, byte b) { return new GameObject(); }
    public static GameObject get(int id) { return null; }
    public static void send(int id, int command) {}
    public static void clearAll() {}
    public int getId() { return 0; }
    public int getType() { return kind; }
    public boolean isDead() { return false; }
    public boolean isHidden() { return false; }
}
