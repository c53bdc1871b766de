/* SKELETON: signatures only, to be filled */
public final class Packet {
    public static final Packet hud = new Packet((byte) 0);
    public int[] metrics = new int[6];
    public Packet(byte b) {}
    public void put(int set, int skin) {}
    public void put(int animation) {}
    public void update(int delta) {}
    public void draw(int x, int y) {}
    public void draw() {}
    public void setTarget(int x, int y) {}
    public void send() {}
    public boolean isFinished() { return true; }
}
