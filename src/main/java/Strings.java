/*
 * Loads the current locale's text table and raw resources from the jar. setLocale or load(String)
 * parses the whole text file into a new table that get then reads. Resources are read on demand by
 * readBytes; load(int) keeps one in the cache until release drops it, but an id marked by lockAll
 * stays until unlockAll, which should be given the same ids.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/* The texts of the current locale (/res/<locale>.txt, lines <id>=<text>, "\n" a line break) and the
 * resources by id (/res/<id>), kept in a cache while loaded or locked. */
public final class Strings {
    public static boolean testLocalisation, lazy, paused;
    public static String[] options = {"English", "Deutsch"}, languages = {"en", "de"}, entries;
    public static int selectedIndex;
    private static Hashtable texts = new Hashtable();
    private static Hashtable cache = new Hashtable();
    private static Hashtable locked = new Hashtable();

    // the links that commands 3000 and up open
    public static void init() {
        // Split on newline (10), one link per line, decoded with the platform's default charset.
        entries = StringUtil.split(new String(readBytes(50332232)), 10);
    }

    public static void setLocale(String l) {
        // Precondition: l is one of languages; e.g. "de" leaves selectedIndex at 1.
        selectedIndex = 0;
        while (!languages[selectedIndex].equals(l)) {
            selectedIndex++;
        }
        load(l);
    }

    public static void load(String l) {
        Hashtable table = new Hashtable();
        try {
            // A line whose id does not parse throws and ends the parse; the lines read before it
            // still make up the table, since it is assigned after the try.
            String[] lines = StringUtil.split(new String(read("/res/" + l + ".txt"), "UTF-8"), 10);
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                // eq > 0 skips lines with no '=' and lines with an empty id.
                if (eq > 0) {
                    table.put(new Integer(Integer.parseInt(lines[i].substring(0, eq))),
                            StringUtil.replace(lines[i].substring(eq + 1), "\\n", "\n"));
                }
            }
        } catch (Exception e) {
        }
        // The table is swapped whole, so get never sees a half-filled one; when the file is
        // missing every id then gives null.
        texts = table;
    }

    public static String selectedLocale() {
        return languages[selectedIndex];
    }

    public static String get(int id) {
        return (String) texts.get(new Integer(id));
    }

    public static void openEntry(String e) {
        try {
            GameApp.midlet.platformRequest(e);
        } catch (Exception x) {
        }
    }

    public static InputStream open(int id) {
        return new ByteArrayInputStream(readBytes(id));
    }

    public static DataInputStream openStream(int id) {
        return new DataInputStream(open(id));
    }

    // the cached copy, or else the file read anew (null when there is none)
    public static byte[] readBytes(int id) {
        // A cached copy avoids the read; when the resource is missing the read throws and null is
        // returned.
        byte[] b = (byte[]) cache.get(new Integer(id));
        if (b == null) {
            try {
                b = read("/res/" + id);
            } catch (Exception e) {
            }
        }
        return b;
    }

    public static void load(int id) {
        cache.put(new Integer(id), readBytes(id));
    }

    public static void release(int id) {
        Integer key = new Integer(id);
        // Locked ids stay cached until unlockAll unmarks them.
        if (locked.get(key) == null) {
            cache.remove(key);
        }
    }

    public static void lockAll(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            load(ids[i]);
            locked.put(new Integer(ids[i]), Boolean.TRUE);
        }
    }

    public static void unlockAll(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            // Unmarked first, otherwise release would keep the entry.
            locked.remove(new Integer(ids[i]));
            release(ids[i]);
        }
    }

    private static byte[] read(String name) throws Exception {
        // A missing resource gives a null stream, and the exception that follows is caught by each
        // caller.
        InputStream in = Strings.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
