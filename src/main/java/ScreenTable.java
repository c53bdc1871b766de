/* The screens by number. Menu: {1, open ms, title text or -1, back command, its label, select command
 * (1000: each item's own), its label, item count, then (text, command) pairs}. Dialog: {0, text, command of
 * the right soft key, its label, command of the left soft key, its label, 1 = centred}. Splash {3}.
 * Story {4, image, command at its end}. Commands below 1000 open that screen, -2 the main or pause menu,
 * -3 the options; the others are in GameFlow.update. */
public final class ScreenTable {
    /**
     * Shared by screens 3 and 4, so a change here changes both. Its item count 5 matches the five
     * pairs that follow.
     */
    private static final int[] OPTIONS = {1, 300, 570360075, -2, 570360067, 1000, 570360068, 5,
        570360109, 1003, 570360111, 1004, 570360098, 1019, 570360100, 1020, 570360102, 1021};

    /**
     * The row index is the screen number, and null rows have no screen. In each menu the item
     * count must equal the pairs that follow: screen 1 has 7 pairs after its 8 header numbers, and
     * screen 9 has 17.
     */
    private static final int[][] SCREENS = {
        {3},
        {1, 300, -1, 1017, 570360081, 1000, 570360068, 7, 570360074, 1016, 570360075, -3, 570360076, 5,
            570360079, 17, 570360080, -4, 570360119, -5, 570360081, 1017},
        {1, 300, 570360104, 1005, 570360086, 1000, 570360068, 5, 570360086, 1005, 570360087, 1006,
            570360075, -3, 570360076, 5, 570360088, 1002},
        OPTIONS,
        OPTIONS,
        {0, 570360387, -2, 570360067, 1000, 0, 1},
        null,
        null,
        {0, 570360096, 9, 570360065, 1011, 570360064, 1},
        {1, 300, 570360082, -2, 570360067, 1000, 570360068, 17, 570360200, 2000, 570360201, 2001,
            570360202, 2002, 570360203, 2003, 570360204, 2004, 570360205, 2005, 570360206, 2006,
            570360207, 2007, 570360208, 2008, 570360209, 2009, 570360210, 2010, 570360211, 2011,
            570360212, 2012, 570360213, 2013, 570360214, 2014, 570360083, 8, 570360085, 1013},
        null,
        {4, 33555016, -2},
        {0, 570360092, 1002, 570360088, 1006, 570360089, 1},
        {0, 570360094, 1000, 0, 1010, 570360090, 1},
        null,
        {0, 570360095, 1000, 0, 1010, 570360090, 1},
        {0, 570360091, 1008, 570360065, 1007, 570360064, 1},
        {0, 570360396, -2, 570360067, 3000, 570360097, 0},
    };

    /**
     * Throws ArrayIndexOutOfBoundsException past 17, and returns null for the empty rows, so
     * callers must check.
     */
    public static int[] get(int screen) {
        return SCREENS[screen];
    }
}
