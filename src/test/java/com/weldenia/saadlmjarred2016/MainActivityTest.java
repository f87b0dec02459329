/*
 * Launches MainActivity in Robolectric with native graphics and lets its main looper settle. It
 * then walks the window's view tree to print every visible, non-empty text and draws the decor
 * view into target/launcher.png. Last, it checks that the list holds five rows, from "Audio 91941"
 * to "Audio 91946". collectTexts is the depth-first walk that start relies on for the printout.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the launcher in its host. start() prints the screen's text and writes
 * target/launcher.png; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through creation and resume, and idling the main looper then
        // runs whatever it posted, so the tree read below is the settled screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Launcher screen:\n  " + String.join("\n  ", texts));
        // createBitmap rejects a zero width or height, so this depends on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target directory does not exist there.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        ListView list = activity.getListView();
        assertEquals(5, list.getCount());
        assertEquals("Audio 91941", list.getItemAtPosition(0));
        assertEquals("Audio 91946", list.getItemAtPosition(4));
    }

    static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped along with its whole subtree, so texts inside it are
        // never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
