/**
 * Holds the demo-mode limits and message texts as static fields. loadDemoSettings fills them from
 * application properties, and loadRemainingPlays fills the play count from stored record 2.
 * GameApp calls the first while reading properties when demo mode is on, and the second from
 * loadState, so playLimit is set before loadRemainingPlays falls back to it.
 */
public final class DemoSettings {
	public static int remainingPlays;
	public static int playLimit;
	public static int gameLimit;
	public static int timeLimit;
	public static boolean demoActive;
	public static int extraLimit;
	public static String demoUrl;
	public static String infoText;
	public static String playExpText;
	public static String timeExpPrompt;
	public static String upgradePrompt;

	public static void loadDemoSettings() {
		demoUrl = GameApp.getProperty("Glu-Demo-URL", null);
		// Without a demo URL, demo mode is switched off by clearing GameApp.flags[2], and no other
		// field here is set.
		if (demoUrl == null) {
			GameApp.flags[2] = false;
		} else {
			AppFlow.labels[3] = GameApp.getProperty("Glu-Demo-Menu", Strings.get(570360385));
			playLimit = Integer.parseInt(GameApp.getProperty("Glu-Demo-Play-Limit", "0"));
			timeLimit = Integer.parseInt(GameApp.getProperty("Glu-Demo-Time-Limit", "0"));
			gameLimit = Integer.parseInt(GameApp.getProperty("Glu-Demo-Game-Limit", "0"));
			// When all three limits are zero or absent, the game limit is forced to 1, so at least
			// one limit is nonzero.
			if (playLimit == 0 && timeLimit == 0 && gameLimit == 0) {
				gameLimit = 1;
			}

			infoText = GameApp.getProperty("Glu-Demo-Info-Text", Strings.get(570360386));
			playExpText = GameApp.getProperty("Glu-Demo-Play-Exp", Strings.get(570360395));
			timeExpPrompt = GameApp.getProperty("Glu-Demo-Time-Exp-Prompt", Strings.get(570360398));
			upgradePrompt = GameApp.getProperty("Glu-Demo-Upgrade-Prompt", Strings.get(570360394));
			GameApp.getProperty("Glu-Demo-Unavailable-Text", Strings.get(570360393));
		}
	}

	public static void loadRemainingPlays() {
		if (Storage.hasData(2)) {
			byte[] data = Storage.readData(2);
			// Only the first stored byte is used, read as a signed value.
			remainingPlays = data[0];
		} else {
			remainingPlays = playLimit;
		}

	}
}
