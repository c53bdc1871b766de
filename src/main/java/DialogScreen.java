/**
 * Shows a dialog built either from an option array or from free text with two commands, and turns
 * softkey and pointer presses into GameFlow.labelFor calls. Both show methods reuse one layer id,
 * allocated on first use. Each remembers what it showed, so refresh can rebuild the same dialog.
 * update advances Animation and Dialog every frame and reads input only once Animation is no
 * longer busy.
 */
public final class DialogScreen {
	/**
	 * Layer id from Layers.allocate; -1 until the first dialog, then kept for every later one.
	 */
	private static int currentId;
	/**
	 * Option array in use: text id at index 1, commands at 2 and 4, softkey label ids at 3 and 5,
	 * and a flag at 6.
	 */
	private static int[] options;
	private static boolean hasOptions;
	private static String message;
	private static int leftId;
	private static int rightId;

	static {
		currentId = -1;
		hasOptions = false;
		message = null;
		leftId = 0;
		rightId = 0;
	}

	public static void update(int delta) {
		Animation.update(delta);
		Dialog.update(delta);
		if (!isBusy()) {
			boolean leftPressed = Controls.isPressed(8388608);
			boolean rightPressed = Controls.isPressed(16777216);
			int softkeyTop;
			if (Pointer.pressed) {
				// Pointer taps count as softkey presses only within the bottom two and a half text
				// lines and within three label widths of a screen edge.
				softkeyTop = GameApp.screenHeight - GameFlow.font.getLineHeight() * 5 / 2;
				if (options[4] != 1000 && Pointer.y > softkeyTop && Pointer.x < 3 * GameFlow.font.stringWidth(Animation.leftLabel)) {
					rightPressed = true;
				} else if (options[2] != 1000 && Pointer.y > softkeyTop
						&& Pointer.x > GameApp.screenWidth - 3 * GameFlow.font.stringWidth(Animation.rightLabel)) {
					leftPressed = true;
				}
			}

			// Pointer state is cleared on each update that reads input, so one tap is not handled
			// again on later frames.
			Pointer.clear();
			if (leftPressed || rightPressed) {
				// Command 1000 marks an empty slot, so a press on that side does nothing.
				if (leftPressed && options[2] != 1000) {
					GameFlow.labelFor(options[2]);
				} else if (rightPressed && options[4] != 1000) {
					GameFlow.labelFor(options[4]);
				}
			}

		}
	}

	public static void draw() {
		Animation.draw();
		Dialog.draw();
	}

	public static void refresh() {
		if (hasOptions) {
			if (options != null) {
				showOptions(options);
			}
		} else if (message != null) {
			showPrompt(message, leftId, rightId);
		}

	}

	public static void showOptions(int[] newOptions) {
		message = null;
		if (currentId == -1) {
			currentId = Layers.allocate();
		}

		options = newOptions;
		hasOptions = true;
		Animation.begin();
		Animation.setLayer(-1);
		Animation.setActiveId(currentId);
		String text;
		// Two text ids are built specially: one fills a template with the version and other
		// strings, adding extra lines when cheats are on; the other joins two strings with a blank
		// line.
		if (newOptions[1] == 570360396) {
			String template = Strings.get(newOptions[1]);
			String[] values = new String[] { Strings.get(570360073), GameApp.midletVersion, Strings.get(570360084), Strings.get(570360077),
					Strings.get(570360078),
					(GameApp.cheatsEnabled ? new StringBuffer().append("\n\n$Name: COD7_20100908-0757_J $\n\n")
							.append(Strings.get(570360118)).toString() : "") };
			text = StringUtil.format(template, values);
		} else if (newOptions[1] == 570360387) {
			text = new StringBuffer().append(Strings.get(570360387)).append("\n\n").append(Strings.get(570360381)).toString();
		} else {
			text = Strings.get(newOptions[1]);
		}

		// An index 6 value of 1 sets Dialog.show's fourth argument; prompts always pass true
		// there.
		Dialog.show(text, currentId, false, newOptions[6] == 1, false);
		Animation.setSoftkeys(newOptions[5], newOptions[3]);
		Animation.setInteractive(false);
	}

	/**
	 * Gives -2 one label id and 1000 no label (0). 1001 and every other value below 1000 share a
	 * second id, and values above 1001 a third; for example, 5 and 1001 get the same label.
	 */
	private static int messageIdFor(int command) {
		return command == -2 ? 570360115 : (command == 1000 ? 0 : (command != 1001 && command >= 1000 ? 570360113 : 570360114));
	}

	public static void showPrompt(String text, int left, int right) {
		message = text;
		leftId = left;
		rightId = right;
		hasOptions = false;
		if (currentId == -1) {
			currentId = Layers.allocate();
		}

		// Six slots are built so update finds the left command at index 2 and the right at index
		// 4, the same slots showOptions uses.
		options = new int[] { 0, -1, left, -1, right, -1 };
		Animation.begin();
		Animation.setLayer(-1);
		Animation.setActiveId(currentId);
		Dialog.show(text, currentId, false, true, false);
		// Label ids go right first, then left, matching showOptions, which passes index 5 before
		// index 3.
		Animation.setSoftkeys(messageIdFor(right), messageIdFor(left));
		Animation.setInteractive(false);
		Pointer.clear();
	}

	public static boolean isBusy() {
		return Animation.isBusy();
	}

	public static void close() {
		Animation.reset();
	}
}
