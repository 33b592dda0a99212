/*
 * Checks the activity's start-up under Robolectric. The app should load its page into Cordova's
 * web view and show a splash that matches the orientation for 10 seconds. On newer platforms it
 * should also give the page the activity as the "Main" interface. Across starts it should run a
 * push-registration flow: the first start keeps a registration id, and a later one posts it to the
 * registration server and marks it registered. Before each test, serve() starts that server behind
 * a local HTTPS proxy and points the JVM's proxy properties at it; start() waits for any
 * registration task so the assertions see the server's state.
 */
package com.MelbeTec.MelbeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpHandler;

import example.app.RegistrationServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final RegistrationServer registrations = new RegistrationServer();
    /**
     * The server reads this field on each request, so a test can swap in another handler before
     * starting the app.
     */
    private HttpHandler handler = registrations;
    private ServerSocket proxy;

    /** Points the app's server URL at the stand-in, as the README says. */
    @Before
    public void serve() throws Exception {
        // The lambda reads the handler anew for each exchange; port 0 takes any free port.
        proxy = RegistrationServer.start(exchange -> handler.handle(exchange), 0);
        // The app's HTTPS requests go through this proxy, which tunnels each one to the local
        // server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Closing the proxy also stops the server behind it.
        proxy.close();
    }

    /** Starts the app and waits for its registration on the server, where it started one. */
    private ActivityController<MelbeTec> start() throws Exception {
        ActivityController<MelbeTec> controller = Robolectric.buildActivity(MelbeTec.class).setup();
        // The task is set only when the app started a registration; get waits up to 30 s and
        // throws if the task failed or timed out.
        if (controller.get().mRegisterTask != null) {
            controller.get().mRegisterTask.get(30, TimeUnit.SECONDS);
        }
        return controller;
    }

    /** Starts the app as Android does; gives the splash drawable shown, and checks that it goes after 10 s. */
    private int startAndSplash() throws Exception {
        ActivityController<MelbeTec> controller = start();
        MelbeTec activity = controller.get();
        // Cordova gives its web view the id 100
        assertTrue(activity.findViewById(100) instanceof MyWebView);
        ShadowWebView web = shadowOf((MyWebView) activity.findViewById(100));
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        // The activity itself must be the page's "Main" interface.
        assertSame(activity, web.getJavascriptInterface("Main"));

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The background of the content's first child gives the drawable resource that it was
        // created from.
        int drawable = shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId();
        // Idling 9.9 s and then 0.2 s more brackets the 10 s mark: the splash is still shown
        // before it and gone after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
        // Finishing the lifecycle lets this helper be called again for a second start.
        controller.pause().stop().destroy();
        return drawable;
    }

    @Test
    public void startsWithItsPageAndTheSplashOfItsOrientation() throws Exception {
        assertEquals(R.drawable.app_splash_portrait, startAndSplash());
        // Adds the landscape qualifier, so the next start picks the landscape splash.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(R.drawable.app_splash, startAndSplash());
    }

    @Test
    public void anOlderPlatformGivesThePageNoMain() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on Jelly Bean; the finally restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            assertNull(shadowOf((MyWebView) start().get().findViewById(100)).getJavascriptInterface("Main"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void firstStartKeepsARegistrationIdAndTheNextRegistersItOnTheServer() throws Exception {
        // The first start only obtains and keeps a registration id, so nothing is posted yet and
        // the device is not marked registered.
        MelbeTec first = start().get();
        String regid = first.getRegid();
        assertFalse(regid.isEmpty());
        assertTrue(registrations.registrations.isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(first));

        // The second start finds the kept id and posts it, and the server keeps it under the sid
        // that it gives back to the app.
        MelbeTec second = start().get();
        assertEquals(regid, second.getRegid());
        assertEquals(1, registrations.registrations.size());
        Map<String, String> posted = registrations.registrations.get(second.getSid());
        // Exactly three form fields are posted: regid, uuid and type "android".
        assertEquals(Map.of("regid", regid, "uuid", second.getUuid(), "type", "android"), posted);
        assertTrue(GCMRegistrar.isRegisteredOnServer(second));

        // Unregistering clears the registered mark.
        ServerUtilities.unregister(second, regid);
        assertFalse(GCMRegistrar.isRegisteredOnServer(second));
    }

    @Test
    public void aServerErrorIsRetried() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // The first post gets a 500 with no body; every later post reaches the real handler.
        handler = exchange -> {
            if (posts.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                registrations.handle(exchange);
            }
        };
        // The first start only keeps an id; the second start's post fails once and is retried, so
        // the handler sees two posts.
        start();
        MelbeTec activity = start().get();
        assertEquals(2, posts.get());
        assertTrue(registrations.registrations.containsKey(activity.getSid()));
        assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
    }
}
