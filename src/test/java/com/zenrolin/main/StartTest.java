/*
 * Checks the start sequence through Launcher's text output: a first start shows the splash screen
 * and then the intro, and tapping its button opens the browser. A second Launcher goes straight to
 * the browser and loads both its start page and a link opened into it.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSplashAndIntroThenLaterStartsTheBrowserWithTheLink() {
        Launcher first = new Launcher();
        first.start();
        String shown = first.output();
        assertTrue(shown, shown.indexOf("== SplashScreensActivity") >= 0);
        // The intro has to come after the splash in the output, not merely appear somewhere.
        assertTrue(shown, shown.indexOf("== ZoomAnimationActivity") > shown.indexOf("== SplashScreensActivity"));

        first.tap("Get started");
        assertTrue(first.output(), first.output().contains("== tap: Get started\n== MainActivity\n"));
        Launcher later = new Launcher();
        later.start();
        later.open("http://127.0.0.1:9/shared");
        shown = later.output();
        // startsWith proves the later start skips both the splash and the intro.
        assertTrue(shown, shown.startsWith("== MainActivity\n"));
        assertTrue(shown, shown.contains("[page] http://start.example/navi/"));
        assertTrue(shown, shown.contains("[page] http://127.0.0.1:9/shared"));
    }
}
