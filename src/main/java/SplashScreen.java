/**
 * Plays the logo intro. In phase 0 the logo slides in and bounces for 1500 ms, phase 1 shows two
 * tiles for 500 ms, and phase 2 holds the full logo for 2100 ms. finish then drops the logo, stops
 * sounds, switches GameFlow to state 16, and sets phase 4 so draw does nothing. show must run
 * first, and a tap or key press skips the intro.
 */
public final class SplashScreen
{
    private static Atlas logo;
    private static int phase;
    private static int phaseTime;
    private static int logoX;
    private static int logoY;

    public static void tick(int delta)
    {
        int finish = 0;

        // Each step is capped at 200 ms, so a long stall cannot jump past a phase.
        phaseTime += Math.min(delta, 200);

        if (phase == 0)
        {
            final int w = (GameApp.screenWidth + logo.width()) >> 1;
            final int h = (GameApp.screenHeight - logo.height()) / 2;

            if (phaseTime > 1500)
            {
                phase = 1;

                phaseTime = 0;
            }
            else
            {
                // the logo slides in while bouncing every 500 ms
                final int t = phaseTime % 500 - 250;
                // With a 240 px screen and 100 px logo, w is 170: x starts at 240 and reaches the
                // centred 70 at 1500 ms. y is h at each 500 ms boundary and 0 halfway through.
                logoX = (GameApp.screenWidth - w) + w * (1500 - phaseTime) / 1500;
                logoY = (h * (t * t)) / 62500;
            }
        }
        else if (phase == 1)
        {
            if (phaseTime >= 500)
            {
                phase = 2;

                phaseTime = 0;
            }
        }
        else if (phase == 2)
        {
            if (phaseTime > 2100)
            {
                finish = 1;
            }
        }

        // A key press skips only while the 4194304 mask is not also held.
        if (finish != 0 || Controls.isHeld(16777216) && !Controls.isHeld(4194304))
        {
            finish();
        }

        if (Pointer.pressed)
        {
            finish();
        }
    }

    private static void finish()
    {
        logo = null;

        SoundManager.stopAll();

        GameFlow.setState(16);

        phase = 4;
    }

    public static void draw()
    {
        if (phase == 4)
        {
            return;
        }

        if (logo != null)
        {
            if (phase == 0)
            {
                logo.drawTile(0, 60, logo.height(), 0x00, logoX, logoY, 0);
            }
            else if (phase == 1)
            {
                int offsetY = 60;

                if (phaseTime > 250)
                {
                    offsetY += 19;
                }

                logo.drawTile(0, offsetY, logo.height(), 0x00, (GameApp.screenWidth - logo.width()) >> 1, (GameApp.screenHeight - logo.height()) >> 1, 0);
            }
            else
            {
                logo.drawAt((GameApp.screenWidth - logo.width()) >> 1, (GameApp.screenHeight - logo.height()) >> 1, 0x00);
            }
        }
    }

    public static void show()
    {
        logo = new Atlas(ResourceLoader.load(33555014), (byte) 0);
        phase = 0;
        phaseTime = 0;

        Strings.load(33555014);
        Loading.start();
        tick(0);

        SoundManager.playSound(184549951, false);
    }
}
