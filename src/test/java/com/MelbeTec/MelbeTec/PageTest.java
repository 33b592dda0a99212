/*
 * Checks how the activity talks with its page and with other apps. The device id should be, in
 * order, the one kept in the deviceid.xml preferences, else the phone's own id (which then gets
 * kept), else a generated one. start() clears the activity's static id first so each new activity
 * looks it up again. prompt() drives Cordova's prompt bridge the way the page's script does, so
 * messages that the activity queues for the page can be read back. The launch tests install fake
 * apps through the shadow package manager to switch each method between its in-app and web paths.
 */
package com.MelbeTec.MelbeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Each test starts with the static id cleared, so no id is left over from an earlier test.
     */
    private MelbeTec activity = start();

    /** Starts the app as in a new process, where the activity's static device id is not yet read. */
    private static MelbeTec start() {
        try {
            Field uuid = MelbeTec.class.getDeclaredField("uuid");
            uuid.setAccessible(true);
            // The field is static, so null is passed as the object; clearing it makes the next
            // activity read the id afresh.
            uuid.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(MelbeTec.class).setup().get();
    }

    /** What the page's cordova.js does: a prompt that Cordova's chrome client answers. */
    private String prompt(String message, String defaultValue) {
        // Cordova gives its web view the id 100.
        WebView web = activity.findViewById(100);
        // The listener does nothing; the answer is read back from getStringResult.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Calls the chrome client directly with the page's URL, as the web view does when the page
        // calls prompt.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "file:///android_asset/www/index.html", message, defaultValue, result);
        return result.getStringResult();
    }

    /** Installs an app whose activity takes the filter. */
    private void install(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The activity is registered before its filter, so intent queries can match it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void installLaunchable(String packageName) {
        // MAIN with the LAUNCHER category is what makes the package count as launchable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install(packageName, launcher);
    }

    private Intent started() {
        // Pops the next recorded started intent, so each call takes one; it gives null when none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceIdIsTheStoredOneElseThePhonesElseAGeneratedOne() {
        String generated = activity.getUuid();
        // With nothing stored and no phone id, the id is "GEN" followed by 36 lowercase hex digits
        // and dashes.
        assertTrue(generated, generated.matches("GEN[0-9a-f-]{36}"));
        // A fresh start with the cached id cleared gives the same id, so the generated one was
        // kept.
        assertEquals(generated, start().getUuid());

        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("deviceid.xml", Context.MODE_PRIVATE);
        // Clearing the kept id lets the phone's id be chosen on the next start.
        kept.edit().clear().commit();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");
        assertEquals("356938035643809", start().getUuid());
        // The phone's id is also kept under "deviceid" for later starts.
        assertEquals("356938035643809", kept.getString("deviceid", null));

        // A kept id wins even though the phone still reports its own.
        kept.edit().putString("deviceid", "stored").commit();
        assertEquals("stored", start().getUuid());
    }

    @Test
    public void registrationAndDeviceIdReachThePageThroughCordova() {
        // A gap_init prompt sets up the bridge and answers with the secret that later polls must
        // carry.
        String secret = prompt("", "gap_init:0");
        activity.setSid("S1");
        activity.sendRegid();
        activity.sendSid();
        activity.getUuid("gotUuid");
        // setSid comes before both sends, so the registered event carries sid S1; sendRegid and
        // sendSid each queue this same call, which is why it is expected twice.
        String event = "javascript:gECB({\"event\":\"registered\",\"regid\":\"" + activity.getRegid()
                + "\",\"uuid\":\"" + activity.getUuid() + "\",\"sid\":\"S1\"})";
        String uuid = "javascript:gotUuid(\"" + activity.getUuid() + "\")";
        // Polling with the secret drains everything queued, in the order it was queued.
        String messages = prompt("0", "gap_poll:" + secret);
        // Each message is framed as its length plus one, a space, "J" and the script; the one
        // counts the J, so a 10-character script becomes "11 J" followed by it.
        assertEquals(event.length() + 1 + " J" + event + (event.length() + 1) + " J" + event
                + (uuid.length() + 1) + " J" + uuid, messages);
    }

    @Test
    public void twitterOpensTheAppsUserPageElseTheWebPage() {
        activity.launchTwitter();
        // Without the app installed, the web page is opened.
        assertEquals("https://twitter.com/exampleapp", started().getDataString());

        installLaunchable("com.twitter.android");
        activity.launchTwitter();
        Intent app = started();
        assertEquals("twitter://user?user_id=1234567890", app.getDataString());
        // The app is started in a new task.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void facebookOpensItsPageInAnAppThatTakesItElseOnTheWeb() {
        activity.launchFacebook();
        assertEquals("https://www.facebook.com/exampleapp", started().getDataString());

        // A VIEW filter for fb-scheme URIs makes an installed app that takes the page link.
        IntentFilter fb = new IntentFilter(Intent.ACTION_VIEW);
        fb.addCategory(Intent.CATEGORY_DEFAULT);
        fb.addDataScheme("fb");
        install("com.facebook.katana", fb);
        activity.launchFacebook();
        assertEquals("fb://page/123456789012345", started().getDataString());
    }

    @Test
    public void youTubePlaysFullScreenOnlyWhereInstalled() {
        activity.playYouTube("abc");
        // Without the video app, nothing is started at all; there is no web fallback.
        assertNull(started());

        installLaunchable("com.google.android.youtube");
        activity.playYouTube("abc");
        Intent video = started();
        assertEquals("vnd.youtube:abc", video.getDataString());
        // The video id goes both in the URI and in the VIDEO_ID extra, and force_fullscreen is set
        // true.
        assertEquals("abc", video.getStringExtra("VIDEO_ID"));
        assertTrue(video.getBooleanExtra("force_fullscreen", false));
    }
}
