/* The sound (1003) and vibration (1004) settings: SoundManager's switches. Vibration is kept in GameApp's state. */
public final class Settings {
    public static boolean isSoundOn() {
        return SoundManager.soundEnabled;
    }

    public static void setSoundOn(boolean on) {
        SoundManager.soundEnabled = on;
    }

    public static boolean isVibrationOn() {
        return SoundManager.vibrationOn;
    }

    public static void setVibrationOn(boolean on) {
        SoundManager.vibrationOn = on;
        // Written at once, so the choice outlives a quit; setSoundOn writes nothing.
        GameApp.saveState();
    }
}
