/**
 * Sends numbered events to vibration and sound as Settings allow. Four ids vibrate, but only when
 * not repeating. For the 15 ids starting at 184549912, a repeating dispatch is remembered so
 * repeatEvent can replay it, and a non-repeating one forgets it. clearEvent stops all sounds and
 * forgets it too. Sound is skipped while GameApp.paused holds.
 */
public final class EventDispatcher {
    private static int pendingEvent = -1;

    public static final void dispatchEvent(int event, boolean repeat) {
        int index = event - 184549912;

        if (Settings.isVibrationOn() && !repeat && event > 0) {
            if (event == 184549913 || event == 184549914 || event == 184549923 || event == 184549915) {
                SoundManager.vibrate();
            }
        }

        if (index >= 0 && index < 15) {
            if (repeat) {
                pendingEvent = event;
            } else {
                pendingEvent = -1;
            }
        }

        if (Settings.isSoundOn()) {
            if (index >= 0 && index < 15 && !GameApp.paused) {
                SoundManager.playSound(event, repeat);
            }
        }
    }

    public static final void clearEvent() {
        SoundManager.stopAll();
        pendingEvent = -1;
    }

    public static final void repeatEvent() {
        if (pendingEvent > 0) {
            dispatchEvent(pendingEvent, true);
        }
    }
}
