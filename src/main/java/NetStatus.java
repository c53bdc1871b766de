/* The sound (1003) and vibration (1004) settings: SoundManager's switches. Vibration is kept in GameApp's state. */
public final class NetStatus {
    public static boolean isSoundOn() {
        return SoundManager.soundEnabled;
    }

    public static void setSoundOn(boolean on) {
        SoundManager.soundEnabled = on;
    }

    public static boolean isEffectsOn() {
        return SoundManager.keepLoaded;
    }

    public static void setEffectsOn(boolean on) {
        SoundManager.keepLoaded = on;
        GameApp.saveState();
    }
}
