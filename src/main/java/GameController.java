/**
 * Runs one level of play. startLevel creates the level's controlled object and registers it with
 * Dispatcher, and resetState tears that state back down. tick waits for the HUD and timer, then
 * prepares the scene. Each frame, advance turns key bits and pointer taps, holds and drags into
 * numeric commands for the focused object, then steps the dispatcher, HUD and camera; render draws
 * the result afterwards from the same statics. The held-direction and fire flags record which
 * press commands went out, so each release command is sent once. pendingDelay runs the prompt
 * animation that scheduleNext starts.
 */
public final class GameController
{
    /**
     * Id of the object created by startLevel, or -1 when no level is running; tick posts command
     * 222 to it.
     */
    public static int selectedId = -1;
    /**
     * Value returned by advance; the code here only ever sets it to 0.
     */
    public static int lastResult = 0;
    /**
     * -1 means no prompt animation. A positive value is the milliseconds of lastDelta time left on
     * it. 0 means it was stopped and advance waits for Animation.isFinished before going back to
     * -1.
     */
    private static int pendingDelay = -1;
    /**
     * Set when a tap near the actor sent 144; releaseFire sends 165 once and clears it.
     */
    private static boolean fireHeld = false;
    /**
     * The four direction flags mirror the last direction command sent to the focus, so each press
     * (148, 145, 147, 146) is paired with exactly one release (169, 166, 168, 167).
     */
    private static boolean upHeld = false;
    private static boolean rightHeld = false;
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    public static int idleTicks;
    /**
     * Cycles 0, 1, 2 once per advance call.
     */
    private static int frameIndex = 0;
    public static int actionCount = 0;
    /**
     * Milliseconds left before a tap on the focused object may send 144 again or move it; set to
     * 1000 and counted down by lastDelta.
     */
    private static int releaseTimer;
    /**
     * While positive, render paints the screen black; it only counts down while messages are
     * hidden.
     */
    public static int cooldown = 0;
    public static int pendingTimer;
    public static boolean cheatEnabled = false;
    /**
     * Three quarters of the delta last passed to advance, used for every countdown and update in
     * that frame.
     */
    public static int lastDelta;
    /**
     * When the focus is kind 171 and this is not -1, the tap-on-actor test measures from this
     * object instead of the focus.
     */
    public static int linkedIndex = -1;
    /**
     * Passed to EffectPlayer.trigger when a tag-160 object is dragged to a new spot.
     */
    public static int targetIndex = 0;

    /**
     * Requests are ignored unless GameApp.cheatsEnabled is set.
     */
    public static void setCheatEnabled(boolean enabled)
    {
        if (GameApp.cheatsEnabled)
        {
            cheatEnabled = enabled;
        }
    }

    /**
     * The object of type level + 6 (level 3 gives type 9) is created and registered between
     * FrameSync.begin and end. The camera and counters are then reset, and the prompt is started
     * with a 2000 ms delay.
     */
    public final static void startLevel(int level)
    {
        Messages.resetHud();

        FrameSync.begin();

        Timer.start(level);

        GameObject character = GameObject.create(level + 6, 0, 0, (byte)-1, (byte)0);
        selectedId = character.getId();
        Dispatcher.add(character);

        FrameSync.end();

        Camera.reset();

        actionCount = 0;
        Stats.targets = 0;
        Flags.soldierLost = false;
        Controls.focus = -1;

        scheduleNext();
    }

    /**
     * Undoes what startLevel and advance set up; the save slot is cleared only when clearSave is
     * true.
     */
    public final static void resetState(boolean clearSave)
    {
        Dialog.pending = 0;
        Timer.reset();
        if (clearSave)
        {
            SaveSlot.clear();
        }
        Dispatcher.reset();
        GameObject.clearAll();
        Camera.reset();
        FrameSync.pause();
        pendingDelay = -1;
        actionCount = 0;
        Stats.targets = 0;
        Flags.soldierLost = false;
        cooldown = 0;

        // Held flags are dropped without sending release commands, because GameObject.clearAll has
        // already removed the objects that would receive them.
        fireHeld = false;
        upHeld = false;
        rightHeld = false;
        downHeld = false;
        leftHeld = false;

        Controls.focus = -1;

        Messages.visible = false;
        Messages.redrawAll = false;

        selectedId = -1;
        lastResult = 0;

        GameApp.collectGarbage();
    }

    public final static boolean tick()
    {
        boolean ready = false;

        // Spins until Sprite.hud.isFinished and Timer.isDone both hold in the same pass, so ready
        // is true once the loop ends.
        while (!ready)
        {
            ready = true;

            ready = ready
                && Sprite.hud.isFinished()
                && Timer.isDone();
        }

        if (ready)
        {
            // This sprite is built and measured locally and is not kept.
            Sprite sprite = new Sprite((byte) 0);
            sprite.put(0, 0);
            sprite.put(7);
            sprite.measure();

            Hud.reset();
            Messages.resetPortrait();
            // The level's object receives command 222 only after the HUD and portrait have been
            // reset.
            Dispatcher.post(selectedId, 222);

            SoundManager.prefetchSound(184549912);
            SoundManager.prefetchSound(184549913);
            SoundManager.prefetchSound(184549914);
            SoundManager.prefetchSound(184549916);
            SoundManager.prefetchSound(184549918);
            SoundManager.prefetchSound(184549919);

            SceneTransition.open(570360139 + StateController.level);
        }

        return ready;
    }

    /* the messages take the screen: the pending soft key prompt of scheduleNext goes */
    public final static void reset()
    {
        // Setting -1 also makes advance skip the countdown and render skip Animation.draw.
        pendingDelay = -1;
    }

    /**
     * Starts a looping animation and lets it run for 2000 ms of lastDelta time; advance then stops
     * it and clears pendingDelay once it finishes.
     */
    public final static void scheduleNext()
    {
        pendingDelay = 2000;
        Animation.start(0, 570360115);
        Animation.setLoop(true);
    }

    /**
     * Returns false for -1 and true only for the nine listed types; advance moves draggable
     * objects to the pointer instead of steering them.
     */
    public final static boolean isDraggable(int objectId)
    {
        if (objectId == -1)
        {
            return false;
        }

        GameObject gameObject = GameObject.get(objectId);
        final int objectType = gameObject.getType();

        return
            objectType == 82
            || objectType == 128
            || objectType == 160
            || objectType == 161
            || objectType == 162
            || objectType == 129
            || objectType == 172
            || objectType == 173
            || objectType == 171;
    }

    /**
     * Called when the pointer is released. The focus check here repeats the one inside
     * releaseDirections, and releaseFire does its own check.
     */
    public final static void flushHeld()
    {
        releaseFire();
        if (Controls.focus != -1)
        {
            releaseDirections();
        }
    }

    /**
     * Sends each held direction's release command once and clears its flag. With no focus it
     * returns early and leaves the flags set.
     */
    public final static void releaseDirections()
    {
        if (Controls.focus == -1)
        {
            return;
        }

        if (upHeld)
        {
            upHeld = false;
            GameObject.send(Controls.focus, 169);
        }
        if (rightHeld)
        {
            rightHeld = false;
            GameObject.send(Controls.focus, 166);
        }
        if (downHeld)
        {
            downHeld = false;
            GameObject.send(Controls.focus, 168);
        }
        if (leftHeld)
        {
            leftHeld = false;
            GameObject.send(Controls.focus, 167);
        }
    }

    /**
     * With no focus, fireHeld stays true until a later call finds one.
     */
    public final static void releaseFire()
    {
        if (Controls.focus == -1)
        {
            return;
        }

        if (fireHeld)
        {
            fireHeld = false;
            GameObject.send(Controls.focus, 165);
        }
    }

    /**
     * Runs one frame. While a scene transition is active, only the transition is updated. While
     * messages are visible, only the camera, dispatcher and messages run. Otherwise keys and
     * pointer input become commands and the whole simulation steps. The prompt countdown runs in
     * both non-transition cases.
     */
    public final static int advance(int delta)
    {
        // Scales delta by 3/4 with rounding down: delta 40 gives 120 >> 2 = 30.
        lastDelta = delta * 3;
        lastDelta >>= 2;

        if (cooldown > 0 && !Messages.visible)
        {
            // Clamped at zero: cooldown 20 with lastDelta 30 gives -10, which becomes 0.
            cooldown -= lastDelta;

            if (cooldown < 0)
            {
                cooldown = 0;
            }
        }

        if (SceneTransition.isActive())
        {
            SceneTransition.update(lastDelta);
        }
        else
        {
            if (Messages.visible)
            {
                // Transition frames keep counting down while messages cover the screen.
                if (SceneTransition.frames > 0)
                {
                    SceneTransition.frames -= lastDelta;
                }

                Camera.update(lastDelta);
                Dispatcher.update();
                Messages.update(lastDelta);
            }
            else
            {
                if (SceneTransition.frames > 0)
                {
                    SceneTransition.frames -= lastDelta;
                }

                int simFocus = Controls.focus;

                // send a press or release command for every key bit that changed
                int changed = Controls.keys ^ PrevState.keys;
                // PrevState.keys is updated before the loop, so inside it a set bit means the key
                // is now down (command i + 144) and a cleared bit means it was released (command i
                // + 165).
                PrevState.keys = Controls.keys;
                if (changed != 0)
                {
                    // Scans bits 0x10 up to 1 << 24, which is 21 bits with i from 0 to 20. Presses
                    // map to 144..164 and releases to 165..185; for example, bit 0x10 going down
                    // sends 144.
                    int key = 0x10;
                    int i = 0;
                    while (key <= 16777216)
                    {
                        if ((changed & key) != 0)
                        {
                            if ((PrevState.keys & key) != 0)
                            {
                                GameObject.send(simFocus, i + 144);
                            }
                            else
                            {
                                GameObject.send(simFocus, i + 165);
                            }
                        }

                        key <<= 1;
                        ++i;
                    }
                }

                if (releaseTimer > 0)
                {
                    releaseTimer -= lastDelta;
                }

                if (Pointer.pressed)
                {
                    // Top strip 50 px high. x in 0..86 sends 160, and x in 87..161 sends 149 and
                    // also clears releaseTimer, so the next tap on the object is not held back.
                    if (Pointer.y < 50 && Pointer.x >= 0 && Pointer.x < 162)
                    {
                        if (Pointer.x < 87)
                        {
                            GameObject.send(Controls.focus, 160);
                            Pointer.consume();
                        }
                        else if (Pointer.x < 162)
                        {
                            GameObject.send(Controls.focus, 149);
                            Pointer.consume();
                            releaseTimer = 0;
                        }
                    }
                    else if (
                        Pointer.y >= GameApp.screenHeight - 35
                        && Pointer.y <= GameApp.screenHeight
                        && Pointer.x >= GameApp.halfWidth - 50
                        && Pointer.x <= GameApp.halfWidth + 50
                        && Controls.focus != -1
                        && TagSet.has(GameObject.get(Controls.focus).kind, 160))
                    {
                        // Bottom-centre button: within 35 px of the bottom and 50 px of the
                        // horizontal centre. It only acts for a tag-160 focus, the same case in
                        // which render draws a prompt there.
                        GameObject.send(Controls.focus, 144);
                    }
                    else
                    {
                        // Stays true unless the tap lands on the actor, which keeps the drag logic
                        // below from also handling that tap.
                        boolean tapFree = true;

                        if (Controls.focus != -1 && (GameObject.get(Controls.focus).kind == 23
                            || GameObject.get(Controls.focus).kind == 171))
                        {
                            int actorIdx = Controls.focus;
                            if (GameObject.get(Controls.focus).kind == 171
                                && linkedIndex != -1)
                            {
                                actorIdx = linkedIndex;
                            }

                            // object positions are fixed-point with 10 fractional bits
                            int playerX = GameObject.get(actorIdx).x >> 10;
                            int playerY = GameObject.get(actorIdx).y >> 10;

                            // Pointer coordinates are screen pixels; adding the camera offset
                            // converts them to world pixels, matching the object positions after
                            // >> 10.
                            int pointerX = Camera.x + Pointer.x;
                            int pointerY = Camera.y + Pointer.y;

                            // Square hit box of ±40 px: an actor at x 100 accepts pointer x
                            // 60..140. Directions are released before 144 so the press is not
                            // combined with movement.
                            if (Math.abs(playerX - pointerX) <= 40 && Math.abs(playerY - pointerY) <= 40)
                            {
                                releaseDirections();

                                GameObject.send(Controls.focus, 144);
                                fireHeld = true;
                                tapFree = false;
                            }
                        }

                        if (isDraggable(Controls.focus) && tapFree)
                        {
                            final int pointerX = Camera.x + Pointer.x;
                            final int pointerY = Camera.y + Pointer.y;

                            boolean clickedLinked = false;
                            final int objectId = Controls.focus;
                            // Objects tagged 160 never count as clicked on themselves. Other
                            // objects do within an 8 px box.
                            if (objectId != -1 && !TagSet.has(GameObject.get(Controls.focus).kind, 160))
                            {
                                final int x = GameObject.get(Controls.focus).x >> 10;
                                final int y = GameObject.get(Controls.focus).y >> 10;
                                clickedLinked = Math.abs(x - pointerX) <= 8
                                    && Math.abs(y - pointerY) <= 8;
                            }

                            if (clickedLinked)
                            {
                                // A tap on the object itself sends 144 at most once per 1000 ms,
                                // and never for kind 171.
                                if (releaseTimer <= 0 && GameObject.get(Controls.focus).kind != 171)
                                {
                                    GameObject.send(Controls.focus, 144);
                                    releaseTimer = 1000;
                                }
                            }
                            else if (releaseTimer <= 0)
                            {
                                // A tap elsewhere moves the object to the pointer, converting back
                                // to fixed point: world x 50 becomes 51200.
                                GameObject.get(Controls.focus).x = pointerX << 10;
                                GameObject.get(Controls.focus).y = pointerY << 10;

                                if (TagSet.has(GameObject.get(Controls.focus).kind, 160))
                                {
                                    EffectPlayer.trigger(GameObject.get(Controls.focus), targetIndex);
                                }
                            }
                        }
                    }
                }
                else if (Pointer.released)
                {
                    // A release ends any fire or direction still held from the previous press.
                    flushHeld();
                }

                // While the pointer is held, draggable objects follow it every frame, and a
                // kind-23 focus is steered toward it.
                if (Pointer.held && Controls.focus != -1)
                {
                    if (isDraggable(Controls.focus))
                    {
                        final int pointerX = Camera.x + Pointer.x;
                        final int pointerY = Camera.y + Pointer.y;
                        GameObject.get(Controls.focus).x = pointerX << 10;
                        GameObject.get(Controls.focus).y = pointerY << 10;
                    }
                    else if (GameObject.get(Controls.focus).kind == 23)
                    {
                        int playerX = GameObject.get(Controls.focus).x >> 10;
                        int playerY = GameObject.get(Controls.focus).y >> 10;

                        int pointerX = Camera.x + Pointer.x;
                        int pointerY = Camera.y + Pointer.y;

                        if (Math.abs(playerX - pointerX) <= 40 && Math.abs(playerY - pointerY) <= 40)
                        {
                            // Holding within 40 px of the actor stops all movement.
                            releaseDirections();
                        }
                        else
                        {
                            // Both vectors use the 10-bit fixed-point scale. The angle is mirrored
                            // to 360 minus the result when the pointer is to the right, so left
                            // and right give different angles. Adding 23 moves the sector borders
                            // by about half of a 45-degree sector.
                            int[] vector = {(pointerX - playerX) << 10, (pointerY - playerY) << 10};
                            int[] referenceVector = new int[]{0, 1024};

                            int angle;
                            if (vector[0] > 0)
                            {
                                angle = 360 - Angle.between(vector, referenceVector);
                            }
                            else
                            {
                                angle = Angle.between(vector, referenceVector);
                            }
                            angle += 23;
                            if (angle < 0)
                            {
                                angle += 360;
                            }

                            // one of eight 45-degree sectors around the object
                            int sector;
                            if (angle < 360)
                            {
                                // For example, angle 100 plus 23 gives 123, which is sector 2.
                                // Values of 360 or more wrap to the low sectors.
                                sector = angle / 45;
                            }
                            else
                            {
                                sector = (angle - 360) / 45;
                            }

                            // Sectors 0..7 map to down, down+left, left, up+left, up, up+right,
                            // right, down+right; the diagonal sectors hold two directions at once.
                            boolean down  = sector < 2 || sector > 6;
                            boolean left  = sector > 0 && sector < 4;
                            boolean up    = sector > 2 && sector < 6;
                            boolean right = sector > 4;

                            // A command is sent only when a direction's state changes, so holding
                            // steady sends nothing new.
                            if (upHeld != up)
                            {
                                upHeld = up;
                                if (up)
                                {
                                    GameObject.send(Controls.focus, 148);
                                }
                                else
                                {
                                    GameObject.send(Controls.focus, 169);
                                }
                            }
                            if (rightHeld != right)
                            {
                                rightHeld = right;
                                if (right)
                                {
                                    GameObject.send(Controls.focus, 145);
                                }
                                else
                                {
                                    GameObject.send(Controls.focus, 166);
                                }
                            }
                            if (downHeld != down)
                            {
                                downHeld = down;
                                if (down)
                                {
                                    GameObject.send(Controls.focus, 147);
                                }
                                else
                                {
                                    GameObject.send(Controls.focus, 168);
                                }
                            }
                            if (leftHeld != left)
                            {
                                leftHeld = left;
                                if (left)
                                {
                                    GameObject.send(Controls.focus, 146);
                                }
                                else
                                {
                                    GameObject.send(Controls.focus, 167);
                                }
                            }
                        }
                    }
                }

                // The pointer is cleared after handling so the same tap is not processed in the
                // next frame.
                Pointer.clear();

                Dispatcher.step(lastDelta);
                Hud.update();
                Camera.update(lastDelta);
                Dispatcher.update();

                // signal the eligible object farthest from the camera centre
                if (Stats.targets > 13)
                {
                    long bestScore = 0;
                    int bestIdx = -1;
                    for (int i = 0; i < GameObject.count; ++i)
                    {
                        GameObject obj = GameObject.get(i);
                        int kid = obj.getType();
                        if (kid == -1 || obj.isDead())
                        {
                            continue;
                        }
                        if (!TagSet.has(kid, 21))
                        {
                            continue;
                        }
                        if (Dispatcher.slotOf(i) == -1)
                        {
                            continue;
                        }
                        if (obj.isHidden())
                        {
                            continue;
                        }
                        if (TagSet.has(kid, 24) || TagSet.has(kid, 27)
                            || TagSet.has(kid, 34) || TagSet.has(kid, 266)
                            || TagSet.has(kid, 265) || TagSet.has(kid, 263))
                        {
                            continue;
                        }
                        int dx = Camera.centre[0] - obj.x;
                        int dy = Camera.centre[1] - obj.y;
                        long score = (long) dx * dx + (long) dy * dy;
                        if (score > bestScore)
                        {
                            bestScore = score;
                            bestIdx = i;
                        }
                    }
                    if (bestIdx != -1)
                    {
                        // The signal goes to the slot id, not to the object index.
                        int objId = Dispatcher.slotOf(bestIdx);
                        Dispatcher.signal(objId, 248);
                    }
                }
            }

            // Worked example: 2000 counted down by 30 per frame leaves 20 after 66 frames. On the
            // next frame 30 >= 20, so the animation stops and the delay becomes 0; once the
            // animation reports finished, it becomes -1.
            if (pendingDelay >= 0)
            {
                Animation.update(lastDelta);
                if (pendingDelay == 0)
                {
                    if (Animation.isFinished())
                    {
                        pendingDelay = -1;
                    }
                }
                else if (lastDelta >= pendingDelay)
                {
                    Animation.stop();
                    pendingDelay = 0;
                }
                else
                {
                    pendingDelay -= lastDelta;
                }
            }
        }
        frameIndex = (frameIndex + 1) % 3;
        return lastResult;
    }

    /**
     * An active transition draws alone. While transition frames or cooldown remain, the screen is
     * filled black; otherwise the world, HUD and the tag-160 prompt are drawn. Messages and the
     * pending prompt animation are painted on top in both cases.
     */
    public final static void render()
    {
        if (SceneTransition.isActive())
        {
            SceneTransition.render();
            return;
        }

        if (SceneTransition.frames > 0 || cooldown > 0)
        {
            Painter.setColor(0);
            Painter.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        }
        else
        {
            Timer.tick();
            Dispatcher.draw();
            Hud.draw();

            if (Controls.focus != -1 && !Messages.visible && TagSet.has(GameObject.get(Controls.focus).kind, 160))
            {
                // Subtraction binds before >>, so x is (screenWidth - textWidth) / 2: a 240 px
                // screen and 100 px text give 70.
                AppFlow.font.drawString(
                    Strings.get(570360123),
                    GameApp.screenWidth - AppFlow.font.stringWidth(Strings.get(570360123)) >> 1,
                    GameApp.screenHeight - AppFlow.font.getLineHeight()
                );
            }
        }
        Messages.paint();

        if (pendingDelay != -1)
        {
            Animation.draw();
        }
    }
}
