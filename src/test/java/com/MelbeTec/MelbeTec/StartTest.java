package com.MelbeTec.MelbeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as Android does; gives the splash drawable shown, and checks that it goes after 10 s. */
    private int startAndSplash() {
        ActivityController<MelbeTec> controller = Robolectric.buildActivity(MelbeTec.class).setup();
        MelbeTec activity = controller.get();
        // Cordova gives its web view the id 100
        assertTrue(activity.findViewById(100) instanceof MyWebView);
        ShadowWebView web = shadowOf((MyWebView) activity.findViewById(100));
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        assertSame(activity, web.getJavascriptInterface("Main"));

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        int drawable = shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
        controller.pause().stop().destroy();
        return drawable;
    }

    @Test
    public void startsWithItsPageAndTheSplashOfItsOrientation() {
        assertEquals(R.drawable.app_splash_portrait, startAndSplash());
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        assertEquals(R.drawable.app_splash, startAndSplash());
    }
}
