/* A text laid into a layer's rectangle (Layers): wrapped with BitmapFont.wrapText and shown a page at a time.
 * A text to read is revealed a few letters a frame; select, fire or a tap shows the rest of the page, then
 * the next page, and on the last page sets finished. Messages counts timeLeft down: at 0 the page turns. */
public final class Dialog {
    public static boolean finished, promptShown;
    public static int timeLeft, layer, pending; // pending: letters of the page not shown yet
    private static char[][] text; // wrapText: the letters, then per line its offset, length and width
    private static int page;
    private static boolean read, centred, compact;

    public static void show(String s, int layer, boolean toRead, boolean centre, boolean small) {
        Dialog.layer = layer;
        read = toRead;
        centred = centre;
        compact = small;
        // 4 pixels of margin on each side, matching x + 4 in draw.
        text = AppFlow.font.wrapText(s, Layers.widths[layer] - 8);
        finished = false;
        showPage(0);
    }

    // m: what saveMetrics kept
    public static void showWithMetrics(String s, int layer, int[] m) {
        show(s, layer, (m[3] & 1) != 0, (m[3] & 2) != 0, (m[3] & 4) != 0);
        // show starts at page 0; the kept page, letters and time are then put back over it.
        showPage(m[0]);
        pending = m[1];
        timeLeft = m[2];
    }

    public static void saveMetrics(int[] m) {
        m[0] = page;
        m[1] = pending;
        m[2] = timeLeft;
        m[3] = (read ? 1 : 0) | (centred ? 2 : 0) | (compact ? 4 : 0);
    }

    private static int perPage() {
        // At least one line per page, even in a layer lower than one line.
        return Math.max(1, Layers.heights[layer] / AppFlow.font.getLineHeight());
    }

    private static void showPage(int p) {
        page = p;
        int n = 0;
        for (int i = p * perPage(); i < text[1].length && i < (p + 1) * perPage(); i++) {
            n += text[2][i];
        }
        // A text not meant to be read letter by letter shows the whole page at once.
        pending = read ? n : 0;
        // 2 s plus 60 ms per letter: a 50-letter page stays 5000 ms.
        timeLeft = 2000 + 60 * n;
    }

    public static void update(int delta) {
        // The first press, tap or timeout shows the rest of the page; the next one turns the page.
        if (Controls.isPressed(0x1000010) || Pointer.tapped || timeLeft <= 0) {
            if (pending > 0) {
                pending = 0;
            } else if ((page + 1) * perPage() < text[1].length) {
                showPage(page + 1);
            } else {
                finished = true;
            }
        } else if (pending > 0) {
            // At least one letter a frame, plus one per 16 ms: delta 33 shows 3. min keeps pending
            // from going below 0.
            pending -= Math.min(pending, 1 + delta / 16);
        }
        promptShown = read && !compact && pending == 0;
    }

    public static void draw() {
        BitmapFont f = AppFlow.font;
        int h = f.getLineHeight();
        int first = page * perPage();
        int n = Math.min(perPage(), text[1].length - first);
        int x = Layers.xs[layer] + 4;
        int w = Layers.widths[layer] - 8;
        // The page's lines are centred vertically in the layer.
        int y = Layers.ys[layer] + (Layers.heights[layer] - n * h) / 2;
        // left is the count of letters shown, page length minus pending; lines are drawn until it
        // runs out.
        int left = -pending;
        for (int i = first; i < first + n; i++) {
            left += text[2][i];
        }
        for (int i = first; i < first + n && left > 0; i++) {
            int len = Math.min(text[2][i], left);
            left -= len;
            f.drawChars(text[0], text[1][i], len, centred ? x + (w - text[3][i]) / 2 : x, y + (i - first) * h,
                    Painter.getClipX(), Painter.getClipY(), Painter.getClipWidth(), Painter.getClipHeight(), 20);
        }
        // Once the page is fully shown and more pages follow, the image is drawn upside down under
        // the text.
        if (pending == 0 && first + n < text[1].length) {
            GameFlow.imageBank.drawAt((GameApp.screenWidth - GameFlow.imageBank.width()) / 2, y + n * h, 1);
        }
        // the callers draw the line under it on the whole screen
        Painter.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
    }

    public static void close() {
        pending = 0;
    }

    public static void setPosition(int x, int y) {
        Layers.xs[layer] = x;
        Layers.ys[layer] = y;
    }
}
