/*
 * Keeps each numbered save as record 1 of its own RecordStore, named by a fixed prefix plus the
 * number. readData opens without creating and returns null on any failure, so hasData is a plain
 * existence check. writeData creates the store if needed, then overwrites record 1 or adds it as
 * the first record; failures there and in deleteData are dropped silently.
 */
import javax.microedition.rms.RecordStore;

/* Saved records by number (0 GameApp's state, 1 progress, 2 demo plays left), one RecordStore each. */
public final class Storage {
    public static boolean hasData(int n) {
        return readData(n) != null;
    }

    public static byte[] readData(int n) {
        try {
            RecordStore rs = RecordStore.openRecordStore("cod7_" + n, false);
            byte[] b = rs.getRecord(1);
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeData(int n, byte[] b) {
        try {
            RecordStore rs = RecordStore.openRecordStore("cod7_" + n, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void deleteData(int n) {
        try {
            RecordStore.deleteRecordStore("cod7_" + n);
        } catch (Exception e) {
        }
    }
}
