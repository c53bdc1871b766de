/* SKELETON: signatures only, to be filled */
public final class Network {
    public static boolean hasData(int n) { return false; }
    public static byte[] readData(int n) { return null; }
    public static void writeData(int n, byte[] b) {}
    public static void deleteData(int n) {}
}
