/*
 * Animates 60 snowflakes as small white rectangles over a 240 by 320 area. initFlakes must run
 * first to allocate the per-flake arrays and give each flake a position, fall speed, drift and
 * size. drawFlakes then moves and draws every flake in one call, so the snow advances once per
 * paint, with a shared random wind added to every flake's sideways motion.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snow {
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static int flakeCount = 60;
    private static int windSpeed = 0;
    private static int windTimer = 0;
    private static int[] flakeX = null;
    private static int[] flakeY = null;
    private static byte[] flakeSpeed = null;
    private static byte[] flakeDrift = null;
    private static int[] flakeSize = null;
    private static final Random random = new Random();

    static {
        new Random(System.currentTimeMillis());
    }

    public static void initFlakes(int seed) {
        windSpeed = 0;
        windTimer = 0;
        flakeX = new int[flakeCount];
        flakeY = new int[flakeCount];
        flakeSpeed = new byte[flakeCount];
        flakeDrift = new byte[flakeCount];
        flakeSize = new int[flakeCount];
        for (int i = 0; i < flakeCount; i++) {
            // nextInt() % 100 lies in -99..99, so starting x runs from -237 to 237 and y from -316
            // to 316.
            flakeX[i] = (random.nextInt() % 100) * screenWidth / 100;
            flakeY[i] = (random.nextInt() % 100) * screenHeight / 100;
            // Fall speed comes out from 1 to 11 pixels per frame and drift from -1 to 7; size is
            // -1, 0 or 1.
            flakeSpeed[i] = (byte) (6 + ((random.nextInt() % 100) * 6 / 100));
            flakeDrift[i] = (byte) (3 + ((random.nextInt() % 100) * 5 / 100));
            flakeSize[i] = (byte) (random.nextInt() % 2);
        }
    }

    public static void drawFlakes(Graphics graphics, int flakeColor) {
        int rnd = 0;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        if (windTimer > 1) {
            windTimer--;
        } else {
            // Wind changes every 121 to 279 frames to a speed from -9 to 9.
            windTimer = 200 + ((random.nextInt() % 100) * 80 / 100);
            windSpeed = (random.nextInt() % 100) * 10 / 100;
        }
        for (int i = 0; i < flakeCount; i++) {
            // one random number supplies the drift digits for nine flakes
            if (i % 9 == 0) {
                rnd = random.nextInt();
            }
            flakeY[i] += flakeSpeed[i];
            if (flakeY[i] > screenHeight) {
                flakeY[i] = 0;
            }
            flakeX[i] += flakeDrift[i] + windSpeed;
            if (flakeX[i] > screenWidth) {
                flakeX[i] = 0;
            }
            if (flakeX[i] < 0) {
                flakeX[i] += screenWidth;
            }
            // Digit 9 raises drift, while digits below 2, including the negative ones a negative
            // rnd gives, lower it. Drift then stays in 0..5, with anything above 5 set to 4.
            int lastDigit = rnd % 10;
            rnd /= 10;
            if (lastDigit > 8) {
                flakeDrift[i] = (byte) (flakeDrift[i] + 1);
            }
            if (lastDigit < 2) {
                flakeDrift[i] = (byte) (flakeDrift[i] - 1);
            }
            if (flakeDrift[i] < 0) {
                flakeDrift[i] = 0;
            }
            if (flakeDrift[i] > 5) {
                flakeDrift[i] = 4;
            }
            graphics.drawRect(flakeX[i], flakeY[i] + windSpeed, flakeSize[i], flakeSize[i]);
        }
    }

    static void drawBackdrop(Graphics g) {
    }
}
