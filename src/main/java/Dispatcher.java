import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/* The live objects of the level and the rules they follow. The level data (blob 50332231): per kind its tags,
 * per level its objects (kind, x, y in pixels; the first is the one the player controls) and three message
 * ids (texts 570360166 + id, -1 none). */
public final class Dispatcher {
    /**
     * The objects in play, in the order added. The hit test, step and draw all walk this order.
     */
    private static Vector live = new Vector();
    private static short[][] objects;
    private static byte[][] messages;
    private static int player;
    private static boolean hints = true, aimAssist = true, hud = true;

    public static void add(GameObject o) {
        live.addElement(o);
        // Stats.targets counts live objects tagged 21. update() decrements it when it removes one,
        // keeping the two equal.
        if (TagSet.has(o.kind, 21)) {
            Stats.targets++;
        }
    }

    /**
     * A position in the live list, not a pool id. It is -1 when the object is not live.
     */
    public static int slotOf(int i) {
        return live.indexOf(GameObject.get(i));
    }

    // 222 at the level object spawns its objects, 269 (briefing read) hands over the control and shows the
    // messages (Hints, 1019); at any object 248 makes it leave, 144 / 149 / 160 fire (reach: Aim assist, 1020),
    // 145..148 press and 166..169 release right, left, down, up
    public static void post(int id, int event) {
        GameObject o = GameObject.get(id);
        if (event == 222) {
            // The level index is kind - 6, so level object kind 8 reads level 2.
            short[] l = objects[o.kind - 6];
            for (int i = 0; i < l.length; i += 3) {
                // Pixels to fixed point: x 100 becomes 102400.
                GameObject n = GameObject.create(l[i], l[i + 1] << 10, l[i + 2] << 10, (byte) -1, (byte) 0);
                add(n);
                if (i == 0) {
                    player = n.getId();
                }
            }
        } else if (event == 269) {
            Controls.focus = player;
            byte[] m = messages[o.kind - 6];
            if (hints) {
                Messages.startSequence(0, m[0], m[1], m[2]);
            }
        } else if (event == 248) {
            o.dead = true;
        } else if (event == 144 || event == 149 || event == 160) {
            // the target in reach, or under a pointer-dragged object
            int reach = GameController.isDraggable(id) ? 12 << 10 : aimAssist ? 48 << 10 : 24 << 10;
            // The shot sound plays whether or not a target is hit.
            EventDispatcher.dispatchEvent(184549913, false);
            for (int i = 0; i < live.size(); i++) {
                GameObject t = (GameObject) live.elementAt(i);
                if (TagSet.has(t.kind, 21) && !t.dead && Math.abs(t.x - o.x) <= reach && Math.abs(t.y - o.y) <= reach) {
                    t.dead = true;
                    EventDispatcher.dispatchEvent(184549914, false);
                    // Only the first target in list order dies per shot.
                    break;
                }
            }
        } else if (event >= 145 && event <= 148) {
            // Event 145 sets bit 0 (right) and 148 sets bit 3 (up). Events 166..169 clear the same
            // bits.
            o.keys |= 1 << event - 145;
        } else if (event >= 166 && event <= 169) {
            o.keys &= ~(1 << event - 166);
        }
    }

    public static void signal(int slot, int event) {
        post(((GameObject) live.elementAt(slot)).getId(), event);
    }

    // targets close in on the soldier and end him at a touch; the others move as their keys are held
    public static void step(int delta) {
        // The last object of kind 23 in the list is the soldier. With none, targets stay still.
        GameObject s = null;
        for (int i = 0; i < live.size(); i++) {
            GameObject o = (GameObject) live.elementAt(i);
            if (o.kind == 23) {
                s = o;
            }
        }
        for (int i = 0; i < live.size(); i++) {
            GameObject o = (GameObject) live.elementAt(i);
            if (!TagSet.has(o.kind, 21)) {
                // The right bit minus the left bit gives -1, 0 or 1. With delta 50 an object moves
                // 3000 units, about 2.9 px.
                o.x += ((o.keys & 1) - (o.keys >> 1 & 1)) * delta * 60;
                o.y += ((o.keys >> 2 & 1) - (o.keys >> 3 & 1)) * delta * 60;
            } else if (s != null && !o.dead) {
                // The step is clamped to delta * 10 per axis, so a target never overshoots the
                // soldier.
                o.x += Math.max(-delta * 10, Math.min(delta * 10, s.x - o.x));
                o.y += Math.max(-delta * 10, Math.min(delta * 10, s.y - o.y));
                // A touch is closer than 12 px on both axes.
                if (Math.abs(s.x - o.x) < 12 << 10 && Math.abs(s.y - o.y) < 12 << 10) {
                    s.dead = true;
                }
            }
        }
    }

    // removes the dead (the soldier with his sound) and sets the result: 110 sprite sets to load, 103 the soldier
    // lost, 104 no target left
    public static void update() {
        // Walking backwards keeps removeElementAt from skipping the next object.
        for (int i = live.size() - 1; i >= 0; i--) {
            GameObject o = (GameObject) live.elementAt(i);
            if (o.dead) {
                live.removeElementAt(i);
                if (TagSet.has(o.kind, 21)) {
                    Stats.targets--;
                }
                if (o.kind == 23) {
                    Flags.soldierLost = true;
                    EventDispatcher.dispatchEvent(184549915, false);
                }
                // Kind -1 frees the pool slot for GameObject.create.
                o.kind = -1;
            }
        }
        // Order decides: a queued load wins over a lost soldier, which wins over no targets left.
        GameController.lastResult = MapLoader.isQueued() ? 110 : Flags.soldierLost ? 103 : Stats.targets == 0 ? 104 : 0;
    }

    // the ground (a grid) and the objects (filled squares) where the camera shows them
    public static void draw() {
        int w = GameApp.screenWidth;
        int h = GameApp.screenHeight;
        Painter.setColor(0x203818);
        Painter.fillRect(0, 0, w, h);
        Painter.setColor(0x385830);
        // Camera & 31 offsets the lines by 0..31, negative camera values included, so the grid
        // scrolls.
        for (int x = -(Camera.x & 31); x < w; x += 32) {
            Painter.drawLine(x, 0, x, h);
        }
        for (int y = -(Camera.y & 31); y < h; y += 32) {
            Painter.drawLine(0, y, w, y);
        }
        for (int i = 0; i < live.size(); i++) {
            GameObject o = (GameObject) live.elementAt(i);
            if (!o.isHidden()) {
                Painter.setColor(TagSet.has(o.kind, 21) ? 0xD02020 : o.getId() == Controls.focus ? 0xF0E040 : 0x40A0F0);
                // Back to pixels, then a 12 x 12 square centred on the object.
                Painter.fillRect((o.x >> 10) - Camera.x - 6, (o.y >> 10) - Camera.y - 6, 12, 12);
            }
        }
    }

    public static void reset() {
        live.removeAllElements();
    }

    public static void load(byte[] blob) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        // A short blob ends the read quietly. What was read stays, and any unread level entries
        // stay null or zero.
        try {
            // Counts are signed bytes, so a count above 127 reads negative and its loop does not
            // run.
            for (int k = in.readByte(); k > 0; k--) {
                int kind = in.readShort();
                for (int n = in.readByte(); n > 0; n--) {
                    // The kind is in the high 16 bits of the key and the tag in the low 16.
                    TagSet.tags.put(new Integer(kind << 16 | in.readShort()), Boolean.TRUE);
                }
            }
            int levels = in.readByte();
            objects = new short[levels][];
            messages = new byte[levels][3];
            for (int l = 0; l < levels; l++) {
                // Each object is three shorts: kind, x, y. The level's three message bytes follow.
                objects[l] = new short[in.readByte() * 3];
                for (int i = 0; i < objects[l].length; i++) {
                    objects[l][i] = in.readShort();
                }
                in.readFully(messages[l]);
            }
        } catch (IOException e) {
        }
    }

    public static boolean isHintsOn() {
        return hints;
    }

    public static void setHintsOn(boolean on) {
        hints = on;
    }

    public static boolean isAimAssistOn() {
        return aimAssist;
    }

    public static void setAimAssistOn(boolean on) {
        aimAssist = on;
    }

    public static boolean isHudOn() {
        return hud;
    }

    public static void setHudOn(boolean on) {
        hud = on;
    }
}
