/*
 * Drives one launch end to end. Page-load callbacks are armed on the created activity's web view,
 * then the lifecycle runs until the game address has been loaded.
 */
package com.brivovex.h5sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn -q test -Dtest=AppStart; a plain test run leaves it out): the phone's part and no more. Runs the union
 * server stand-in on 127.0.0.1, launches WebMainActivity as the launcher does, lets the page load and prints what the
 * app did: its log lines, the address it loaded and what it sent to the page.
 */
public class AppStart extends ShellTest {

    @Test
    public void start() {
        // Sends Log output, analytics lines included, to the console as it happens.
        ShadowLog.stream = System.out;
        ActivityController<WebMainActivity> launcher = Robolectric.buildActivity(WebMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        controllers.add(launcher);
        // Armed after create(), when the view exists, and before start(), so later loads report
        // progress and finish by themselves instead of through pageLoaded.
        shadowOf(system(WebMainActivityTest.webView(launcher.get()))).performSuccessfulPageLoadClientCallbacks();
        launcher.start().resume().visible();
        waitFor(() -> RecordingWebView.urls.contains(GAME));
        // Runs the work the finished load posted before the addresses are printed.
        idle();
        for (String url : RecordingWebView.urls) {
            System.out.println("loaded: " + url);
        }
    }
}
