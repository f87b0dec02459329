package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen's lifecycle runs FallbackChain through ActivityTracker; every network is off. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void screenLifecycleDrivesTheChainAndShowsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout contentLayout = new LinearLayout(activity);
        activity.setContentView(contentLayout);

        ActivityTracker.reset();
        assertEquals(0, fallbackIndex());
        // onCreate, onStart, onResume, then back, onPause, onStop, onDestroy, as the screens call them.
        ActivityTracker.attach(activity, contentLayout);
        assertEquals(1, fallbackIndex());
        ActivityTracker.onStart(activity);
        ActivityTracker.onResume(activity);
        ActivityTracker.onBackPressed(activity);
        ActivityTracker.onPause(activity);
        ActivityTracker.onStop(activity);
        ActivityTracker.onDestroy(activity);
        assertEquals(0, contentLayout.getChildCount());

        // A screen whose layout lacks contentLayout passes null: the chain leaves the index alone.
        ActivityTracker.attach(activity, null);
        assertEquals(1, fallbackIndex());
        // Launching the next screen starts the search from the first network again.
        ActivityTracker.reset();
        assertEquals(0, fallbackIndex());
    }

    private static int fallbackIndex() throws Exception {
        Field field = FallbackChain.class.getDeclaredField("fallbackIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
