package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The paused screens blink their time with ProgressTimer; a stop ends the blinking. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest {

    @Test
    public void runsEveryHalfSecondUntilStopped() {
        int[] runs = {0};
        ProgressTimer timer = new ProgressTimer(() -> runs[0]++);
        // Every Paused broadcast starts it again: that must not add a second blink.
        timer.start();
        timer.start();
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs[0]);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(3, runs[0]);

        timer.stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, runs[0]);
    }
}
