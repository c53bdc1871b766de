/*
 * Holds the application's global state and runs its frame loop. It reads configuration from
 * application properties, saves and loads a small settings record, tracks screen size, and drives
 * AppFlow. runLoop ticks AppFlow with the elapsed time under the midlet lock and then repaints;
 * render paints under the same lock. startThread records an action number and starts a thread on
 * the midlet, and runAction dispatches on that number. pause and resume switch the paused flag;
 * runLoop keeps looping only while gameThread is the thread that owns the loop.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameApp {
	public static GameCanvas canvas;
	/**
	 * Index 2 is the demo switch and index 0 follows the upsell properties, both set in
	 * readAppProperties.
	 */
	public static final boolean[] flags = new boolean[3];
	public static int canvasVariance;
	public static boolean cheatsEnabled;
	private static String[] controlTable;
	/**
	 * Action number for the thread started by startThread; runAction reads it, and for action 2
	 * actionArgs[0] must be the URL string.
	 */
	public static int action;
	public static Object[] actionArgs;
	public static boolean needsInit;
	public static boolean needsRepaint;
	/**
	 * Milliseconds; a frame gap above this pauses without stopping the loop, and 0 disables the
	 * check.
	 */
	private static int idleThreshold;
	private static int minimumDelay;
	private static long lastFrameTime;
	/**
	 * Last accepted frame delta, reused when a gap exceeds one second; resume sets it to 1000.
	 */
	private static long lastDelta;
	private static long totalTime;
	public static boolean paused;
	/**
	 * Set by pause and cleared at the start of each frame; while it is set, render reloads fonts
	 * after painting.
	 */
	private static boolean frameDropped;
	public static boolean forceTryCatch;
	private static String orientation;
	public static int screenHeight, screenWidth;
	public static int halfWidth;
	/**
	 * Last size seen in the wanted orientation, used in place of a size reported the other way
	 * round; 0 until one is seen.
	 */
	private static int savedWidth;
	private static int savedHeight;
	private static boolean doubleBuffer;
	public static Thread gameThread;
	private static Thread loopThread;
	public static String locale;
	/**
	 * Number of runAction calls in progress; while nonzero, runLoop sleeps 100 ms per frame.
	 */
	private static int actionDepth;
	/**
	 * One slot per action number 0 to 10, cleared when that action finishes.
	 */
	public static Thread[] threads;

	static {
		savedWidth = 0;
		savedHeight = 0;
		doubleBuffer = false;
		idleThreshold = 0;
		minimumDelay = 0;
		actionDepth = 0;
		controlTable = new String[10];
		lastFrameTime = 0L;
		lastDelta = 0L;
		totalTime = 0L;
		// Starts paused, so the first resume starts the loop thread.
		paused = true;
		frameDropped = false;
		threads = new Thread[11];
		needsInit = true;
		needsRepaint = true;
	}

	public static GameCanvas createCanvas() {
		canvas = new GameCanvas();
		orientation = "portrait";
		canvasVariance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
		onSizeChanged(canvas.getWidth(), canvas.getHeight());
		return canvas;
	}

	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Counts itself in actionDepth while running, prints any exception, and clears its thread slot
	 * in every case.
	 */
	public static void runAction() {
		++GameApp.actionDepth;

		try {
			switch (action) {
			case 0:
				AppFlow.loadMenu();
				break;
			case 2:
				midlet.platformRequest((String) actionArgs[0]);
				ThreadUtil.sleep(100L);
				midlet.notifyDestroyed();
				break;
			case 3:
				midlet.notifyDestroyed();
				break;
			case 4:
				MapLoader.flushQueue();
				break;
			case 5:
				MapLoader.flushQueue();
				break;
			case 6:
				GameController.startLevel(StateController.level);
				GameController.tick();
				// busy is cleared only when the work returns normally; an exception leaves it set.
				StateController.busy = false;
				break;
			case 7:
				GameController.resetState(true);
				StateController.busy = false;
				break;
			case 8:
				MapLoader.flushQueue();
				StateController.busy = false;
				break;
			case 9:
				AppFlow.initGame();
				break;
			case 10:
				AppFlow.initGameAssets();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			--GameApp.actionDepth;
			threads[action] = null;
		}

	}

	/**
	 * Passing true skips everything. Numbers go through Integer.parseInt, so a malformed numeric
	 * property throws out of this method.
	 */
	public static void readAppProperties(boolean skip) {
		if (!skip) {
			midletVersion = getProperty("MIDlet-Version", "1.0.0");
			locale = getProperty("Glu-Locale", null);
			// A locale of "multi" falls back to English strings.
			if (locale.equals("multi")) {
				Strings.setLocale("en");
			} else {
				Strings.setLocale(locale);
			}

			Controls.leftKeyCode = Integer.parseInt(getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
			Controls.rightKeyCode = Integer.parseInt(getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
			Controls.backKeyCode = Integer.parseInt(getProperty("Glu-Back-Key-Code", String.valueOf(-11)));
			Controls.setSoftkeyReverse(StringUtil.toBoolean(getProperty("Glu-Softkey-Reverse", null)));
			Controls.leftKeyOffset = Integer.parseInt(getProperty("Glu-Left-Key-Offset", "0"));
			Controls.rightKeyOffset = Integer.parseInt(getProperty("Glu-Right-Key-Offset", "0"));
			GameApp.keyGapTime = Integer.parseInt(getProperty("Glu-Key-Gap-Time", "0"));
			// The property is added to the current volume, then capped at 100, and a result of 0
			// or below becomes 10; for example, 50 plus -60 gives 10.
			SoundManager.volume += Integer.parseInt(getProperty("Glu-Sound-Volume", "0"));
			if (SoundManager.volume > 100) {
				SoundManager.volume = 100;
			}

			if (SoundManager.volume <= 0) {
				SoundManager.volume = 10;
			}

			String keyTrans = getProperty("Glu-Key-Trans", null);
			if (keyTrans != null && !keyTrans.equals("")) {
				try {
					// Space-separated integers; a table is taken only when the count is even, and
					// a bad number leaves the previous table in place.
					String[] parts = StringUtil.split(keyTrans, 32);
					if ((parts.length & 1) == 0) {
						int[] table = new int[parts.length];

						int index;
						for (index = 0; index < table.length; ++index) {
							table[index] = Integer.parseInt(parts[index]);
						}

						Controls.keyTranslate = table;
					}
				} catch (Exception e) {
					System.out.println("JADKEY__KEY_TRANSLATE_TABLE EXCEPTION");
				}
			}

			String controls = getProperty("Glu-Control-Table", null);
			if (controls != null && !controls.equals("")) {
				try {
					// Entries are separated by '~', character 126.
					String[] entries = StringUtil.split(controls, 126);

					// copying stops at the exception thrown once either array runs out
					for (int index = 0; index < entries.length || index < controlTable.length; ++index) {
						controlTable[index] = entries[index];
					}
				} catch (Exception e) {
				}
			}

			StringUtil.toBoolean(getProperty("Glu-Release-All-Keys", null));
			flags[2] = StringUtil.toBoolean(getProperty("Glu-Demo-Enabled", null));
			if (flags[2]) {
				DemoSettings.loadDemoSettings();
			}

			ignoreNotify = StringUtil.toBoolean(getProperty("Glu-Ignore-Notify", null));
			wapType = getProperty("Glu-Wap-Type", "0");
			// Type 2 is treated as 1. When an upsell URL is set, upsell stays on only for type 1
			// with its enable property true.
			if (wapType.equals("2")) {
				wapType = "1";
			}

			upsellUrl = getProperty("Glu-Upsell-URL", null);
			if (upsellUrl != null) {
				flags[0] = StringUtil.toBoolean(getProperty("Glu-Upsell-Enabled", null));
				if (!wapType.equals("1")) {
					flags[0] = false;
				}
			}

			platReqMode = Integer.parseInt(getProperty("Glu-Plat-Req-Mode", "0"));
			// Unlike the other flags, this one passes "true" as its default rather than null.
			forceTryCatch = StringUtil.toBoolean(getProperty("Glu-Force-Try-Catch", "true"));
			noVibration = StringUtil.toBoolean(getProperty("Glu-No-Vibration", null));
			doubleBuffer = StringUtil.toBoolean(getProperty("Glu-Use-Double-Buffer", null));
			cheatsEnabled = StringUtil.toBoolean(getProperty("Glu-Cheats-Enable", null));
			GameController.setCheatEnabled(cheatsEnabled);
			Strings.testLocalisation = StringUtil.toBoolean(getProperty("Glu-Test-Localisation", null));
			idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));
			minimumDelay = Integer.parseInt(getProperty("Glu-Minimum-Delay", String.valueOf(10)));
		}

	}

	/**
	 * A read failure deletes record 0, and a failure or missing record leaves vibration off. Demo
	 * plays load last, relying on readAppProperties having filled DemoSettings.
	 */
	public static void loadState() {
		boolean success = false;
		if (Storage.hasData(0)) {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			try {
				byte[] data = Storage.readData(0);
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				SoundManager.vibrationOn = dis.readBoolean();
				success = true;
			} catch (IOException e) {
				Storage.deleteData(0);
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}

					if (dis != null) {
						dis.close();
					}
				} catch (IOException e) {
					;
				}

			}
		}

		if (!success) {
			SoundManager.vibrationOn = false;
		}

		if (flags[2]) {
			DemoSettings.loadRemainingPlays();
		}

	}

	public static void saveState() {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try {
			baos = new ByteArrayOutputStream(512);
			dos = new DataOutputStream(baos);
			dos.writeBoolean(SoundManager.vibrationOn);
			// The record is padded with zeros to exactly 512 bytes; one boolean byte is followed
			// by 511 zeros. On an I/O error nothing is written.
			int padding = 512 - baos.size();

			for (int remaining = padding; remaining-- > 0;) {
				baos.write(0);
			}

			baos.close();
			byte[] data = baos.toByteArray();
			Storage.writeData(0, data);
		} catch (IOException e) {
			;
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}

				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				;
			}

		}

	}

	public static void onSizeChanged(int width, int height) {
		// In portrait, a size taller than wide is saved; otherwise the saved size is used, or
		// width and height are swapped if none is saved yet. For example, after 240x320 is saved,
		// a report of 320x240 becomes 240x320.
		height += canvasVariance;
		if (orientation != null) {
			if ((!orientation.equals("landscape") || height >= width) && (!orientation.equals("portrait") || height <= width)) {
				if (savedHeight == 0) {
					int swap = width;
					width = height;
					height = swap;
				} else {
					width = savedWidth;
					height = savedHeight;
				}
			} else {
				savedWidth = width;
				savedHeight = height;
			}

			if (doubleBuffer) {
				Painter.resize(canvas.getWidth(), canvas.getHeight());
			}
		} else if (doubleBuffer && (Painter.offscreen == null || height > screenHeight || width > screenWidth)) {
			Painter.resize(width, height);
		}

		// The adjusted size lasts only through the menu layout below; screenWidth and screenHeight
		// are then reset to the canvas size, while halfWidth keeps the adjusted value.
		screenWidth = width;
		halfWidth = width >>> 1;
		screenHeight = height;
		if (AppFlow.state == 3) {
			AppFlow.layoutMenu(canvas.getWidth(), canvas.getHeight());
		}

		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// States 6 and 12 resume GameFlow; any other state is reapplied.
		if (AppFlow.state != 6 && AppFlow.state != 12) {
			AppFlow.applyState(AppFlow.state);
		} else {
			GameFlow.resume();
		}

	}

	public static void runLoop() {
		Thread current = Thread.currentThread();
		// Only one thread runs the loop. A newcomer waits in 50 ms steps while another owns it,
		// and returns once gameThread no longer points to it.
		synchronized (canvas) {
			while (loopThread != null) {
				if (gameThread != current) {
					return;
				}

				ThreadUtil.sleep(50L);
			}

			loopThread = current;
		}

		do {
			frameDropped = false;

			try {
				long now;
				long delta;
				// busy-wait until at least 10 ms have passed since the last frame
				while ((delta = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {
				}

				lastFrameTime = now;
				// A gap over 1000 ms is replaced by the previous delta, so one stall does not
				// become a huge game step.
				if (idleThreshold > 0 && delta > (long) idleThreshold) {
					pause(false);
				}

				if (delta > 1000L) {
					delta = lastDelta;
				}

				if (GameController.cheatEnabled && delta > 0L) {
					// fps is computed only with cheats on; for example, a 40 ms delta gives 25.
					fps = 1000 / (int) delta;
				}

				lastDelta = delta;
				if (paused) {
					ThreadUtil.sleep(50L);
				} else {
					synchronized (midlet) {
						// Ticking under the midlet lock, which render also takes, keeps a tick and
						// a paint from overlapping.
						Controls.pressedKeys = Controls.pendingKeys;
						Controls.pendingKeys = 0;
						AppFlow.tick((int) delta);
					}

					// State 11 ends the loop by clearing gameThread, then opens the exit URL if
					// one is set or closes the app.
					if (AppFlow.state == 11) {
						gameThread = null;
						if (exitUrl != null) {
							GameCanvas.openUrl(midlet, exitUrl);
						} else {
							midlet.notifyDestroyed();
						}
					}
				}

				if (!paused) {
					needsRepaint = true;
					if (doubleBuffer && Painter.pendingBuffer != null) {
						Painter.selectBuffer(Painter.pendingBuffer);
						render();
					}

					canvas.repaint();
					canvas.serviceRepaints();
				}

				long sleepTime = 100L;
				if (actionDepth == 0) {
					sleepTime = Math.max(0L - delta, (long) minimumDelay);
				}

				totalTime += delta;
				if (sleepTime > 0L) {
					ThreadUtil.sleep(sleepTime);
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Exception at run(): ").append(e).toString());
				// An exception ends the loop except in states 3, 4, 12 and 13, where the loop
				// continues.
				if (AppFlow.state != 3 && AppFlow.state != 4 && AppFlow.state != 13 && AppFlow.state != 12) {
					gameThread = null;
				}
			}
		} while (gameThread == loopThread);

		loopThread = null;
	}

	/**
	 * Exceptions are swallowed, so a failed paint leaves needsRepaint set for the next attempt.
	 */
	public static void render() {
		try {
			synchronized (midlet) {
				// While the displayed and pending buffers differ, the offscreen image is drawn as
				// it is instead of painting a new frame.
				if (doubleBuffer && Painter.displayBuffer != Painter.pendingBuffer) {
					Painter.drawBuffer(Painter.offscreen, 0, 0, 0);
				} else {
					if (!needsRepaint) {
						return;
					}

					if (needsInit) {
						Fonts.releaseFonts();
						Fonts.loadFonts();
						needsInit = false;
					}

					AppFlow.paint();
					if (frameDropped) {
						Fonts.releaseFonts();
						Fonts.loadFonts();
					}
				}

				needsRepaint = false;
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Only stopLoop=true sets paused and clears gameThread, which ends runLoop after its current
	 * frame. With false, as the idle check uses, the game keeps ticking.
	 */
	protected static void pause(boolean stopLoop) {
		SoundManager.stopAll();
		if (!paused) {
			if (stopLoop) {
				gameThread = null;
				paused = true;
				Strings.paused = true;
			}

			StateController.cancelRequested = true;
			Controls.clearInput();
			SoundManager.stopAll();
			needsInit = true;
		}

		frameDropped = true;
	}

	/**
	 * Timing restarts from now, so the new loop's first delta is small.
	 */
	protected static void resume() {
		if (paused) {
			paused = false;
			Strings.paused = false;
			lastFrameTime = System.currentTimeMillis();
			lastDelta = 1000L;
			gameThread = new Thread(canvas);
			gameThread.start();
		}
	}

	public static String getProperty(String key, String defaultValue) {
		String value;
		if ((value = midlet.getAppProperty(key)) == null) {
			return defaultValue;
		} else {
			value = value.trim();
			return value;
		}
	}

	public static boolean isPortrait() {
		return canvas.getWidth() <= canvas.getHeight();
	}

	/**
	 * actionArgs is reset to null on each call, and the thread is stored at the action's index
	 * until runAction clears it.
	 */
	public static void startThread(int newAction) {
		action = newAction;
		actionArgs = null;
		threads[newAction] = new Thread(midlet);
		threads[newAction].start();
	}

	public static int fps;
	public static String wapType;
	public static String upsellUrl;
	public static int platReqMode;
	public static boolean noVibration;
	/**
	 * True until readAppProperties overwrites it from its property.
	 */
	public static boolean ignoreNotify = true;
	public static String midletVersion;
	public static int keyGapTime;
	public static String exitUrl;
	public static cod7_j2me midlet;
}
